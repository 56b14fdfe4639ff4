/*
 * Writes one LogNFe row per call. log stamps the current time, copies the note, environment, mode,
 * state, code and user values, and saves the row through one DAO shared by all callers.
 */
package br.com.lanledor.nfe.util.logger;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.util.Date;

public class NFeLogger {
	private static DAOGenerico<LogNFe> daoLogger = new DAOGenerico<LogNFe>(
			LogNFe.class);

	
	/**
	 * Locking on the class lets only one thread build and save a log row at a time.
	 */
	public synchronized static void log(String idNota, String tpAmb, PropriedadesSistema.MODO_OP modoOp,
			EstadoNFe.ESTADO_NFE estado, Long codigoReceita, String idUsuario) {		
		System.out.println("-------> Criando o LogNFe <-------");
		LogNFe log = new LogNFe();
		log.setData(new Date());
		log.setIdNota(idNota);
		log.setAmbiente(tpAmb);
		log.setModoOp(modoOp);
		log.setEstado(estado);
		log.setCodigoReceita(codigoReceita);
		log.setIdUsuario(idUsuario);
		System.out.println("-------> Antes de salvar LogNFe <-------");
		daoLogger.salvar(log);
		System.out.println("-------> Depois de salvar LogNFe <-------");
	}
		
}
