/*
 * Switches a company's pending notes into DPEC contingency and later resends the ones already sent
 * under DPEC. entrarEmContingencia takes notes in normal mode that are GERADA, TENTANDO_ENVIO or
 * TEMPO_PROCESSAMENTO_LIMITE, sets them back to GERADA and marks them CONTINGENCIA_DPEC.
 * salirDeContingencia picks the DPEC_ENVIADO notes in that mode, strips their signature block and
 * hands their XML to the remote manager for sending. Both methods filter by the CNPJ given at
 * construction and the tpAmb argument.
 */
package br.com.lanledor.nfe.mensageiro.contingencia;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.rmi.RemoteException;
import java.util.List;

import javax.persistence.Query;

public class ContingenciaDPEC implements EstrategiaContingencia {

	/**
	 * Fixed at construction; every query in this class filters on it, so one instance only ever
	 * touches one company's notes.
	 */
	private String cnpj;
	private DAOGenerico<EstadoNFe> daoNota;
	
	public ContingenciaDPEC(String cnpj) {
		this.daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		this.cnpj = cnpj;
		
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void entrarEmContingencia(String tpAmb) {
		// Only NORMAL-mode notes match, so notes already moved to DPEC are not selected again on a
		// repeated call.
		Query q = this.daoNota.criarQuery("select e from EstadoNFe as e where " +
				"(e.estado = :estado1 or e.estado = :estado2 or e.estado = :estado3) and e.cnpj = :cnpj " +
				"and e.modoOperacao = :op and e.ambiente = :tpAmb");
		
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.GERADA);
		q.setParameter("estado2", EstadoNFe.ESTADO_NFE.TENTANDO_ENVIO);
		q.setParameter("estado3", EstadoNFe.ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE);
		q.setParameter("cnpj", this.cnpj);
		q.setParameter("op", PropriedadesSistema.MODO_OP.NORMAL);
		q.setParameter("tpAmb", tpAmb);
		
		List<EstadoNFe> notas = null;
		// If the query fails, the stack trace is printed and the method returns without changing
		// any note.
		try {
			notas = q.getResultList();
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		for (EstadoNFe estadoNFe : notas) {
			// Reloads the entity from the database before the two fields are overwritten and
			// merged back with unir.
			this.daoNota.refresh(estadoNFe);
			estadoNFe.setEstado(EstadoNFe.ESTADO_NFE.GERADA);
			estadoNFe.setModoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
			this.daoNota.unir(estadoNFe);
		}

	}
	
	/**
	 * Cuts from the first "<Signature" to the end of the first "</Signature>". For "<a><Signature
	 * x>s</Signature></a>" it returns "<a></a>". String.replace removes every occurrence of that
	 * exact span, and the input comes back unchanged if either tag is absent.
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

	@SuppressWarnings("unchecked")
	@Override
	public void salirDeContingencia(String tpAmb, String idUsuario) {
		Query q = this.daoNota.criarQuery("select e from EstadoNFe as e where " +
				"(e.estado = :estado1 and e.modoOperacao = :op) " +
				"and e.cnpj = :cnpj and e.ambiente = :tpAmb");
		
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.DPEC_ENVIADO);
		q.setParameter("op", PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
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
			this.daoNota.refresh(estadoNFe);
			String notaXML = estadoNFe.getXmlString();
			notaXML = tirarAssinatura(notaXML);
			// A RemoteException is only printed, and the loop goes on to the next note; no note
			// state is changed here.
			try {
				GerenciadorProxy.getGerenciador().enviarNota(estadoNFe.getCnpj(), 
						estadoNFe.getCnpjDestino(), estadoNFe.getId(), tpAmb, notaXML, estadoNFe.getDataActualizada(), idUsuario);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		

	}

}
