package br.com.lanledor.nfe.mensageiro.caches;

import br.com.lanledor.nfe.classes.recepcao.TNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.db.QuickDB;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.logger.NFeLogger;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

/**
 * Gerencia o Cache de notas.
 */
public class CacheNotas{

	// representa o código de uma nota ativa
	public static Long CODIGO_ATIVO = 100L;

	private static CacheNotas INSTANCIA = null;
	
	private XMLGenerator xmls;

	private DAOGenerico<EstadoNFe> daoNotas;

	private QuickDB quick;
	
	/**
	 * Obtém a instância do cache de notas
	 * @return A instância
	 */
	public static CacheNotas obterInstancia(){
		// Lazy creation without a lock, so two threads calling at the same time can each build an
		// instance and its QuickDB connection.
		if(INSTANCIA == null)
			INSTANCIA = new CacheNotas();
		return INSTANCIA;
	}

	/**
	 * Construtor privado.
	 */
	private CacheNotas(){
		// Database settings are read once, when the single instance is created. Later changes to
		// them are not seen by this cache.
		BaseDadosConfig bdConfig = PropriedadesSistema.getBdConfig();
		this.quick = new QuickDB(bdConfig.getUrl(),bdConfig.getUsuario(),bdConfig.getSenha());
		this.daoNotas = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		this.xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
	}
	
	/**
	 * Obtém o estado de uma determinada nota informando o seu Id. Uma Id é
	 * a chave que a identifica.
	 * @param idNota A id da nota
	 * @return O estado atual da nota
	 */
	public synchronized EstadoNFe obterEstadoNota(String idNota){
		// The row is refreshed so callers see database values, not a copy cached earlier in the
		// persistence context. Returns null when no row has this id.
		EstadoNFe nota = this.daoNotas.buscarPorIdString(idNota);
		if(nota != null){
			this.daoNotas.refresh(nota);
			return nota;
		}
		return null;
	}
	
	/**
	 * Obtém o estado atual de uma nota. Caso não encontre lança um exceção.
	 * @param id A id da nota a ser pesquisada
	 * @return O estado atual da nota indicada
	 */
	public synchronized ESTADO_NFE obterEstado(String id){
		// There is no null check, so an unknown id raises NullPointerException instead of
		// returning null.
		return this.daoNotas.buscarPorIdString(id).getEstado();
	}
	
	/**
	 * Obtém o estadodeUmaNota. Caso não encontre lança um exceção.
	 * @param id A id da nota a ser pesquisada
	 * @return  o estadodeUmaNota
	 */
	public synchronized Long obterEstadoNFe(String id){
		return this.daoNotas.buscarPorIdString(id).getEstadoNFe();
	}

	/**
	 * Remove uma determinada nota.
	 * @param id A id da nota a ser deletada
	 */
	public synchronized void removeNota(String id){
		this.daoNotas.remover(id);	
	}
	
