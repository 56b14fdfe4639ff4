/*
 * Runs reImprimirNota for one note id and type on its own thread, printing any exception instead
 * of letting it escape run.
 */
package br.com.lanledor.nfe.danfe;

public class ReImprimirThread implements Runnable{

	private ImprimirDANFE imprimir;
	private String idNota;
	private String tipo;
	
	public ReImprimirThread(ImprimirDANFE imprimir,String idNota,String tipo){
		this.imprimir = imprimir;
		this.idNota = idNota;
		this.tipo = tipo;
	}
	@Override
	public void run() {
		try {
			imprimir.reImprimirNota(idNota,tipo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
