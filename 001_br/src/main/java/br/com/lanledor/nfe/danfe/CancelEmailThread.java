/*
 * Runs MailSender.sendCNPJDBCancel on its own thread with the issuer CNPJ and the file list fixed
 * at construction, passing null as the first argument.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.email.MailSender;

public class CancelEmailThread implements Runnable{

	
	private MailSender sender;
	private String cnpjEmitente;
	private String[] files;
	
	public CancelEmailThread (MailSender sender,String cnpjEmitente,String[] files){
		this.sender = sender;
		this.cnpjEmitente = cnpjEmitente;
		this.files = files;
	}
	
	@Override
	public void run() {
		sender.sendCNPJDBCancel(null,cnpjEmitente,files);
	}

}
