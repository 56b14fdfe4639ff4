/*
 * Moves a company's notes and lots into contingency mode and later puts them right once the
 * service is back. Entering marks ENVIADA and GERADA notes as CONTINGENCIA, sends their ids to the
 * ERP for cancellation and marks CONFIRMADO_ENVIO lots as contingency. Leaving runs four
 * synchronized steps in order: query the service for ENVIADA notes and cancel or inutilize those
 * in contingency mode, resend notes held in contingency, inutilize CANCELADA_CONTINGENCIA notes,
 * and cancel CANCELAR_SAIDA_CONTINGENCIA notes. Each step clears the shared note DAO before
 * querying. Note queries filter on cnpj and tpAmb, while the lot query filters on cnpj only.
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

public class TratadorContingenciaLanledor implements EstrategiaContingencia{

	private DAOGenerico<EstadoLote> daoLote;
	private DAOGenerico<EstadoNFe> daoNota;
	/**
	 * Only used by checarEstadoNotasComServico to query a note's state with the service.
	 */
	private ControleLotesAsString consultor;
	/**
	 * Carries out the cancellations and inutilizations in the exit steps.
	 */
	private CanceladorInutilizador cancInun;
	private String cnpj;

	public TratadorContingenciaLanledor(String cnpj, ControleLotesAsString consultor) {

		this.daoLote = new DAOGenerico<EstadoLote>(EstadoLote.class);
		this.daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		this.cnpj = cnpj;
		this.consultor = consultor;
		this.cancInun = new CanceladorInutilizador();
	}


	/**
	 * Synchronized on the instance like the other steps, so they never interleave on the shared
	 * DAOs. clear() drops managed entities, so query results and refreshes come from the database.
	 */
	synchronized private void ajustarNotasEnviadas(String tpAmb) {
		this.daoNota.clear();
		System.gc();
		Query q = this.daoNota.criarQuery("select e from EstadoNFe as e where (e.estado = :estado or e.estado = :estado1) and e.cnpj = :cnpj " +
				"and e.ambiente = :tpAmb");
		
		q.setParameter("estado", EstadoNFe.ESTADO_NFE.ENVIADA);
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.GERADA);
		q.setParameter("cnpj", this.cnpj);
		q.setParameter("tpAmb", tpAmb);
		
		List<EstadoNFe> notas = null;
		try {
			notas = q.getResultList();
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Ids are collected in query order; the array is sent even when no note matched.
		Vector<String> idNotasCancelar = new Vector<String>();
		for (EstadoNFe estadoNFe : notas) {
			this.daoNota.refresh(estadoNFe);
			System.out.println("Setando contingencia Nota: "+estadoNFe.getId());
			estadoNFe.setModoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA);
			this.daoNota.unir(estadoNFe);
			idNotasCancelar.add(estadoNFe.getId());	
		}
		String[] idNotasCancelar_s = new String[idNotasCancelar.size()];
		idNotasCancelar.toArray(idNotasCancelar_s);
		// On RemoteException the failure is only logged. The notes stay marked CONTINGENCIA, and
		// the ERP is not told again later by this code.
		try {
			GerenciadorProxy.getGerenciador().notificarNotasCancelamentoERP(idNotasCancelar_s, tpAmb);
		} catch (RemoteException e) {
			System.out.println("Nao foi possivel notificar notas canceladas ao ERP: "+Arrays.toString(idNotasCancelar_s));
		}
		
		// This query has no ambiente filter, and its getResultList is outside any try, so a
		// failure here propagates out of entrarEmContingencia.
		q = this.daoLote.criarQuery("select l from EstadoLote as l where (l.estado = :estado) and l.cnpj = :cnpj");
		q.setParameter("estado", EstadoLote.ESTADO_LOTE.CONFIRMADO_ENVIO);
		q.setParameter("cnpj", this.cnpj);
		
		List<EstadoLote> lotes = q.getResultList();
		for (EstadoLote estadoLote : lotes) {
			this.daoLote.refresh(estadoLote);
			System.out.println("Setando contingencia Lote: "+estadoLote.getId());
			estadoLote.setEstadoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA);
			this.daoLote.unir(estadoLote);
		}
	}
	
	
	@Override
	public void entrarEmContingencia(String tpAmb) {
		System.out.println("Marcar como contingencia");
		ajustarNotasEnviadas(tpAmb);
	}

	/**
	 * consularNota is not wrapped in a try, so its exception ends the loop and reaches
	 * salirDeContingencia, which catches it and goes on to retransmission.
	 */
	synchronized private void checarEstadoNotasComServico(String tpAmb, String idUsuario) throws Exception {
		this.daoNota.clear();
		System.gc();
		Query q = this.daoNota.criarQuery("select e from EstadoNFe as e where e.estado = :estado and e.cnpj = :cnpj " +
				"and e.ambiente = :tpAmb");
		
		q.setParameter("estado", EstadoNFe.ESTADO_NFE.ENVIADA);
		q.setParameter("cnpj", this.cnpj);
		q.setParameter("tpAmb", tpAmb);
		
		List<EstadoNFe> notas = null;
		try {
			notas = q.getResultList();
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		for (EstadoNFe estadoNFe : notas) {
			System.out.println("nfe: "+estadoNFe.getId());
			this.daoNota.refresh(estadoNFe);
			this.consultor.consularNota(estadoNFe.getId(), tpAmb, false, idUsuario);
			// Refreshed again after the consult so that any state the consult stored is seen by
			// the checks below.
			this.daoNota.refresh(estadoNFe);
			// Only notes in CONTINGENCIA mode are acted on: AUTORIZADA ones are cancelled and
			// REJEITADA ones inutilized. A failure in either is printed and the next note is
			// processed.
			if(estadoNFe.getEstado() == EstadoNFe.ESTADO_NFE.AUTORIZADA && estadoNFe.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA) {
				System.out.println("Cancelando Nota: "+estadoNFe.getId());
				try {
					this.cancInun.cancelarNota(estadoNFe.getId(), tpAmb, "SAIDA DO MODO DE CONTIGENCIA", true, idUsuario);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(estadoNFe.getEstado() == EstadoNFe.ESTADO_NFE.REJEITADA && estadoNFe.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA) {
				System.out.println("Inutilizar: "+estadoNFe.getId());
				try {
					this.cancInun.inutulizarNota(estadoNFe.getId(), tpAmb, "SAIDA DO MODO DE CONTIGENCIA", true, idUsuario);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		
	}
	
	/**
	 * Same signature-stripping logic as in ContingenciaDPEC: the first Signature element is
	 * removed, or the text is returned unchanged when a tag is missing.
	 */
	private String tirarAssinatura(String nota) {
		int i1 = nota.indexOf("<Signature");
		int i2 = nota.indexOf("</Signature>");
		if( (i1 >= 0) && (i2 >= 0)  ) {
			String assinatura = nota.substring(i1, i2 + "</Signature>".length());
			return nota.replace(assinatura, "");
		}
		return nota;
	}
	
	synchronized private void retransmitirNotas(String tpAmb, String idUsuario) {
		this.daoNota.clear();
		System.gc();
		// GERADA and TENTANDO_ENVIO notes match only in CONTINGENCIA mode, but IMPRESSA_CONT notes
		// match in any mode.
		Query q = this.daoNota.criarQuery("select e from EstadoNFe as e where " +
				"((e.estado = :estado1 and e.modoOperacao = :op) OR (e.estado = :estado2 and e.modoOperacao = :op) OR (e.estado = :estado3)) " +
				"and e.cnpj = :cnpj and e.ambiente = :tpAmb");
		
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.GERADA);
		q.setParameter("estado2", EstadoNFe.ESTADO_NFE.TENTANDO_ENVIO);
		q.setParameter("op", PropriedadesSistema.MODO_OP.CONTINGENCIA);
		q.setParameter("estado3", EstadoNFe.ESTADO_NFE.IMPRESSA_CONT);
		q.setParameter("cnpj", this.cnpj);
		q.setParameter("tpAmb", tpAmb);
		
		List<EstadoNFe> notas = null;
		try {
			notas = q.getResultList();
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		for (EstadoNFe estadoNFe : notas) {
			try{
				this.daoNota.refresh(estadoNFe);
				String notaXML = estadoNFe.getXmlString();
				// Notes without XML are skipped so that tirarAssinatura is never given null.
				if(notaXML == null){
					System.out.println("Nota sem XML: "+estadoNFe.getId());
					continue;
				}
				try {
					notaXML = tirarAssinatura(notaXML);
					GerenciadorProxy.getGerenciador().enviarNota(estadoNFe.getCnpj(), 
							estadoNFe.getCnpjDestino(), estadoNFe.getId(), tpAmb, notaXML, estadoNFe.getDataActualizada(), idUsuario);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Inutilizes every CANCELADA_CONTINGENCIA note of this company and environment with a fixed
	 * reason text; a failure per note is printed and skipped.
	 */
	synchronized public void inutilizarContingencia(String tpAmb, String idUsuario) {
		this.daoNota.clear();
		System.gc();
		Query q = this.daoNota.criarQuery("select e from EstadoNFe as e where " +
				"e.estado = :estado1 and e.cnpj = :cnpj and e.ambiente = :tpAmb");
		
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.CANCELADA_CONTINGENCIA);
		q.setParameter("cnpj", this.cnpj);
		q.setParameter("tpAmb", tpAmb);
		
		List<EstadoNFe> notas = null;
		try {
			notas = q.getResultList();
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		for (EstadoNFe nota : notas) {
			try{
				this.cancInun.inutulizarNota(nota.getId(), tpAmb, "CANCELADA EM CONTINGENCIA", true, idUsuario);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	synchronized public void cancelarContingencia(String tpAmb, String idUsuario) {
		this.daoNota.clear();
		System.gc();
		Query q = this.daoNota.criarQuery("select e from EstadoNFe as e where " +
				"e.estado = :estado1 and e.cnpj = :cnpj and e.ambiente = :tpAmb");
		
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA);
		q.setParameter("cnpj", this.cnpj);
		q.setParameter("tpAmb", tpAmb);
		
		List<EstadoNFe> notas = null;
		try {
			notas = q.getResultList();
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The state is first set to AUTORIZADA through the cache, and then the cancellation is
		// sent using the note's stored motivoErro as its reason. If the cache call throws, no
		// cancellation is attempted for that note.
		for (EstadoNFe nota : notas) {
			try{
				CacheNotas.obterInstancia().ajustarEstado(nota.getId(), tpAmb, EstadoNFe.ESTADO_NFE.AUTORIZADA, true, idUsuario);;
				this.cancInun.cancelarNota(nota.getId(), tpAmb, nota.getMotivoErro(), false, idUsuario);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The first step is wrapped here because it is the only one declaring Exception; the other
	 * three catch internally. So all four always run, in this order, even when one of them fails.
	 */
	@Override
	public void salirDeContingencia(String tpAmb, String idUsuario) {
		System.out.println("Checando estado com servicos & Cancelando e Inutilizando notas");
		try {
			checarEstadoNotasComServico(tpAmb, idUsuario);
		}catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Retransmissao de notas");
		retransmitirNotas(tpAmb, idUsuario);
		inutilizarContingencia(tpAmb, idUsuario);
		cancelarContingencia(tpAmb, idUsuario);
	}

    /**
     * Loads database settings from ConfiguracaoSys into PropriedadesSistema before the handler and
     * its DAOs are created, then runs only the entry adjustment. The null consultor is never used
     * on that path.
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
            t.ajustarNotasEnviadas(ConfiguracaoSys.getTipoAmbiente());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
