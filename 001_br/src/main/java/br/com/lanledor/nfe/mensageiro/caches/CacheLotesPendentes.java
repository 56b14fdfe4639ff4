/*
 * Keeps the stored state of NF-e batches (lotes) and their notes in the database, through one
 * lazily created instance. That instance holds a DAO for batch records, a DAO for note records and
 * a QuickDB connection built from the system database settings. Callers register a batch with
 * cacheLotePendente, then move it through states with the ajustar methods. Each ajustar method
 * looks the record up by id, usually refreshes it, changes fields and merges it back with unir.
 * Several of them also notify GerenciadorProxy, and ajustarEstado copies a matching state onto
 * each linked note.
 */
package br.com.lanledor.nfe.mensageiro.caches;

import br.com.lanledor.nfe.mensageiro.Mensageiro;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoLote.ESTADO_LOTE;
import br.com.lanledor.nfe.persistence.EstadoNFe;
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

public class CacheLotesPendentes{
	private DAOGenerico<EstadoLote > daoLote;
	private DAOGenerico<EstadoNFe > daoNota;
	private QuickDB quick;
	private static Long ID_LOTE = 0L;
	private static CacheLotesPendentes INSTANCIA = null;
	
	/**
	 * Builds the instance on the first call; later calls return that same object.
	 */
	public static CacheLotesPendentes obterInstancia(){
		if (INSTANCIA == null)
			INSTANCIA = new CacheLotesPendentes();
		return INSTANCIA;
	}
	
	
	/**
	 * QuickDB gets its own connection from the configured URL, user and password, separate from
	 * the two DAOs.
	 */
	private CacheLotesPendentes(){
		BaseDadosConfig bdConfig = PropriedadesSistema.getBdConfig();
		quick = new QuickDB(bdConfig.getUrl(), bdConfig.getUsuario(), bdConfig.getSenha());
		daoLote = new DAOGenerico<EstadoLote>(EstadoLote.class);
		daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
	}
	
	/**
	 * Either branch leaves the batch in GERADO with zero attempts, current dates and the operation
	 * mode that Mensageiro.modoAtual holds for the CNPJ. A new record is saved, while an existing
	 * one is merged. Notes are linked by QuickDB, not through the entity's notas field, which is
	 * set to null.
	 */
	public void cacheLotePendente(String lote, String id, String cnpj, Set<String> notas){
		EstadoLote estado = daoLote.buscarPorIdString(id);
			if (estado == null){
				estado = new EstadoLote();
				estado.setId(id);
				estado.setEstado(EstadoLote.ESTADO_LOTE.GERADO);
				estado.setEstadoOperacao(Mensageiro.modoAtual.get(cnpj));
				estado.setData(new Date());
				estado.setCnpj(cnpj);
				estado.setUltimaTentativa(new Date());
				estado.setNumeroTentativa(0);
				estado.setNotas(null);
				daoLote.salvar(estado);
				// Flushing first writes the batch row before QuickDB, on its separate connection,
				// associates the notes with it.
				daoLote.flush();
				quick.associarLote(id, notas );
				// Clearing both DAOs drops the entities held in memory, so later lookups read the
				// associations QuickDB just wrote.
				daoNota.clear();
				daoLote.clear();
			}else{
				estado.setEstado(EstadoLote.ESTADO_LOTE.GERADO);
				estado.setEstadoOperacao(Mensageiro.modoAtual.get(cnpj));
				estado.setData(new Date());
				estado.setCnpj(cnpj);
				estado.setUltimaTentativa(new Date());
				estado.setNumeroTentativa(0);
				estado.setNotas(null);
				daoLote.unir(estado);
				daoLote.flush();
				quick.associarLote(id, notas );
				daoNota.clear();
				daoLote.clear();
			}
	}
	
