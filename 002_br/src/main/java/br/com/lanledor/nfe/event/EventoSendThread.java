package br.com.lanledor.nfe.event;

import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesMain;

/**
 * Mails the files of an authorized event (CC-e XML and the reprinted PDF) to the recipient and,
 * when there is one, to the carrier. Recipients are looked up as configured by -emailtype: the
 * CadastroEmail table for "bancodados", the emails_cnpj bundle otherwise.
 */
public class EventoSendThread implements Runnable {

	private MailSender sender;
	private String[] files;
	private String id;
	private String tpAmb;
	private String cnpjDest;
	private String cnpjTransp;

	public EventoSendThread(MailSender sender, String[] files, String id, String tpAmb,
			String cnpjDest, String cnpjTransp) {
		this.sender = sender;
		this.files = files;
		this.id = id;
		this.tpAmb = tpAmb;
		this.cnpjDest = cnpjDest;
		this.cnpjTransp = cnpjTransp;
	}

	public void run() {
		boolean bancodados = PropriedadesMain.getEmailtype().trim().replaceFirst("^-", "").equals("bancodados");
		String cnpjEmitente = new GerenciadorChavesNota(id).getCnpj();
		String[] cnpjs = { cnpjDest, cnpjTransp };
		for (int i = 0; i < cnpjs.length; i++) {
			if (cnpjs[i] == null)
				continue;
			try {
				if (bancodados) {
					LogEnvioEmail log = new LogEnvioEmail();
					log.setTipo(i == 0 ? LogEnvioEmail.TIPO_EMAIL.DESTINATARIO : LogEnvioEmail.TIPO_EMAIL.TRANSPORTADORA);
					sender.sendCNPJDB(id, tpAmb, cnpjEmitente, cnpjs[i], files, log, i == 0);
				} else {
					sender.sendCNPJ(id, tpAmb, cnpjs[i], files);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
