/*
 * Runnable that cancels one note through CanceladorInutilizador and, if cancellation throws,
 * reports the failure to the manager with the operation name "cancelarNota" and the exception
 * message.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.cancinut.CanceladorInutilizador;
import br.com.lanledor.nfe.util.GerenciadorProxy;

import java.rmi.RemoteException;

public class CancelarThread implements Runnable {

	private CanceladorInutilizador cancInut;
	private String idNota;
	private String tpAmb;
	private String just;
	private String idUsuario;

	public CancelarThread(CanceladorInutilizador cancInut, String idNota,
			String tpAmb, String just , String idUsuario) {
		this.cancInut = cancInut;
		this.idNota = idNota;
		this.tpAmb = tpAmb;
		this.just = just;
		this.idUsuario = idUsuario;
	}

	public void run() {
		try {
			cancInut.cancelarNota(idNota, tpAmb, just, false , idUsuario);
		} catch (Exception e) {		
			try {
				// GerenciadorProxy holds the manager reference stored at messenger startup; if
				// this report also fails, only its stack trace is printed.
				GerenciadorProxy.getGerenciador().retornoExcecao(idNota, tpAmb, "cancelarNota", e.getMessage());
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
}
