/*
 * Saves a cancellation protocol XML into a folder chosen by CNPJ, then emails it from a new thread
 * through one shared MailSender. Callers obtain the single instance with getInstace and call
 * sendCancel.
 */
package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.danfe.CancelEmailThread;
import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ResourceBundle;

public class SenderCancel {
	private static SenderCancel INSTANCE = null;

	private MailSender sender = new MailSender();

	/**
	 * Maps each CNPJ to its output folder; a CNPJ missing from it makes getString throw
	 * MissingResourceException.
	 */
	private ResourceBundle bundle = ResourceBundle.getBundle("pastas_cnpj");

	/**
	 * @return the iNSTANCE
	 */
	public static SenderCancel getInstace() {
		if (INSTANCE == null)
			INSTANCE = new SenderCancel();
		return INSTANCE;
	}

	private SenderCancel() {

	}

	/**
	 * Extrai nome do arquivo para salvar o protocolo de cancelameneto.
	 */
	private String getNameFile(String id) {
		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String path = bundle.getString(chave.getCnpj());
		// For example folder C:\notas, CNPJ 123, series 1 and number 45 give
		// C:\notas\Protocolo_cancelamento_123_1_45.xml.
		return new StringBuilder(path).append("\\")
				.append("Protocolo_cancelamento_").append(chave.getCnpj())
				.append("_").append(chave.getSerie()).append("_")
				.append(chave.getNumeroNota()).append(".xml").toString();
	}

	private String writeProtocol(String id, String xml) {
		String filename = getNameFile(id);
		try {

			FileWriter fw = new FileWriter(filename);

			fw.write(xml);

			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The path is returned even when writing failed.
		return filename;
	}

	/**
	 * Envia email de cancelamento
	 */
	public void sendCancel(String id, String cnpj, String xml) {
		System.out.println(new StringBuilder("Enviando email cancelamento:")
				.append(id));
		String file = "";
		try {
			file = writeProtocol(id, xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If writing threw, file is empty and the email is still started with that entry.
		CancelEmailThread c = new CancelEmailThread(sender, cnpj,
				new String[] { file });
		Thread t = new Thread(c);
		t.start();
	}
}
