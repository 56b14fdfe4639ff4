/*
 * Runnable that, for one note key, waits for its PDF and PS files and asks the manager to reprint
 * the note while either is missing. It makes two checks three seconds apart. If neither check
 * finds both files, it sends a Notificacao built from the key's CNPJ, series and number.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.Notificacao;

import java.io.File;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChecarFiles implements Runnable {
	private String chave;
	private String tpAmb;
	private String path;
	private Date dataGerada;
	private SimpleDateFormat dff = new SimpleDateFormat("dd_MM_yyyy");
	private String idUsuario;

	public ChecarFiles(String chave, String tpAmb, String path, Date dataGerada, String idUsuario) {
		this.chave = chave;
		this.tpAmb = tpAmb;
		this.path = path;
		this.dataGerada = dataGerada;
		this.idUsuario=idUsuario;
	}

	private void findPDFPS() {
		// Sibling folders are found by replacing every "XML" in path. For example, C:\NFe\XML
		// gives C:\NFe\PDF\<chave>.pdf and C:\NFe\PS\<chave>.ps.
		String pdfpath = path.replace("XML", "PDF");
		File fpdf = new File(pdfpath + "\\" + chave + ".pdf");
		
		String pspath = path.replace("XML", "PS");
		File fps = new File(pspath + "\\" + chave + ".ps");
		
		System.out.println("Procurando PDF:" + fpdf.getAbsolutePath());
		System.out.println("Procurando PS:" + fps.getAbsolutePath());
		int t=0;
		// Trace: a miss on the first check sets t to 1. A hit on the second sets t to 3, then 4.
		// Two misses leave t at 2, which triggers the notification.
		while(t < 2) {
		try {Thread.sleep(3000);} catch (InterruptedException e1) {e1.printStackTrace(); }
		    // Either file missing triggers a reprint request. A failure there is printed and the
		    // next check still runs.
		    if (!fpdf.exists()||!fps.exists()){
		    	try {
					GerenciadorProxy.getGerenciador().reImprimirNota(chave, tpAmb, this.idUsuario);
					System.out.println("Mandou reimpressao arquivo:" + chave);
				} catch (Exception e){   e.printStackTrace(); }
		    }else
		    	t=3;
		t++;	
		}
		// so notifica quando os arquivos nao apareceram em nenhuma tentativa
		if(t<3) {
			GerenciadorChavesNota c = new GerenciadorChavesNota(chave);
		    Notificacao not = new Notificacao();
			not.setChave(chave);
			not.setData(Calendar.getInstance().getTime());
			not.setMensagem("Impossivel gerar o PS e PDF da nota numero "+c.getCnpj()+" - "+c.getSerie()+" - "+c.getNumeroNota()+"por favor verificar");
			try {
				GerenciadorProxy.getGerenciador().notificarArquivos(not);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		findPDFPS();
	}
}
