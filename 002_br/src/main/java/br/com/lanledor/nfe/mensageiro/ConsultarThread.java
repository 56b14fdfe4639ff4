/*
 * Runnable that queries one note through CanceladorInutilizador on its own thread.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.cancinut.CanceladorInutilizador;

public class ConsultarThread implements Runnable {

	private CanceladorInutilizador cancInut;
	private String idNota;
	private String tpAmb;
	private String idUsuario;

	public ConsultarThread(CanceladorInutilizador cancInut, String idNota,
			String tpAmb, String idUsuario) {
		this.cancInut = cancInut;
		this.idNota = idNota;
		this.tpAmb = tpAmb;
		this.idUsuario = idUsuario;
	}

	public void run() {
		// There is no handler here, so an unchecked exception ends the thread without any report
		// to the manager.
		cancInut.consultarNota(idNota, tpAmb, true, idUsuario);
	}
}
