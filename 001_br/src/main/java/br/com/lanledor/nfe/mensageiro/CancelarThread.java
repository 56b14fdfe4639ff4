/*
 * Runs one invoice cancellation off the caller's thread by passing idNota, the justification and a
 * false flag to cancelarNota. Any exception is reported to the remote manager as operation
 * "cancelarNota" with its message and then printed; a failed report is only printed.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.cancinut.CanceladorInutilizador;
import br.com.lanledor.nfe.util.GerenciadorProxy;

import java.rmi.RemoteException;

public class CancelarThread implements Runnable {

	private CanceladorInutilizador cancInut;
	private String idNota;
	private String just;

	public CancelarThread(CanceladorInutilizador cancInut, String idNota,
			String just) {
		this.cancInut = cancInut;
		this.idNota = idNota;
		this.just = just;
	}

	public void run() {
		try {

			cancInut.cancelarNota(idNota, just, false);

		} catch (Exception e) {

			try {
				GerenciadorProxy.getGerenciador().retornoExcecao(idNota,
						"cancelarNota", e.getMessage());
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

	}

}
