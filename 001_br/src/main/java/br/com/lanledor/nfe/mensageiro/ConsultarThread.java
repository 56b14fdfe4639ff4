/*
 * Queries one invoice through consultarNota on its own thread; nothing is caught here, so a
 * runtime exception ends that thread.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.cancinut.CanceladorInutilizador;

public class ConsultarThread implements Runnable {

	private CanceladorInutilizador cancInut;
	private String idNota;

	public ConsultarThread(CanceladorInutilizador cancInut, String idNota) {
		this.cancInut = cancInut;
		this.idNota = idNota;
	}

	public void run() {

			cancInut.consultarNota(idNota);


	}

}
