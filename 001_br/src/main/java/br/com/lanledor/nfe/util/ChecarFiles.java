/*
 * Runnable that checks, for one note key, that its PDF and PS files exist in folders derived from
 * the XML folder and, if they don't, asks the manager to reprint the note. It makes two rounds,
 * each of which waits 3 seconds before checking. If both files are still missing at the second
 * check, it sends a second reprint request and then a Notificacao naming the CNPJ, series and
 * number taken from the key.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.Notificacao;

import java.io.File;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChecarFiles implements Runnable{

	
	private String chave;
	private String path;
	private Date dataGerada;
	private SimpleDateFormat dff = new SimpleDateFormat("dd_MM_yyyy");
	
	public ChecarFiles(String chave, String path, Date dataGerada){
		this.chave = chave;
		this.path = path;
		this.dataGerada = dataGerada;
	}
	
	private void findPDFPS(){
		// The sibling folders come from text replacement of every "XML" in the path, so
		// C:\nfe\XML\01 gives C:\nfe\PDF\01 and C:\nfe\PS\01.
		String pdfpath = path.replace("XML", "PDF");
		File fpdf = new File(pdfpath+"\\"+chave+".pdf");
		String pspath = path.replace("XML", "PS");
		File fps = new File(pspath+"\\"+chave+".ps");
		System.out.println("Procurando PDF:"+fpdf.getAbsolutePath());
		System.out.println("Procurando PS:"+fps.getAbsolutePath());
		// Trace: round 0 sleeps, finds a file missing and requests a reprint; round 1 sleeps and
		// returns if both files now exist. Otherwise it requests a reprint again and falls through
		// to the notification.
		for(int i=0;i<2;i++){
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if(fpdf.exists() && fps.exists()){
				return;
			}
			try {
				GerenciadorProxy.getGerenciador().reImprimirNota(chave);
				System.out.println("Mandou reimpressao arquivo:"+chave);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		//se estiver aqui entao deu algum problema
		GerenciadorChavesNota c = new GerenciadorChavesNota(chave);
		//notifica o gerenciador sobre os arquivos nao gerados
		Notificacao not = new Notificacao();
		not.setChave(chave);
		not.setData(Calendar.getInstance().getTime());
		not.setMensagem(
				"Impossivel gerar o PS e PDF da nota numero "+c.getCnpj()+" - "+c.getSerie()+" - "+c.getNumeroNota() + "por favor verificar");
		try {
			GerenciadorProxy.getGerenciador().notificarArquivos(not);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void run() {
		findPDFPS();
	}
}
