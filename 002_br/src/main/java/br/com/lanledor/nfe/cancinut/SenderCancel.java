/*
 * Writes a cancellation protocol XML to disk and mails it on a separate thread. Everything goes
 * through one lazily created shared instance, whose MailSender is reused by every email thread.
 */
package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.danfe.CancelEmailThread;
import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.tools.PathFileFinder;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.ResourceBundle;

public class SenderCancel {
	private static SenderCancel INSTANCE = null;
	private MailSender sender;
	private ResourceBundle bundle;

	public static SenderCancel getInstace() {
		if (INSTANCE == null) {
			INSTANCE = new SenderCancel();
		}
		return INSTANCE;
	}

	private SenderCancel() {
		sender = new MailSender();
		bundle = ResourceBundle.getBundle("pastas_cnpj");
	}

	private String getNameFile(String id, String tpAmb) {
		// The folder comes from PathFileFinder for the id, environment and current date, and the
		// file is named after the id; for example, id 123 gives 123_canc_prot.xml.
		String path = PathFileFinder.getINSTANCE().findXMLCancelPath(id, tpAmb, Calendar.getInstance().getTime());
		String filename = id + "_canc_prot.xml";
		return path + "/" + filename;
	}

	private String writeProtocol(String id, String tpAmb, String xml) {
		String filename = getNameFile(id, tpAmb);
		try {
			FileWriter fw = new FileWriter(filename);
			fw.write(xml);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filename;
	}

	public void sendCancel(String id, String tpAmb, String cnpj, String xml) {
		System.out.println("Enviando email cancelamento:" + id);
		String file = "";
		try {
			file = writeProtocol(id, tpAmb, xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CancelEmailThread c = new CancelEmailThread(this.sender, cnpj, new String[] { file }, tpAmb);
		Thread t = new Thread(c);
		t.start();
	}
}
