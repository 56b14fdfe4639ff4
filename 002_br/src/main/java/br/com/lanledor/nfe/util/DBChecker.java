/*
 * Runs a background loop, started by init, that repeats once per hour and never ends. Each pass
 * deletes the files in the bin folder under the configured directory whose names start with "NFe"
 * and do not end in ".bat". It then loads every Propriedades row and saves it back, which touches
 * the database connection.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Propriedades;

import java.io.File;
import java.util.List;

public class DBChecker implements Runnable{
	
	/**
	 * 1000 * 60 * 60 ms = 3,600,000 ms, one hour between passes.
	 */
	private long timeout = 1000 * 60 * 60;
	private String dir = ConfiguracaoSys.getPastaWrapper() + "/bin";
	private File f = new File(dir);
	private DAOGenerico<Propriedades> dao = new DAOGenerico<Propriedades>(Propriedades.class);
	
	public static void init(){
		DBChecker c = new DBChecker();
		Thread t = new Thread(c);
		t.start();
	}
	
	private DBChecker(){
		
	}
	
	private void check(){
		try{
			// listFiles returns null for a missing folder; the loop then throws, and the catch
			// prints the error so the connection check still runs.
			File[] files = this.f.listFiles();
			for(File file : files){
				if (file.getName().startsWith("NFe")&&(!file.getName().endsWith(".bat")))
					file.delete();
			}
		}catch (Exception e){e.printStackTrace();}
		try{
			this.checkConnection();
		}catch (Exception e){e.printStackTrace();}
	}
	
	private void checkConnection(){
		System.out.println("Checking conection");
		List<Propriedades> l = this.dao.obterElementos();
		for(Propriedades p : l){
			this.dao.salvar(p);
		}
	}
	
	public void run() {
		// Each step has its own try, so a failure in one never ends the loop.
		while(true){
			try{
				check();
			}catch(Exception e){e.printStackTrace();}
			try{
				System.gc();
			}catch(Exception e){e.printStackTrace();}
			try{
				Thread.sleep(this.timeout);
			}catch(Exception e){e.printStackTrace();}
		}	
	}
	public static void main(String[] args){
		DBChecker c = new DBChecker();
		Thread t = new Thread(c);
		t.start();
	}
}
