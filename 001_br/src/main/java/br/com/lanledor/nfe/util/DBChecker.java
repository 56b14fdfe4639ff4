/*
 * Background upkeep loop that runs forever on its own thread once started. Each hour it deletes
 * files in the protocol folder's bin directory whose names start with "NFe" and don't end in
 * ".bat". It then reads every Propriedades row and saves each one back, and then requests garbage
 * collection. Each step prints its own exceptions, so one failure doesn't stop the loop.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Propriedades;

import java.io.File;
import java.util.List;

public class DBChecker implements Runnable {
	
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour between rounds.
	 */
	private long timeout = 60 * 60 * 1000;
	private String dir = ConfiguracaoSys.getPastaProtocolos() + "/bin";
	private File f = new File(dir);
	private DAOGenerico<Propriedades> dao = new DAOGenerico<Propriedades>(
			Propriedades.class);
	public static void init(){
		DBChecker c = new DBChecker();
		Thread t  = new Thread(c);
		t.start();
	}

	private DBChecker() {
	}

	private void check() {
		try {
			// If the folder doesn't exist, listFiles returns null and the catch prints the error,
			// but the connection check below still runs.
			for(File file: f.listFiles()){
				if(file.getName().startsWith("NFe")){
					if(!file.getName().endsWith(".bat")){
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			checkConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkConnection() {
		System.out.println("Checking conection");
		// Saving each row back unchanged makes the DAO touch the database on every round.
		List<Propriedades> l =  dao.obterElementos();
		for(Propriedades p: l){
			dao.salvar(p);
		}
	}

	public void run() {
		while (true) {
			try {
				check();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(timeout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) {
		DBChecker c = new DBChecker();
		Thread t  = new Thread(c);
		t.start();	
	}
}
