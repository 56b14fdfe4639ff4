/*
 * Sends a note's files by mail on its own thread. With PDF mode on, run first waits for the PDF
 * that sits beside the XML and appends it to the file list. It then dispatches on the configured
 * email type to the matching MailSender method. The cnpj and ifs types also send the carrier a
 * copy when its number is known, and the erp type looks addresses up by note id.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.util.EmailFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

public class SendEmailThread implements Runnable{
	
	private MailSender sender;
	private String cnpjDestinatario;
	private String cnpjEmitente;
	private String cnpjTransp;
	private String[] files;
	private String id;
	private String path;
	private ImprimirDANFE imp;
	private File pdffile;
	
	public SendEmailThread(ImprimirDANFE imp,MailSender sender,String id,String cnpjEmitente,String cnpjDestinatario,String cnpjTransp,String[] files,String path){
		this.sender = sender;
		this.imp = imp;
		this.cnpjDestinatario = cnpjDestinatario;
		this.cnpjEmitente = cnpjEmitente;
		this.cnpjTransp = cnpjTransp;
		this.files = files;
		this.id = id;
		this.path = path;
	}

	/**
	 * Looks for <id>.pdf in the path with XML replaced by PDF. It checks up to 10 times, each
	 * after a 1.5 s sleep, so about 15 s at most. It accepts the PDF only when both files exist
	 * and the PDF was last modified over 2 s ago, so a file still being written is not attached.
	 * It then waits 1 s more and appends the PDF path after the existing files.
	 */
	private boolean findPDF(){
		this.path= this.path.replace("XML", "PDF");
		this.pdffile = new File(path+"\\"+this.id+".pdf");
		File xmlfile = new File(files[0]);
		boolean finded = false;
		for(int i=0; i< 10; i++){
			System.out.println("Procurando PDF!"+pdffile.getAbsolutePath());
			System.out.println("Procurando XML!"+xmlfile.getAbsolutePath());
			System.out.println("PDF exits: "+pdffile.exists());
			System.out.println("XML exits: "+xmlfile.exists());
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(pdffile.exists()&& xmlfile.exists()){
				long currentTime = Calendar.getInstance().getTimeInMillis();
				long last = pdffile.lastModified();
				if((currentTime-last)>2000){ //2segundos
					finded = true;
					break;
				}
			}
		}
		if(finded){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Vector<String> filess = new Vector<String>();
			for (String file : this.files) {
				filess.add(file);
			}
			filess.add(pdffile.getAbsolutePath());
			this.files  = new String[filess.size()];
			int count = 0;
			for (String id : filess) {
				this.files[count] = id;
				System.out.println("adding: "+this.files[count]);
				count++;
			}
		}
		return false;
	}
	
 @Override
	public void run(){
		if(PropriedadesMain.isPdf())
			findPDF();
		// The type is compared exactly after trimming; a type that matches none of the branches
		// sends nothing.
		String type = PropriedadesMain.getEmailtype().trim();
		if(type.equals("emitente")){
			sender.sendCNPJEmitente(id,cnpjEmitente,cnpjDestinatario,files);
		}
		if(type.equals("bancodados")){
			sender.sendCNPJDB(id,cnpjDestinatario,files);
		}
		if(type.equals("cnpj")){
			sender.sendCNPJ(id,cnpjDestinatario,files);
			if(cnpjTransp!=null){
				sender.sendCNPJ(id,cnpjTransp,files);
			}
		}
		if(type.equals("erp")){
			// erp addresses come from EmailFinder maps keyed by note id; missing or empty entries
			// are skipped.
			String emaildest = (String) EmailFinder.getEmailsdest().get(id);
			if(emaildest!=null&&!emaildest.isEmpty()){
				sender.sendToEmail(id, emaildest, files);
			}
			String emailtransp = (String) EmailFinder.getEmailstransp().get(id);
			if(emailtransp!=null&&!emailtransp.isEmpty()){
				sender.sendToEmail(id, emailtransp, files);
			}
		}
		if(type.equals("ifs")){
			sender.sendIFS(id, cnpjDestinatario,files);
			if(cnpjTransp!=null){
				sender.sendIFS(id, cnpjTransp,files);
			}
		}
	}
 
}
