/*
 * Tracks the saved state of NF-e batches (EstadoLote rows keyed by batch id plus environment) and,
 * for some changes, the state of the notes linked to each batch. One shared instance holds a DAO
 * for batches, a DAO for notes and a QuickDB connection built from the system database settings.
 * Each method builds an EntidadeId from id and tpAmb, looks the batch up, changes it and merges it
 * back with unir. cacheLotePendente creates or resets a batch and links its notes, the ajustar
 * methods move it through states and operation modes, notifying GerenciadorProxy in several of
 * them, and removerLote unlinks the notes before deleting the batch.
 */
package br.com.lanledor.nfe.mensageiro.caches;

import br.com.lanledor.nfe.mensageiro.Mensageiro;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoLote.ESTADO_LOTE;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.db.QuickDB;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.xmlgenerator.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class CacheLotesPendentes {


	
	private static Long ID_LOTE = 0l;
	private static CacheLotesPendentes INSTANCIA = null;
	private DAOGenerico<EstadoLote> daoLote;
	private DAOGenerico<EstadoNFe> daoNota;
	private QuickDB quick;
	
	

	/**
	 * Returns the one shared instance, creating it and its database connections on the first call.
	 */
	public static CacheLotesPendentes obterInstancia() {

		if (INSTANCIA == null)
			INSTANCIA = new CacheLotesPendentes();

		return INSTANCIA;

	}

	/**
	 * Reads the database URL, user and password from PropriedadesSistema, so that configuration
	 * must be loaded before the first obterInstancia call.
	 */
	private CacheLotesPendentes() {

		BaseDadosConfig bdConfig = PropriedadesSistema.getBdConfig();

		quick = new QuickDB(bdConfig.getUrl(), bdConfig.getUsuario(), bdConfig.getSenha());

		this.daoLote = new DAOGenerico<EstadoLote>(EstadoLote.class);
		this.daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		

	}

	/**
	 * Creates or resets a batch to GERADO, with its retry counter at 0 and both dates set to now.
	 * The operation mode is whatever Mensageiro.modoAtual holds for this cnpj. The note ids in
	 * notas are linked to the batch through QuickDB, not through the entity's note set.
	 */
	public void cacheLotePendente(String lote, String id, String tpAmb, String cnpj,Set<String> notas) {


		
		EntidadeId loteId = new EntidadeId(id, tpAmb);
		
		EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);
		
		
		
		// A new batch is inserted with salvar; an existing one is reset in place and merged with
		// unir, which also clears any earlier attempt count.
		if (estado == null) {

			
			estado = new EstadoLote();
			estado.setId(id);
			estado.setAmbiente(tpAmb);
			estado.setEstado(ESTADO_LOTE.GERADO);
			estado.setEstadoOperacao(Mensageiro.modoAtual.get(cnpj));
			estado.setData(new Date());
			estado.setCnpj(cnpj);
			estado.setUltimaTentativa(new Date());
			estado.setNumeroTentativa(0);
			// The note set stays empty here because the notes are linked by associarLote below.
			estado.setNotas(null);
			
			this.daoLote.salvar(estado);
			

		} else {

			estado.setEstado(ESTADO_LOTE.GERADO);
			estado.setEstadoOperacao(Mensageiro.modoAtual.get(cnpj));
			estado.setData(new Date());
			estado.setCnpj(cnpj);
			estado.setUltimaTentativa(new Date());
			estado.setNumeroTentativa(0);
			estado.setNotas(null);
			this.daoLote.unir(estado);

		}
		
		// Flushes so the batch row written through the DAO is in the database before QuickDB, on
		// its own connection, links notes to it.
		this.daoLote.flush();

		// notas are linked to the lote directly in the database
		quick.associarLote(id,notas);
		
		
		// Clears both DAOs so later lookups reload from the database and see the note links made
		// outside them.
		daoNota.clear();
		this.daoLote.clear();
		

	}

	/**
	 * Returns the batch's stored XML string, or null if the batch is missing or any exception is
	 * thrown (the exception is printed).
	 */
	public synchronized String obterLotePendenteAsString(String id , String tpAmb) {

		try {

		
			
			
			EntidadeId loteId = new EntidadeId(id, tpAmb);
			
			EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);
		
			if (estado == null)
				return null;

			
			return estado.getXmlString();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;

	}

	public synchronized EstadoLote obterLotePendente(String id,String tpAmb) {

		
		EntidadeId loteId = new EntidadeId(id, tpAmb);
		return this.daoLote.buscarPorIdObject(loteId);

	}

	/**
	 * Builds one string per batch in state GERADO from that batch's file given by FileManager;
	 * batches in other states are ignored.
	 */
	public synchronized Collection<String> obterLotesPendentesAsString() {

		List<EstadoLote> lotesEstado = this.daoLote.obterElementos();

		Collection<String> lotes = new Vector<String>();

		for (EstadoLote estadoLote : lotesEstado) {

			// A batch whose file cannot be read is skipped with a printed stack trace, so the
			// result can hold fewer entries than there are GERADO batches.
			if (estadoLote.getEstado() == ESTADO_LOTE.GERADO) {

				try {

					File file = FileManager.obterArquivoLote(estadoLote.getId());

					FileReader fr = new FileReader(file);

					BufferedReader br = new BufferedReader(fr);

					String lote = new String();

					String tempo = br.readLine();

					// readLine drops line terminators and the lines are joined directly, so a file
					// with lines "<a>" and "</a>" gives "<a></a>".
					while (tempo != null) {

						lote += tempo;
						tempo = br.readLine();

					}

					br.close();

					fr.close();

					lotes.add(lote);

				} catch (Exception ex) {

					ex.printStackTrace();

				}

			}

		}

		return lotes;
	}

	/**
	 * Stores a numeric NF-e status code on the batch; a missing batch is silently ignored.
	 */
	public synchronized void ajustarEstadoNFe(String idLote, String tpAmb, Long estado) {

		
		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote estadoLote = this.daoLote.buscarPorIdObject(loteId);
		
		
		if (estadoLote != null) {
			

		
			estadoLote.setEstadoNFe(estado);
			this.daoLote.unir(estadoLote);

		}

	}

	/**
	 * Marks the batch ERRO_ENVIO and stamps the last attempt. The stored count is the given value
	 * plus one, so passing 2 stores 3; the count already on the batch is not read.
	 */
	public synchronized void ajustarErroEnvio(String idLote,String tpAmb, int numeroTentantica ) {

		
		

		
		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);
		
		
		if (estado != null) {

			
			// Reloads the row from the database so the merge starts from its current values,
			// discarding unsaved in-memory changes.
			this.daoLote.refresh(estado);
			
			estado.setEstado(EstadoLote.ESTADO_LOTE.ERRO_ENVIO);
			estado.setUltimaTentativa(new Date());
			
			numeroTentantica++;
			estado.setNumeroTentativa(numeroTentantica);
			
			this.daoLote.unir(estado);
			
			

		}

	}

	/**
	 * Same as ajustarEstado, but only the batch changes; its notes keep their states.
	 */
	public synchronized void ajustarEstadoSemNotas(String idLote, String tpAmb, ESTADO_LOTE est) {

		
		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);

		if (estado != null) {

			this.daoLote.refresh(estado);

			estado.setEstado(est);
			estado.setData(new Date());

			this.daoLote.unir(estado);
			
			
			
		

			GerenciadorProxy.notificarLote(estado);

		}

	}

	/**
	 * Sets the batch state and date, notifies, then mirrors the state onto each linked note.
	 */
	public synchronized void ajustarEstado(String idLote,String tpAmb,  ESTADO_LOTE est) {

		
		
		
		
		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);

		if (estado != null) {

			this.daoLote.refresh(estado);

			estado.setEstado(est);
			estado.setData(new Date());

			this.daoLote.unir(estado);
			
			
			

			GerenciadorProxy.notificarLote(estado);

			Set<EstadoNFe> notas = estado.getNotas();

			if (notas != null) {

				// propagate the lote state to each of its notas
				for (EstadoNFe estadoNFe : notas) {

					// Only GERADO, ERRO_ENVIO, TENTANDO_ENVIO, TEMPO_PROCESSAMENTO_LIMITE and
					// ERRO_ESQUEMA have note equivalents; for any other state the notes keep their
					// state but are still merged and notified.
					if (est == ESTADO_LOTE.GERADO)
						estadoNFe.setEstado(ESTADO_NFE.GERADA);

					if (est == ESTADO_LOTE.ERRO_ENVIO)
						estadoNFe.setEstado(ESTADO_NFE.ERRO_ENVIO);
					
					
					if (est == ESTADO_LOTE.TENTANDO_ENVIO)
						estadoNFe.setEstado(ESTADO_NFE.TENTANDO_ENVIO);
					
					
					if (est == ESTADO_LOTE.TEMPO_PROCESSAMENTO_LIMITE)
						estadoNFe.setEstado(ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE);

					
					if (est == ESTADO_LOTE.ERRO_ESQUEMA)
						estadoNFe.setEstado(ESTADO_NFE.ERRO_ESQUEMA);
					
					
					
					this.daoNota.unir(estadoNFe);
					
					
					
					GerenciadorProxy.notificarNota(estadoNFe);

				}

			}

		}

	}

	/**
	 * Marks the batch ENVIADO, records the send date and notifies.
	 */
	public synchronized void ajustarAEnviado(String idLote, String tpAmb) {

		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);
		
		
		this.daoLote.refresh(estado);
		
		if (estado != null) {
			
			estado.setEstado(EstadoLote.ESTADO_LOTE.ENVIADO);
			
			estado.setDataEnvio(new Date());
			
			this.daoLote.unir(estado);
			
			GerenciadorProxy.notificarLote(estado);
			

		}

	}
	
	/**
	 * Marks the batch TENTANDO_ENVIO; the send date is stamped here too, so it records the latest
	 * attempt.
	 */
	public synchronized void ajustarATentarEnviado(String idLote, String tpAmb) {
		

		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);
		
		this.daoLote.refresh(estado);
		
		this.daoLote.unir(estado);
		
		if (estado != null) {
			
			estado.setEstado(EstadoLote.ESTADO_LOTE.TENTANDO_ENVIO);
			
			estado.setDataEnvio(new Date());
			
			this.daoLote.unir(estado);
			
			GerenciadorProxy.notificarLote(estado);

		}
		

	}

	/**
	 * Switches only the batch to NORMAL mode; unlike the contingency methods, its notes are left
	 * as they are.
	 */
	public synchronized void ajustarNormal(String idLote, String tpAmb) {

		
		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);

		
		this.daoLote.refresh(estado);
		
		if (estado != null) {
			
			estado.setEstadoOperacao(PropriedadesSistema.MODO_OP.NORMAL);
			this.daoLote.unir(estado);

		}

	}

	/**
	 * Puts the batch and each of its linked notes into CONTINGENCIA mode.
	 */
	public synchronized void ajustarContingencia(String idLote, String tpAmb) {


		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);
		
		if (estado != null) {
			
			this.daoLote.refresh(estado);
			
			if (estado != null){
			
				estado.setEstadoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA);
				this.daoLote.unir(estado);
				
			}
			
			Set<EstadoNFe> notas = estado.getNotas();
			
			
			for (EstadoNFe estadoNFe : notas) {
				
				estadoNFe.setModoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA);

				this.daoNota.unir(estadoNFe);
				
			}

		}

	}

	/**
	 * Puts the batch and each of its linked notes into CONTINGENCIA_DPEC mode.
	 */
	public synchronized void ajustarContingenciaDpec(String idLote, String tpAmb) {


		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote estado = this.daoLote.buscarPorIdObject(loteId);
		
		if (estado != null) {
			
			this.daoLote.refresh(estado);
			
			if (estado != null){
			
				estado.setEstadoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
				this.daoLote.unir(estado);
				
			}
			
			Set<EstadoNFe> notas = estado.getNotas();
			
			
			for (EstadoNFe estadoNFe : notas) {
				
				estadoNFe.setModoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);

				this.daoNota.unir(estadoNFe);
				
			}

		}

	}
	
	/**
	 * Counts one more attempt without changing the state. The count is read after the refresh, so
	 * a stored 4 becomes 5.
	 */
	public synchronized void ajustarTempoDeTentativa(String idLote, String tpAmb) {

		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote lote = this.daoLote.buscarPorIdObject(loteId);

		this.daoLote.refresh(lote);
		
		lote.setUltimaTentativa(new Date());
		
		lote.setNumeroTentativa(lote.getNumeroTentativa()+1);
		
		this.daoLote.unir(lote);

	}

	/**
	 * Deletes a batch, first setting each linked note's lote to null and merging it so the notes
	 * stay in the database without a batch.
	 */
	public synchronized void removerLote(String idLote, String tpAmb) {

		

		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		
		EstadoLote lote = this.daoLote.buscarPorIdObject(loteId);
		
		

		if (lote != null) {
			
			this.daoLote.refresh(lote);

			Set<EstadoNFe> notas = lote.getNotas();
			

			// detach the notas before removing the lote
			for (EstadoNFe estadoNFe : notas) {
			
				estadoNFe.setLote(null);
				this.daoNota.unir(estadoNFe);
				
			}
			
			// The delete is keyed by the batch id alone, not by the id and environment pair used
			// for the lookup.
			this.daoLote.remover(idLote);
			

		}

	}
	
	/**
	 * Writes pending batch changes and empties the batch DAO so later reads come from the
	 * database.
	 */
	public synchronized void flushcache(){
		
		
		
		this.daoLote.flush();
		this.daoLote.clear();
		
	}
	

}