	/**
	 * Adiciona uma nova nota ao Cache, gravando o seu XML e o seu estado
	 * inicial.
	 * @param nota A nota gerada
	 */
	public synchronized void cacheNota(TNFe nota){
		// Any failure is only printed. If writing the XML file fails, no state row is saved and no
		// notification is sent. If the save fails after the XML was written, the file remains
		// without a state row.
		try{
			EstadoNFe estadoNota = new EstadoNFe();
			// The infNFe Id is both the primary key of the state row and the name passed for the
			// XML file.
			estadoNota.setId(nota.getInfNFe().getId());
			estadoNota.setEstado(ESTADO_NFE.GERADA);
			estadoNota.setAssinada(false);
			this.xmls.notaToXMLFile(nota, nota.getInfNFe().getId());
			this.daoNotas.salvar(estadoNota);
			GerenciadorProxy.notificarNota(estadoNota);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Ajusta o estado de uma nota.
	 * @param id A id da nota a ser ajustada
	 * @param estado O novo estado da nota
	 */
	public synchronized void ajustarEstadoNota(String id,Long estado){
		EstadoNFe estadoNota = this.daoNotas.buscarPorIdString(id);
		if(estadoNota!=null){
			// Only the numeric estadoNFe code changes, and the internal state stays as it was. The
			// log records it as RESULTADO_SEFAZ with the code given.
			estadoNota.setEstadoNFe(estado);
			this.daoNotas.unir(estadoNota);
			this.daoNotas.flush();
			NFeLogger.log(estadoNota.getId(), estadoNota.getModoOperacao(), ESTADO_NFE.RESULTADO_SEFAZ, 
					estado);
		}
	}
	
	/**
	 * Informa que uma nota foi autorizada. Ajusta o procotolo de autorização
	 * a data de autoriazação e a ajusta o estado.
	 * @param id A chave de acesso da nota
	 * @param protocoloXML O XML do protocolo
	 * @param nProtocolo O número do protocolo
	 */
	public synchronized void ajustarAutorizada(String id,String protocoloXML,String nProtocolo){
		EstadoNFe estadoNota = this.daoNotas.buscarPorIdString(id);
		if(estadoNota != null){
			// Order matters here. The change is merged, then the persistence context is cleared,
			// so that quick.autorizarNota writes through its own connection. The note is then
			// fetched and refreshed again, so the notification and the log see the row as that
			// call left it, not the stale managed copy.
			estadoNota.setDataAutorizada(new Date());
			estadoNota.setEstado(ESTADO_NFE.AUTORIZADA);
			estadoNota.setProtocoloXML(protocoloXML);
			estadoNota.setProtocolo(nProtocolo);
			this.daoNotas.unir(estadoNota);		
			this.daoNotas.clear();
			this.quick.autorizarNota(id);
			estadoNota = this.daoNotas.buscarPorIdString(id);
			this.daoNotas.refresh(estadoNota);
			GerenciadorProxy.notificarNota(estadoNota);
			NFeLogger.log(estadoNota.getId(), estadoNota.getModoOperacao(), ESTADO_NFE.AUTORIZADA, 
					null);
		}
	}
	
	/**
	 * Informa que uma nota foi enviada. Ajusta o estado e armazena a data
	 * de envio.
	 * @param idNota A Id da nota que foi enviada
	 */
	public synchronized void ajustarAEnviada(String idNota){
		EstadoNFe estadoNota = this.daoNotas.buscarPorIdString(idNota);
		if(estadoNota != null){
			estadoNota.setEstado(ESTADO_NFE.ENVIADA);
			estadoNota.setDataEnviada(new Date());
			this.daoNotas.unir(estadoNota);	
			GerenciadorProxy.notificarNota(estadoNota);
			NFeLogger.log(estadoNota.getId(), estadoNota.getModoOperacao(), ESTADO_NFE.ENVIADA, 
					null);
		}
	}

	/**
	 * Ajusta o estado de uma nota atualizando as propriedades do cache.
	 * @param id  A id da nota a ser ajustada
	 * @param estado O novo estado da nota
	 */
	public synchronized void ajustarEstado(String id,EstadoNFe.ESTADO_NFE estado){
		EstadoNFe estadoNota = this.daoNotas.buscarPorIdString(id);
		if(estadoNota != null){
			// Refreshing before the change reloads the row from the database, so fields changed
			// elsewhere are not overwritten by an older in-memory copy when the row is merged.
			this.daoNotas.refresh(estadoNota);
			estadoNota.setEstado(estado);	
			this.daoNotas.unir(estadoNota);		
			GerenciadorProxy.notificarNota(estadoNota);
			NFeLogger.log(estadoNota.getId(), estadoNota.getModoOperacao(), estado, 
					null);
		}
	}
	
	

	/**
	 * Ajusta o procotolo de uma nota.
	 * @param id A id da nota a ser ajustada
	 * @param protocolo O numero de protocolo da nota
	 */
	public synchronized void ajustarProtocolo(String id,String protocolo){
		EstadoNFe estadoNota = this.daoNotas.buscarPorIdString(id);
		if(estadoNota != null){
			estadoNota.setProtocolo(protocolo);
			this.daoNotas.unir(estadoNota);
			GerenciadorProxy.notificarNota(estadoNota);
		}
	}
	
	/**
	 * Envidas as propriedades de um estado de uma nota para cache.
	 * @param estado O estado da nota a ser colocada no Cache
	 */
	public synchronized void salvarNota(EstadoNFe estado){
		this.daoNotas.salvar(estado);
	}

	/**
	 * Ajusta o estado de uma nota informando que ela foi cancelada. Ajusta o
	 * estado e coloca o XML do cancelamento, o protocolo e o motivo
	 * informado para o cancelamento.
	 * @param id A id da nota a ser cancelada
	 * @param protocolo O XML do cancelamento
	 * @param motivo O motivo do cancelamento
	 */
	public synchronized void ajustarCancelada(String id,String protocolo,String motivo){
		EstadoNFe estadoNota = this.daoNotas.buscarPorIdString(id);
		if(estadoNota != null){
			estadoNota.setEstado(ESTADO_NFE.CANCELADA);
			// Both the internal state and the estadoNFe code are set to cancelled. The flush
			// writes the change before the notification and the log run.
			estadoNota.setEstadoNFe(new Long(PropriedadesSistema.NOTA_CANCELADA.getId()));
			estadoNota.setProtocoloCancelamentoXML(protocolo);
			estadoNota.setMotivoErro(motivo);
			this.daoNotas.unir(estadoNota);
			this.daoNotas.flush();
			GerenciadorProxy.notificarNota(estadoNota);
			NFeLogger.log(estadoNota.getId(), estadoNota.getModoOperacao(), ESTADO_NFE.CANCELADA,
					null);
		}
	}

	/**
	 * Obtém as notas enviadas para um determinado CNPJ e com uma data mínima.
	 * @param cnpj O CNPJ a ser pesquisado
	 * @param data A data mínima de pesquisa
	 * @return As notas enviadas da determinada empresa a partir de certa data
	 */
	public synchronized Vector<EstadoNFe> obterNotasEnviadas(String cnpj,Date data){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao," +
				" estado,estadoNFe,protocolo, motivoErro from ESTADONFE where (estado = 5 or estado = 17 or estado = 11)" +
				" and cnpj = ?1 and dataGerada >= '" + sf.format(data)  + "'";
		System.out.println("Quering obterNotasEnviadas:" + sql);
		Query q = this.daoNotas.filter(sql);
		q.setParameter(1, cnpj);
		List o = q.getResultList();
		return this.convert(o);
	}

	/**
	 * Obtém as notas não enviadas para um determinado CNPJ a partir da
	 * uma data mínima.
	 * @param cnpj O CNPR a ser procurado
	 * @param data A data mínima
	 * @return As notas ainda não enviadas para uma determinada empresa
	 * e a partir de uma certa data.
	 */
	public synchronized Vector<EstadoNFe> obterNotasNaoEnviadas(String cnpj,Date data){
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao," +
				" estado,estadoNFe,protocolo, motivoErro from ESTADONFE where " +
				"(estado = 11 or estado = 12 or estado = 14 or estado = 3 or estado = 27)" +
				" and (modoOperacao = 1) and (cnpj = ?1) and dataGerada >= '" + sf.format(data) + "'";
		Query q = this.daoNotas.filter(sql);
		q.setParameter(1, cnpj);
		System.out.println("Quering obterNotasNaoEnviadas:" + sql);
		List o = q.getResultList();
		return this.convert(o);
	}
	

	/**
	 * Marca como assinada a nota impressa em contingência.
	 * @param idNota A id da nota impressa
	 */
	public synchronized void ajustarImpressaCont(String idNota){
		// There is no null check, so an unknown idNota raises NullPointerException.
		EstadoNFe nota = this.daoNotas.buscarPorIdString(idNota);
		nota.setAssinada(true);
		this.daoNotas.unir(nota);
	}

	/**
	 * This method is not synchronized, unlike the others, so it can clear the persistence context
	 * while a synchronized method is in the middle of using it.
	 */
	public void clear(){
		this.daoNotas.clear();
	}

	/**
	 * Ajusta o modo de operação de uma nota
	 * @param idNota A id da nota
	 * @param modo Ao novo modo de operação
	 */
	public synchronized void ajustarModoOp(String idNota,MODO_OP modo){
		EstadoNFe estado = this.daoNotas.buscarPorIdString(idNota);
		if(estado != null){
			estado.setModoOperacao(modo);
			this.daoNotas.unir(estado);
		}
	}
	
	/**
	 * Obtém as notas do sistema.
	 * @param UF O UF que desejamos filtrar as notas
	 * @param ano O ano que desejamos filtrar as notas
	 * @param cnpj O CNPJ a ser pesquisado
	 * @param mod O modelo de nota a ser pesquisado
	 * @param serie A série a ser pesquisa
	 * @param ini A menor nota válida
	 * @param fim A maior nota válida
	 * @return O vetor de notas
	 */
	@SuppressWarnings("unchecked")
	public synchronized Vector<EstadoNFe> filtrarNotas(String UF,String ano,String cnpj,String mod,String serie,String ini,String fim){
		try{
			Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
			long i = Long.parseLong(ini);
			long f = Long.parseLong(fim);
			// One query runs per number from ini to fim inclusive, so a range of 1 to 500 costs
			// 500 round trips. If ini is greater than fim, no query runs and the result is empty.
			// A non-numeric ini or fim falls into the catch and also returns an empty vector.
			for(long counter = i;counter<=f;counter++){
				Query q1 = this.daoNotas.criarQuery("select e from EstadoNFe as e where e.cnpj = :cnpj and e.id like :chave");
				q1.setParameter("cnpj", cnpj);
				// The pattern only requires cnpj, serie and the number to appear in this order
				// somewhere inside the key. For example, counter 12 also matches keys that contain
				// 120 or 312 after the series, and a key can be added once for each counter it
				// matches, so duplicates are possible.
				q1.setParameter("chave", "%"+cnpj+"%"+serie+"%"+counter+"%");
				List<EstadoNFe> resultado = q1.getResultList();
				for(EstadoNFe r: resultado){
					novas.add(r);
				}
			}
			return novas;
		}catch(Exception e){
			e.printStackTrace();
		}
		return new Vector<EstadoNFe>();
	}

	/**
	 * Obtém as notas do sistema.
	 * @param UF O UF que desejamos filtrar as notas
	 * @param ano O ano que desejamos filtrar as notas
	 * @param cnpj O CNPJ a ser pesquisado
	 * @param mod O modelo de nota a ser pesquisado
	 * @param serie A série a ser pesquisa
	 * @param ini A menor nota válida
	 * @param fim A maior nota válida
	 * @return O vetor de notas
	 * @deprecated
	 */
	@SuppressWarnings("unchecked")
	public synchronized Vector<EstadoNFe> filtrarNotasDeprecated(String UF,String ano,String cnpj,String mod,String serie,String ini,String fim){
		Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
		try{
			Query q = this.daoNotas.criarQuery("select e from EstadoNFe as e where e.cnpj = :cnpj and e.id like :serie");
			q.setParameter("cnpj", cnpj);
			q.setParameter("serie", "%"+serie+"%");
			List<EstadoNFe> notas = q.getResultList();
			for(EstadoNFe nota:notas){
				try{
					GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
					long p_inii = Long.parseLong(ini);
					long p_inif = Long.parseLong(fim);
					long p_serieNota = Long.parseLong(serie);
					long nnota = Long.parseLong(chave.getNumeroNota());
					long snota = Long.parseLong(chave.getSerie());

					// Keys whose number or series cannot be parsed are logged and skipped without
					// stopping the loop. Only an error in the outer query yields an empty vector.
					if(p_serieNota == snota){
						if( (p_inii <= nnota)&&(nnota<=p_inif))
							novas.add(nota);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return novas;
		}catch(Exception e){
			return new Vector<EstadoNFe>();
		}

	}


	/**
	 * Ajustar o xMotivo de uma determinada nota.
	 * @param idNota A id da nota
	 * @param xMotivo O xmotivo da nota
	 */
	public synchronized void ajustarXMotivo(String idNota, String xMotivo) {
		EstadoNFe estado = this.daoNotas.buscarPorIdString(idNota);
		if(estado != null){
			estado.setMotivoErro(xMotivo);
			this.daoNotas.unir(estado);
		}
	}

	/**
	 * Grava as alterações pendentes e limpa o cache de notas.
	 */
	public synchronized void flushcache() {
		// Pending changes are written before the context is cleared. Reversing the order would
		// discard unflushed merges.
		this.daoNotas.flush();
		this.daoNotas.clear();
	}

	/**
	 * Obtem as notas geradas em contingência DPEC em uma determinada faixa de data.
	 * @param d1 A menor data (inclusive)
	 * @param d2 A maior data (inclusive)
	 * @param cnpj O CNPJ a ser filtrado
	 * @return A lista de notas com base em um filtro de data.
	 */
	@SuppressWarnings("unchecked")
	public Vector<EstadoNFe> obterNotasDpec(String d1,String d2,String cnpj){
		// This method is not synchronized, so it shares daoNotas with the other methods without
		// holding the instance lock.
		List<EstadoNFe> notas = null;
		Vector<EstadoNFe> notasDpec = new Vector<EstadoNFe>();
		// The query form depends on which dates are given. d1 alone gives a lower bound only.
		// Neither date means no date filter. Any other combination uses d1 and d2 as inclusive
		// bounds, so d1 null with d2 set binds a null lower bound. Dates are bound as strings.
		// Only the first branch skips the refresh of each result, and the no-date branch does not
		// catch query errors.
		if( (d1 != null) && (d2==null)){
			Query q = this.daoNotas.criarQuery("SELECT e FROM EstadoNFe e WHERE e.dataGerada >= :dataLim AND e.cnpj = :cnpj AND e.estado = :estado1 AND e.modoOperacao = :op ORDER BY e.dataGerada DESC");
			q.setParameter("dataLim", d1);
			q.setParameter("cnpj",cnpj);
			q.setParameter("estado1", ESTADO_NFE.GERADA);
			q.setParameter("op",MODO_OP.CONTINGENCIA_DPEC);
			try{
				notas = q.getResultList();
			}catch(Exception e){
				e.printStackTrace();
				return new Vector<EstadoNFe>();
			}
			for(EstadoNFe nota:notas)
				notasDpec.add(nota);
			return notasDpec;
		}else if( (d1 == null) && (d2==null)){
			Query q = this.daoNotas.criarQuery("SELECT e FROM EstadoNFe e WHERE e.cnpj = :cnpj AND e.estado = :estado1 AND e.modoOperacao = :op ORDER BY e.dataGerada DESC");
			q.setParameter("cnpj",cnpj);
			q.setParameter("estado1", ESTADO_NFE.GERADA);
			q.setParameter("op",MODO_OP.CONTINGENCIA_DPEC);
			notas = q.getResultList();
			for(EstadoNFe nota:notas){
				this.daoNotas.refresh(nota);
				notasDpec.add(nota);
			}
			return notasDpec;
		}else{
			Query q = this.daoNotas.criarQuery("SELECT e FROM EstadoNFe e WHERE (e.dataGerada >= :dataD1 " +
					"AND e.dataGerada <= :dataD2 AND e.cnpj = :cnpj AND e.estado = :estado1 AND e.modoOperacao = :op) ORDER BY e.dataGerada DESC");
			q.setParameter("dataD1", d1);
			q.setParameter("dataD2", d2);
			q.setParameter("estado1", ESTADO_NFE.GERADA);
			q.setParameter("op",MODO_OP.CONTINGENCIA_DPEC);
			q.setParameter("cnpj",cnpj);
			try{
				notas = q.getResultList();
			}catch(Exception e){
				e.printStackTrace();
				return new Vector<EstadoNFe>();
			}
			for(EstadoNFe nota:notas){
				this.daoNotas.refresh(nota);
				notasDpec.add(nota);
			}
			return notasDpec;
		}
	}
	
	/**
	 * Procura uma nota pelos seus dados. Este metodos são reunidos em uma chave.
	 * @param cnpj O CNPJ a ser pesquisado
	 * @param mod O modelo da nota
	 * @param serie A série
	 * @param numero O número da nota
	 * @return A nota encontrada ou null caso não exista
	 */
	public EstadoNFe procurarNota(String cnpj,String mod,String serie,String numero){
		String sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao," +
				" estado,estadoNFe,protocolo, motivoErro from ESTADONFE where  cnpj = ?1 and id like ?2";
		Query q = this.daoNotas.filter(sql);
		q.setParameter(1, cnpj);
		// The LIKE filter only uses the number, so it can match many keys. The exact series and
		// number match is decided in the loop below. It returns the first matching row, or null if
		// none matches.
		q.setParameter(2, "%"+numero+"%");
		List o = q.getResultList();
		List<EstadoNFe> notas = this.convert(o);
		for(EstadoNFe ent:notas){
			GerenciadorChavesNota chave = new GerenciadorChavesNota(ent.getId());
			// Number and series are compared as integers converted back to text, so leading zeros
			// do not matter: serie "001" equals key series "1". serie and numero are normalized
			// again on every pass of the loop, and any non-numeric value throws
			// NumberFormatException from this method.
			String numerob = new Integer(Integer.parseInt(chave.getNumeroNota())).toString();
			String serieb = new Integer(Integer.parseInt(chave.getSerie())).toString();
			serie = new Integer(Integer.parseInt(serie)).toString();
			numero = new Integer(Integer.parseInt(numero)).toString();
			if(numerob.equals(numero) && serieb.equals(serie)) return ent;
		}
		return null;
	}

	/**
	 * Obtém por consulta SQL as notas autorizadas ou geradas em modo normal.
	 * @return As notas obtidas no SQL
	 */
	@SuppressWarnings("unused")
	private List<EstadoNFe> obterNotasSQL(){
		// Uses its own DAO, separate from daoNotas, and returns estado 2 or 3 rows (AUTORIZADA or
		// GERADA in getEstado) in modoOperacao 1.
		DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		String sql = null;
		sql = "select id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao, estado,estadoNFe,protocolo, " +
				"motivoErro from ESTADONFE where (estado =2 or estado =3) and modoOperacao = 1";
		Query q = dao.filter(sql);
		List o = q.getResultList();
		return this.convert(o);
	}
	
	/**
	 * Converte o retorno da consulta no SQL.
	 * @param o O objeto a ser convertido
	 * @return A lista de notas a partir do retorno de pesquisa.
	 */
	private Vector<EstadoNFe> convert(List o){
		// Each native SQL row arrives as a Vector whose positions follow the select list used by
		// every native query here: 0 id, 1 dataGerada, 2 dataEnviada, 3 dataAutorizada, 4
		// dataAtualizada, 5 cnpj, 6 modoOperacao, 7 estado, 8 estadoNFe, 9 protocolo, 10
		// motivoErro. Changing a select list without changing these indexes mixes up the fields.
		Vector<EstadoNFe> nfes =  new Vector<EstadoNFe>();
		for(Object object : o){
			Vector v = (Vector)object;
	
			// cnpj and id are read without a null check, so a row with either column null throws
			// here. The other columns stay null when the database value is null.
			String cnpj = v.get(5).toString();
			EstadoNFe ent = new EstadoNFe();
			String id = v.get(0).toString();
			
			Date dataGerada = null;
			if(v.get(1) != null)
				dataGerada = (Date)v.get(1);
			
			Date dateEnviada = null;
			if(v.get(2) != null)
				dateEnviada = (Date)v.get(2);
			
			Date dataAuto = null;
			if(v.get(3) != null)
				dataAuto = (Date)v.get(3);
			
			Date dataAct = null;
			if(v.get(4) != null)
				dataAct = (Date)v.get(4);
			
			MODO_OP mod = null;
			if(v.get(6) != null)
				mod = this.getModo(Integer.parseInt(v.get(6).toString()));
			
			ESTADO_NFE estado = null;
			if(v.get(7) != null)
				estado = this.getEstado(Integer.parseInt(v.get(7).toString()));
			
			Long estadoNFe = null;
			if(v.get(8) != null)
				estadoNFe = new Long(Long.parseLong(v.get(8).toString()));
			
			String protocolo = null;
			if(v.get(9) != null)
				protocolo = v.get(9).toString();
			
			String motivo = null;
			if(v.get(10) != null)
				motivo = v.get(10).toString();
	
			ent.setId(id);
			ent.setDataGerada(dataGerada);
			ent.setDataEnviada(dateEnviada);
			ent.setDataAutorizada(dataAuto);
			ent.setModoOperacao(mod);
			ent.setEstado(estado);
			ent.setEstadoNFe(estadoNFe);
			ent.setProtocolo(protocolo);
			ent.setMotivoErro(motivo);
			ent.setCnpj(cnpj);
			ent.setDataActualizada(dataAct);
			nfes.add(ent);

		}
		return nfes;
	}
	
	/**
	 * Obtém o modo de operação
	 * @param n O id do modo de operação
	 * @return O modo de operação correpsondete ao número
	 */
	private MODO_OP getModo(int n){
		// Numeric code from the modoOperacao column mapped back to MODO_OP. The queries filter on
		// modoOperacao = 1, which this table reads as NORMAL, so the two must stay in step.
		// Unknown codes give null.
		switch(n){
		case 0: return MODO_OP.CONTINGENCIA;
		case 1: return MODO_OP.NORMAL;
		case 2: return MODO_OP.CONTINGENCIA_SCAN;
		case 3: return MODO_OP.LASER;
		case 4: return MODO_OP.CONTINGENCIA_DPEC;
		default: return null;
		}
	}
	
	/**
	 * Obtém o estado da nota.
	 * @param n O estado da nota
	 * @return O estado da nota
	 */
	private ESTADO_NFE getEstado(int n){
		// Ordinal code read from the ESTADONFE.estado column back into ESTADO_NFE. The queries in
		// this class filter on these numbers directly (5, 17, 11 for sent; 11, 12, 14, 3, 27 for
		// not sent), so renumbering a case changes which rows those queries return. Unknown codes
		// map to null rather than failing.
		switch(n){
		case 0: return ESTADO_NFE.USO_DENEGADO;
		case 1: return ESTADO_NFE.REJEITADA;
		case 2: return ESTADO_NFE.AUTORIZADA;
		case 3: return ESTADO_NFE.GERADA;
		case 4: return ESTADO_NFE.ASSINADA;
		case 5: return ESTADO_NFE.ENVIADA;
		case 6: return ESTADO_NFE.ERRO_VALIDACAO;
		case 7: return ESTADO_NFE.IMPRESSA_NORMAL;
		case 8: return ESTADO_NFE.IMPRESSA_CONT;
		case 9: return ESTADO_NFE.CANCELADA;
		case 10: return ESTADO_NFE.INUTILIZADA;
		case 11: return ESTADO_NFE.TENTANDO_ENVIO;
		case 12: return ESTADO_NFE.ERRO_ENVIO;
		case 13: return ESTADO_NFE.RESULTADO_SEFAZ;
		case 14: return ESTADO_NFE.ERRO;
		case 15: return ESTADO_NFE.PEDIDO_CANCELAMENTO;
		case 16: return ESTADO_NFE.ERRO_ESQUEMA;
		case 17: return ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE;
		case 18: return ESTADO_NFE.ERRO_ESQUEMA_LOTE;
		case 19: return ESTADO_NFE.ERRO_CANCELAMENTO;
		case 20: return ESTADO_NFE.ERRO_INUTILIZACAO;
		case 21: return ESTADO_NFE.ERRO_IMPRESSAO;
		case 22: return ESTADO_NFE.IMPRESSA_LASER;
		case 23: return ESTADO_NFE.CANCELADA_CONTINGENCIA;
		case 24: return ESTADO_NFE.ERRO_XML_SEFAZ;
		case 25: return ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA;
		case 26: return ESTADO_NFE.DPEC_ENVIADO;
		case 27: return ESTADO_NFE.PROBLEMAS_DPEC_ENVIADO;
		default: return null;
		}
	}
}
