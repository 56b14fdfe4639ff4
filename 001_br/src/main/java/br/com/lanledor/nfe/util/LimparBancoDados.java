/*
 * Database cleanup run from main: make deletes the authorized notes chosen by the
 * ExtrairNotasProtocolos query, empties three tables through QuickDB, then detaches notes from
 * every lot and deletes the lots. Each stage catches and logs its own failure so the later stages
 * still run, and apagarTabelas handles each table on its own. main must load the options and
 * database configuration first, because the extractor reads the CNPJ and date range and
 * apagarTabelas reads the connection settings.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFeOld;
import br.com.lanledor.nfe.persistence.db.QuickDB;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.logger.LoggingJava;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class LimparBancoDados {
	private DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(
			EstadoNFe.class);
	private DAOGenerico<EstadoLote> daoLote = new DAOGenerico<EstadoLote>(
			EstadoLote.class);
	/**
	 * Built with a null path since only its query is used, not its file export.
	 */
	private ExtrairNotasProtocolos extrator = new ExtrairNotasProtocolos(null);
	private DAOGenerico<EstadoNFeOld> daoOld = new DAOGenerico<EstadoNFeOld>(
			EstadoNFeOld.class);

	public void apagarTabelas() {
		BaseDadosConfig bd = PropriedadesSistema.getBdConfig();
		// Connects with the URL, user and password stored in PropriedadesSistema, apart from the
		// DAOs.
		QuickDB q = new QuickDB(bd.getUrl(), bd.getUsuario(), bd.getSenha());
		try {
			q.limparTabela("LogNFe");
		} catch (Exception e) {
			LoggingJava.logger.log(Level.INFO, "Problemas eliminando tabela LogNFe", e);
		}

		try {
			q.limparTabela("EstadoNotaOld");
		} catch (Exception e) {
			LoggingJava.logger.log(Level.INFO, "Problemas eliminando tabela EstadoNotaOld", e);
		}

		try {
			q.limparTabela("EstadoRecibo");
		} catch (Exception e) {
			LoggingJava.logger.log(Level.INFO, "Problemas eliminando tabela EstadoRecibo", e);
		}
	}

	public void apagarLotes() {
		List<EstadoLote> lotes = daoLote.obterElementos();
		for (EstadoLote lote : lotes) {
			Set<EstadoNFe> notas = lote.getNotas();
			for (EstadoNFe nota : notas) {
				// Each note is unlinked and merged before its lot is removed, so no stored note
				// still points at the removed lot.
				nota.setLote(null);
				dao.unir(nota);
			}
			daoLote.removerEntity(lote);
		}
	}

	public void apagarNotas() {
		List<EstadoNFe> notas = extrator.obterNotas();
		for (EstadoNFe nota : notas) {
			// the extractor's entity belongs to another EntityManager: remove this DAO's copy
			dao.removerEntity(dao.buscarPorIdObject(new EntidadeId(nota.getId(), nota.getAmbiente())));
		}
	}

	public void make() {
		try {
			apagarNotas();
		} catch (Exception e) {
			LoggingJava.logger.log(Level.INFO, "Problemas apagando notas", e);
		}
		apagarTabelas();
		try {
			apagarLotes();
		} catch (Exception e) {
			LoggingJava.logger.log(Level.INFO, "Problemas apagando lotes", e);
		}
		
	}

	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args);
		BaseDadosConfig bd = new BaseDadosConfig();

		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update");
		PropriedadesSistema.setBdConfig(bd);
		LimparBancoDados limpar = new LimparBancoDados();
		limpar.make();
	}
}
