/*
 * Runnable that passes one note to GerenaciadoLotesAsString for preprocessing, together with the
 * emitter and destination CNPJ, environment, date and user. Any failure is reported to the manager
 * under the operation name "enviarNota".
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.util.GerenciadorProxy;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

public class EnviarThread implements Runnable {

	private GerenaciadoLotesAsString ger;
	private String CNPJEmitente;
	private String CNPJDestino;
	private Hashtable<String, Object> props;
	private String idNota;
	private String tpAmb;
	private String nota;
	private Date data;
	private String idUsuario;

	public EnviarThread(GerenaciadoLotesAsString ger, String emitente,
			String destino, String idNota, String tpAmb, String nota, Date data, Hashtable<String, Object> props , String idUsuario) {
		this.ger = ger;
		this.CNPJEmitente = emitente;
		this.CNPJDestino = destino;
		this.props = props;
		this.idNota = idNota;
		this.tpAmb = tpAmb;
		this.nota = nota;
		this.data = data;
		this.idUsuario = idUsuario;
	}

	public void run() {
		try {
			// A null props map selects the overload without extra properties; otherwise the map is
			// passed along as given.
			if(props == null)
			{
				ger.preProcessarNota(CNPJEmitente, CNPJDestino, idNota, tpAmb, nota, data, idUsuario);
			}
			else
			{
				ger.preProcessarNota(CNPJEmitente, CNPJDestino, idNota, tpAmb, nota, data, props, idUsuario);
			}
		} catch (Exception e) {
			try {
				// The exception message, which can be null, goes through the shared
				// GerenciadorProxy reference; if that call fails too, both stack traces are
				// printed.
				GerenciadorProxy.getGerenciador().retornoExcecao(idNota, tpAmb, "enviarNota", e.getMessage());
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
}
