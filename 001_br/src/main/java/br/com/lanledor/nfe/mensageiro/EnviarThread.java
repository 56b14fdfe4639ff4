/*
 * Runs preProcessarNota for one invoice off the caller's thread, passing the emitter and recipient
 * CNPJ, id, XML and date. Any exception is reported to the remote manager as "enviarNota" and
 * printed. For an already authorized note, preProcessarNota sends its own report before throwing,
 * so the manager receives two.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.util.GerenciadorProxy;

import java.rmi.RemoteException;
import java.util.Date;

public class EnviarThread implements Runnable {
	private GerenaciadoLotesAsString ger;
	private String CNPJEmitente;
	private String CNPJDestino;
	private String idNota;
	private String nota;
	private Date data;

	public EnviarThread(GerenaciadoLotesAsString ger, String emitente,
			String destino, String idNota, String nota, Date data) {
		this.ger = ger;
		this.CNPJEmitente = emitente;
		this.CNPJDestino = destino;
		this.idNota = idNota;
		this.nota = nota;
		this.data = data;
	}

	public void run() {
		try {

			ger.preProcessarNota(CNPJEmitente, CNPJDestino, idNota, nota, data);

		} catch (Exception e) {
			try {
				GerenciadorProxy.getGerenciador().retornoExcecao(idNota,
						"enviarNota", e.getMessage());
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		}

	}

}
