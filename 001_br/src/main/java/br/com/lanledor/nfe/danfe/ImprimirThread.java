/*
 * Wraps one imprimeDanfe call on a LanledorInt so it can run on its own thread; the note key,
 * state, XML and property table are fixed at construction, and exceptions are printed rather than
 * rethrown.
 */
package br.com.lanledor.nfe.danfe;

import java.util.Hashtable;

import nfeimpressao.LanledorInt;

public class ImprimirThread implements Runnable {

	private LanledorInt imprimir;
	private String chaveNota;
	private String estado;
	private String xml;
	private Hashtable<String, String> prop;
	
	public ImprimirThread(LanledorInt imprimir,String chaveNota,String estado,String xml,Hashtable<String, String> prop ){
		this.imprimir = imprimir;
		this.chaveNota = chaveNota;
		this.estado = estado;
		this.xml = xml;
		this.prop = prop;
	}
	
	@Override
	public void run() {

		try {
			imprimir.imprimeDanfe(chaveNota, estado, xml, prop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
