/*
 * Runs the contingency procedure for one cnpj. Entering flags ENVIADA and GERADA notes and
 * CONFIRMADO_ENVIO lotes as CONTINGENCIA, and sends the flagged note ids to the ERP. Leaving runs
 * four steps in a fixed order. First, ENVIADA notes are checked against the service, and
 * contingency notes are cancelled if authorized or voided if rejected. Second, pending contingency
 * notes are resent. Third, CANCELADA_CONTINGENCIA notes are voided. Fourth,
 * CANCELAR_SAIDA_CONTINGENCIA notes are cancelled. Every query method clears the DAO first, so it
 * works on rows read fresh from the database.
 */
package br.com.lanledor.nfe.mensageiro.contingencia;

import br.com.lanledor.nfe.cancinut.CanceladorInutilizador;
import br.com.lanledor.nfe.controle.ControleLotesAsString;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

public class TratadorContingenciaLanledor implements EstrategiaContingencia {

	private DAOGenerico<EstadoLote> daoLote    = new DAOGenerico<EstadoLote>(EstadoLote.class);
	private DAOGenerico<EstadoNFe> daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
	/**
	 * Used only by checarEstadoNotasComServico.
	 */
	private ControleLotesAsString consultor;
	private CanceladorInutilizador cancInun;		
	private String cnpj;
	
	public TratadorContingenciaLanledor(String cnpj,ControleLotesAsString consultor){
		this.cnpj = cnpj;
		this.consultor = consultor;
		cancInun = new CanceladorInutilizador();
	}
	
	@SuppressWarnings("unchecked")
	private synchronized void ajustarNotasEnviadas(){
		// Clearing detaches cached entities, so the query and each refresh read current database
		// state.
		daoNota.clear();
		System.gc();
		
		Query q = daoNota.criarQuery("select e from EstadoNFe as e where (e.estado = :estado or e.estado = :estado1) and e.cnpj = :cnpj");
		q.setParameter("estado", EstadoNFe.ESTADO_NFE.ENVIADA);
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.GERADA);
		q.setParameter("cnpj", cnpj);
		
		List<EstadoNFe> notas = null;
		try{
			notas = (List<EstadoNFe>) q.getResultList();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		Vector<String> idNotasCancelar = new Vector<String>();
		for(EstadoNFe estadoNFe : notas){
			daoNota.refresh(estadoNFe);			
			System.out.println("Setando contingencia Nota: "+estadoNFe.getId());
			estadoNFe.setModoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA);
			daoNota.unir(estadoNFe);
			idNotasCancelar.add(estadoNFe.getId());
		}
		
		// The ERP is notified even when no note matched, with an empty array. A RemoteException
		// only prints the ids.
		String[] idNotasCancelar_s = new String[idNotasCancelar.size()];
		idNotasCancelar.toArray(idNotasCancelar_s);
		try {
			GerenciadorProxy.getGerenciador().notificarNotasCancelamentoERP(idNotasCancelar_s);
		} catch (RemoteException e) {
			System.out.println("Nao foi possivel notificar notas canceladas ao ERP: "+Arrays.toString(idNotasCancelar_s));
		}
		
		
		Query qLotes = daoLote.criarQuery("select l from EstadoLote as l where (l.estado = :estado) and l.cnpj = :cnpj");
		qLotes.setParameter("estado", EstadoLote.ESTADO_LOTE.CONFIRMADO_ENVIO);
		qLotes.setParameter("cnpj", cnpj);
		
