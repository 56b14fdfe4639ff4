/*
 * Runnable that sends a cancellation email on a worker thread. The constructor captures the
 * sender, issuer CNPJ, attachment paths and environment type, and run hands them to the sender's
 * cancellation method.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.email.MailSender;

public class CancelEmailThread implements Runnable{
    
    private MailSender sender;

    private String cnpjEmitente;

    private String[] files;
    
    private String tpAmb ;
    
    public CancelEmailThread(MailSender sender, String cnpjEmitente, String[] files, String tpAmb) {
        this.sender = sender;
        this.cnpjEmitente = cnpjEmitente;
        this.files = files;
        this.tpAmb = tpAmb;
    }

    @Override
    public void run() {
        this.sender.sendCNPJDBCancel((String) null, this.tpAmb, this.cnpjEmitente, this.files);
    }

}