	/**
	 * Returns null both when the id is unknown and when getXmlString throws; the exception is only
	 * printed.
	 */
	public synchronized String obterLotePendenteAsString(String id){
		try{
			EstadoLote estado = daoLote.buscarPorIdString(id);
			if (estado == null)
				return null;
			return estado.getXmlString();
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	public synchronized EstadoLote obterLotePendente(String id){
		return daoLote.buscarPorIdString(id);
	}
	
	/**
	 * Only GERADO batches are read, from the file FileManager gives for their id. readLine strips
	 * line terminators, so a file holding "<a>", "<b/>" and "</a>" on three lines yields
	 * "<a><b/></a>". A file that fails to read is skipped, so the result can hold fewer entries
	 * than there are GERADO batches.
	 */
	public synchronized Collection<String> obterLotesPendentesAsString(){
		List<EstadoLote> lotesEstado = daoLote.obterElementos();
		Collection<String> lotes = new Vector<String>();
		for (EstadoLote estadoLote : lotesEstado) {
			if (estadoLote.getEstado() == EstadoLote.ESTADO_LOTE.GERADO)
				try{
					File file = FileManager.obterArquivoLote(estadoLote
							.getId());
					FileReader leitorArquivo = new FileReader(file);
					BufferedReader leitor = new BufferedReader(leitorArquivo);
					String lote = new String();
					String linha = leitor.readLine();
					while (linha != null) {
						lote += linha;
						linha = leitor.readLine();
					}
					leitor.close();
					leitorArquivo.close();
					lotes.add(lote);
				}catch(Exception ex){
					ex.printStackTrace();
				}
		}
		return lotes;
	}
	
	/**
	 * Changes only the batch's estadoNFe, with no refresh and no notification; an unknown id is
	 * ignored.
	 */
	public synchronized void ajustarEstadoNFe(String idLote, Long estado){
		EstadoLote estadoLote = daoLote.buscarPorIdString(idLote);
		if (estadoLote != null) {
			estadoLote.setEstadoNFe(estado);
			daoLote.unir(estadoLote);
		}
	}
	
	/**
	 * The stored count is the caller's value plus one, not the stored count plus one: passing 2
	 * stores 3.
	 */
	public synchronized void ajustarErroEnvio(String idLote, int numeroTentantica){
		EstadoLote estado = daoLote.buscarPorIdString(idLote);
		if (estado !=  null){
			daoLote.refresh(estado);
			estado.setEstado(EstadoLote.ESTADO_LOTE.ERRO_ENVIO);
			estado.setUltimaTentativa(new Date());
			numeroTentantica++;
			estado.setNumeroTentativa(numeroTentantica);
			daoLote.unir(estado);
		}
	}
	
	/**
	 * Same steps as ajustarEstado, but the linked notes are left untouched.
	 */
	public synchronized void ajustarEstadoSemNotas(String idLote, ESTADO_LOTE est ){
		EstadoLote estado = daoLote.buscarPorIdString(idLote);
		if (estado != null ){
			daoLote.refresh(estado);
			estado.setEstado(est);
			estado.setData(new Date());
			daoLote.unir(estado);
			GerenciadorProxy.notificarLote(estado);
		}
	}
	
	public synchronized void ajustarEstado(String idLote, ESTADO_LOTE est){
		EstadoLote estado = daoLote.buscarPorIdString(idLote);
		if (estado != null ){
			daoLote.refresh(estado);
			estado.setEstado(est);
			estado.setData(new Date());
			daoLote.unir(estado);
			GerenciadorProxy.notificarLote(estado);
			
			// Each note takes the note state with the same name as the batch state, so
			// ERRO_ESQUEMA gives ERRO_ESQUEMA. For a state with no match, such as ENVIADO, notes
			// keep their state but are still merged and notified.
			Set<EstadoNFe> notas = estado.getNotas();
			if (notas != null)
				for (EstadoNFe estadoNFe : notas) {
					if (est == ESTADO_LOTE.GERADO )
						estadoNFe.setEstado(EstadoNFe.ESTADO_NFE.GERADA);
					if (est == ESTADO_LOTE.ERRO_ENVIO )
						estadoNFe.setEstado(EstadoNFe.ESTADO_NFE.ERRO_ENVIO);
					if (est == ESTADO_LOTE.TENTANDO_ENVIO )
						estadoNFe.setEstado(EstadoNFe.ESTADO_NFE.TENTANDO_ENVIO);
					if (est == ESTADO_LOTE.TEMPO_PROCESSAMENTO_LIMITE )
						estadoNFe.setEstado(EstadoNFe.ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE);
					if (est == ESTADO_LOTE.ERRO_ESQUEMA )
						estadoNFe.setEstado(EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA);
					
					daoNota.unir(estadoNFe);
					GerenciadorProxy.notificarNota(estadoNFe);
				}
		}
	}
	
	/**
	 * Marks the batch ENVIADO and records dataEnvio as now.
	 */
	public synchronized void ajustarAEnviado(String idLote){
		EstadoLote estado = daoLote.buscarPorIdString(idLote);
		daoLote.refresh(estado);
		if (estado != null ){
			estado.setEstado(EstadoLote.ESTADO_LOTE.ENVIADO);
			estado.setDataEnvio(new Date());
			daoLote.unir(estado);
			GerenciadorProxy.notificarLote(estado);
		}
	}
	
	/**
	 * TENTANDO_ENVIO also stamps dataEnvio, the same field that ajustarAEnviado sets.
	 */
	public synchronized void ajustarATentarEnviado(String idLote){
		EstadoLote estado = daoLote.buscarPorIdString(idLote);
		daoLote.refresh(estado);
		daoLote.unir(estado);
		if (estado != null ){
			estado.setEstado(EstadoLote.ESTADO_LOTE.TENTANDO_ENVIO);
			estado.setDataEnvio(new Date());
			daoLote.unir(estado);
			GerenciadorProxy.notificarLote(estado);
		}
	}
	
	/**
	 * Sets NORMAL on the batch only; unlike the contingency methods, the linked notes keep their
	 * mode.
	 */
	public synchronized void ajustarNormal(String idLote){
		EstadoLote estado = daoLote.buscarPorIdString(idLote);
		daoLote.refresh(estado);
		if (estado != null ){
			estado.setEstadoOperacao(PropriedadesSistema.MODO_OP.NORMAL);
			daoLote.unir(estado);
		}
	}
	
	/**
	 * Sets CONTINGENCIA on the batch and then on each of its linked notes.
	 */
	public synchronized void ajustarContingencia(String idLote){
		EstadoLote estado = daoLote.buscarPorIdString(idLote);
		if (estado != null ){
			daoLote.refresh(estado);
			if (estado != null ){
				estado.setEstadoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA);
				daoLote.unir(estado);
			}
			
			Set<EstadoNFe> notas = estado.getNotas();
			for (EstadoNFe estadoNFe : notas) {
				estadoNFe.setModoOperacao( PropriedadesSistema.MODO_OP.CONTINGENCIA);
				daoNota.unir(estadoNFe);
			}
			
		}
	}
	
	/**
	 * Same as ajustarContingencia, using CONTINGENCIA_DPEC.
	 */
	public synchronized void ajustarContingenciaDpec(String idLote){
		EstadoLote estado = daoLote.buscarPorIdString(idLote);
		if (estado != null ){
			daoLote.refresh(estado);
			if (estado != null ){
				estado.setEstadoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
				daoLote.unir(estado);
			}
			
			Set<EstadoNFe> notas = estado.getNotas();
			for (EstadoNFe estadoNFe : notas) {
				estadoNFe.setModoOperacao( PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
				daoNota.unir(estadoNFe);
			}
			
		}
	}
	
	/**
	 * Adds one to the stored attempt count (4 becomes 5) and stamps the last attempt as now.
	 */
	public synchronized void ajustarTempoDeTentativa(String idLote){
		EstadoLote lote  = daoLote.buscarPorIdString(idLote);
		daoLote.refresh(lote);
		lote.setUltimaTentativa(new Date());
		lote.setNumeroTentativa(lote.getNumeroTentativa()+1);
		daoLote.unir(lote);
	}
	
	/**
	 * Each note is detached from the batch and merged before the batch is removed, so the notes
	 * stay in the database.
	 */
	public synchronized void removerLote(String idLote){
		EstadoLote lote  = daoLote.buscarPorIdString(idLote);
		if (lote != null){
			daoLote.refresh(lote);
			Set<EstadoNFe> notas = lote.getNotas();
			for (EstadoNFe estadoNFe : notas) {
				estadoNFe.setLote(null);
				daoNota.unir(estadoNFe);
			}
			
			daoLote.remover(idLote);
		}
	}
	
	/**
	 * Writes pending changes from the batch DAO, then drops its in-memory entities; the note DAO
	 * is not touched.
	 */
	public synchronized void flushcache(){
		daoLote.flush();
		daoLote.clear();
	}
}