		List<EstadoLote> lotes = (List<EstadoLote>) qLotes.getResultList();
		for(EstadoLote estadoLote : lotes){			
			daoLote.refresh(estadoLote);
			System.out.println("Setando contingencia Lote: "+estadoLote.getId());
			estadoLote.setEstadoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA);
			daoLote.unir(estadoLote);		
		}
		
	}
	
	@Override
	public void entrarEmContingencia() {		
		System.out.println("Marcar como contingencia");
		ajustarNotasEnviadas();
	}
	
	/**
	 * Each note is refreshed again after consularNota, so the two checks below see any state
	 * stored during the consult.
	 */
	private synchronized void checarEstadoNotasComServico() throws Exception{
		daoNota.clear();
		System.gc();
		
		Query q = daoNota.criarQuery("select e from EstadoNFe as e where e.estado = :estado and e.cnpj = :cnpj");
		q.setParameter("estado", EstadoNFe.ESTADO_NFE.ENVIADA);
		q.setParameter("cnpj", cnpj);
		List<EstadoNFe> notas = null;
		try{
			notas = (List<EstadoNFe>) q.getResultList();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		for(EstadoNFe estadoNFe : notas){
			System.out.println("->"+estadoNFe.getId());
			daoNota.refresh(estadoNFe);
			consultor.consularNota(estadoNFe.getId());
			daoNota.refresh(estadoNFe);
			// Only notes still flagged CONTINGENCIA are acted on. AUTORIZADA leads to cancellation
			// and REJEITADA to voiding, both with a fixed reason and flag true. Failures are
			// printed and the loop continues.
			if(estadoNFe.getEstado() == EstadoNFe.ESTADO_NFE.AUTORIZADA
				&& estadoNFe.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA){
				System.out.println("Cancelando Nota: "+estadoNFe.getId());
				try {
					cancInun.cancelarNota(estadoNFe.getId(), "SAIDA DO MODO DE CONTIGENCIA",true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(estadoNFe.getEstado() == EstadoNFe.ESTADO_NFE.REJEITADA
					&& estadoNFe.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA){
					System.out.println("Inutilizar: "+estadoNFe.getId());
					try {
						cancInun.inutulizarNota(estadoNFe.getId(), "SAIDA DO MODO DE CONTIGENCIA",true);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	}
	
	// Remove o bloco <Signature>...</Signature> do XML da nota, se houver
	private String tirarAssinatura(String nota){
		int inicio = nota.indexOf("<Signature");
		int fim    = nota.indexOf("</Signature>");		
		if(inicio>=0 && fim>=0){
			String assinatura = nota.substring(inicio, fim+"</Signature>".length());
			return nota.replace(assinatura, "");
		}
		return nota;
	}
	
	/**
	 * Selects GERADA or TENTANDO_ENVIO notes in CONTINGENCIA mode, plus IMPRESSA_CONT notes in any
	 * mode. Each is resent with its signature stripped.
	 */
	private synchronized void retransmitirNotas(){
		daoNota.clear();
		System.gc();
		
		Query q = daoNota.criarQuery("select e from EstadoNFe as e where " +
				"((e.estado = :estado1 and e.modoOperacao = :op) OR " +
				 "(e.estado = :estado2 and e.modoOperacao = :op) OR "+
				 "(e.estado = :estado3"+")) and e.cnpj = :cnpj");
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.GERADA);
		q.setParameter("estado2", EstadoNFe.ESTADO_NFE.TENTANDO_ENVIO);
		q.setParameter("op", PropriedadesSistema.MODO_OP.CONTINGENCIA);
		q.setParameter("estado3", EstadoNFe.ESTADO_NFE.IMPRESSA_CONT);
		q.setParameter("cnpj", cnpj);
				
		List<EstadoNFe> notas = null;
		try{
			notas = (List<EstadoNFe>) q.getResultList();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
		for(EstadoNFe estadoNFe : notas){
			try{
				daoNota.refresh(estadoNFe);
				String notaXML = estadoNFe.getXmlString();
				// A note without stored XML is logged and skipped. The remaining notes are still
				// sent.
				if(notaXML == null){
					System.out.println("Nota sem XML: "+notaXML);
					continue;
				}
				try{
					notaXML = tirarAssinatura(notaXML);
					GerenciadorProxy.getGerenciador().enviarNota(estadoNFe.getCnpj(),estadoNFe.getCnpjDestino(),estadoNFe.getId(),notaXML,estadoNFe.getDataActualizada());
				}catch(Exception e){
					e.printStackTrace();
				} 	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Voids every CANCELADA_CONTINGENCIA note of this cnpj, one by one. A failure on one note does
	 * not stop the others.
	 */
	public synchronized void inutilizarContingencia(){
		daoNota.clear();
		System.gc();
		
		Query q = daoNota.criarQuery("select e from EstadoNFe as e where e.estado = :estado1 and e.cnpj = :cnpj");
		
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.CANCELADA_CONTINGENCIA);
		q.setParameter("cnpj", cnpj);
		
		List<EstadoNFe> notas = null;
		try{
			notas = (List<EstadoNFe>) q.getResultList();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
		for(EstadoNFe nota : notas){
			try {
				cancInun.inutulizarNota(nota.getId(), "CANCELADA EM CONTINGENCIA", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each note is set to AUTORIZADA through CacheNotas before cancelarNota runs. Its stored
	 * motivoErro is used as the cancellation reason, with flag false.
	 */
	public synchronized void cancelarContingencia(){
		daoNota.clear();
		System.gc();
		
		Query q = daoNota.criarQuery("select e from EstadoNFe as e where e.estado = :estado1 and e.cnpj = :cnpj");
		
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA);
		q.setParameter("cnpj", cnpj);
		
		List<EstadoNFe> notas = null;
		try{
			notas = (List<EstadoNFe>) q.getResultList();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
		for(EstadoNFe nota : notas){
			try {
				CacheNotas.obterInstancia().ajustarEstado(nota.getId(), EstadoNFe.ESTADO_NFE.AUTORIZADA);				
				cancInun.cancelarNota(nota.getId(), nota.getMotivoErro(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The first step's exception is printed and the later steps still run. Each step takes the
	 * lock separately, so other synchronized calls may run between steps.
	 */
	@Override
	public void salirDeContingencia() {
		
		System.out.println("Checando estado com servicos & Cancelando e Inutilizando notas");
		try {
			checarEstadoNotasComServico();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		System.out.println("Retransmissao de notas");
		retransmitirNotas();
		
		inutilizarContingencia();
		cancelarContingencia();	
		
	}
	
	/**
	 * Builds the database config from ConfiguracaoSys before any DAO is created, then runs only
	 * the entry step. A null consultor is enough because ajustarNotasEnviadas never uses it.
	 */
	public static void main(String[] args) {
		
		PropriedadesMain.processarComandos(args);		
		
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());		
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());		
		bd.setSenha(ConfiguracaoSys.getPASSWORD());		
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("updates"); 
		
		PropriedadesSistema.setBdConfig(bd);
		
		TratadorContingenciaLanledor t = new TratadorContingenciaLanledor("12345678901234", null);		
		try {
			t.ajustarNotasEnviadas();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

}
