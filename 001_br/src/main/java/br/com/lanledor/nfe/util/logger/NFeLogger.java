/*
 * Records one state change of a note per call as a new LogNFe row, stamped with the current time
 * and saved through a single class-wide DAO.
 */
package br.com.lanledor.nfe.util.logger;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.util.Date;

public class NFeLogger {
	private static DAOGenerico<LogNFe> daoLogger = new DAOGenerico<LogNFe>(LogNFe.class);

	/**
	 * Synchronized on the class, so concurrent callers use the shared DAO one at a time.
	 */
	public synchronized static void log(String idNota, PropriedadesSistema.MODO_OP modoOp, EstadoNFe.ESTADO_NFE estado, Long codigoReceita){
		LogNFe log = new LogNFe();
		log.setData(new Date());
		log.setIdNota(idNota);
		log.setModoOp(modoOp);
		log.setEstado(estado);
		log.setCodigoReceita(codigoReceita);
		daoLogger.salvar(log);
	}
}
