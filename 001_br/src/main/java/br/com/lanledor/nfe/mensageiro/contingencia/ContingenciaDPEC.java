/*
 * Handles DPEC contingency for one cnpj. Entering moves this cnpj's unfinished NORMAL-mode notes
 * back to GERADA and flags them CONTINGENCIA_DPEC. Leaving takes the DPEC_ENVIADO notes, strips
 * the signature block from each stored XML, and resends them through GerenciadorProxy.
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
	
	private String cnpj;
	private DAOGenerico<EstadoNFe> daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
	
	public ContingenciaDPEC(String cnpj){
		this.cnpj = cnpj;
	}

	@Override
	public void entrarEmContingencia() {
		// Matches notes in GERADA, TENTANDO_ENVIO or TEMPO_PROCESSAMENTO_LIMITE. Only NORMAL-mode
		// notes of this cnpj are selected, so notes already in a contingency mode are left alone.
		Query q = daoNota.criarQuery("select e from EstadoNFe as e where " +
				"(e.estado = :estado1 or e.estado = :estado2 or e.estado = :estado3) and e.cnpj = :cnpj and e.modoOperacao = :op");
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.GERADA);
		q.setParameter("estado2", EstadoNFe.ESTADO_NFE.TENTANDO_ENVIO);
		q.setParameter("estado3", EstadoNFe.ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE);
		q.setParameter("cnpj", cnpj);
		q.setParameter("op", PropriedadesSistema.MODO_OP.NORMAL);
				
		List<EstadoNFe> notas = null;
		try{
			notas = (List<EstadoNFe>) q.getResultList();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}		
		
		for(EstadoNFe estadoNFe : notas){
			// Refreshed first so the merge carries the current database values of every field not
			// set here.
			daoNota.refresh(estadoNFe);
			estadoNFe.setEstado(EstadoNFe.ESTADO_NFE.GERADA);			
			estadoNFe.setModoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
			daoNota.unir(estadoNFe);
		}		
	}
	
	// Remove o bloco <Signature>...</Signature> do XML da nota, se houver
	private String tirarAssinatura(String nota){
		// Removes the first start tag through the first end tag. For example, "a<Signature
		// x>s</Signature>b" becomes "ab". With either tag absent, the XML is returned unchanged.
		int inicio = nota.indexOf("<Signature");
		int fim    = nota.indexOf("</Signature>");		
		if(inicio>=0 && fim>=0){
			String assinatura = nota.substring(inicio, fim+"</Signature>".length());
			return nota.replace(assinatura, "");
		}
		return nota;
	}

	@Override
	public void salirDeContingencia() {
		Query q = daoNota.criarQuery("select e from EstadoNFe as e where " +
						"(e.estado = :estado1 and e.modoOperacao = :op) and e.cnpj = :cnpj");
		q.setParameter("estado1", EstadoNFe.ESTADO_NFE.DPEC_ENVIADO);
		q.setParameter("op", PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
		q.setParameter("cnpj", cnpj);			
		
		List<EstadoNFe> notas = null;
		try{
			notas =(List<EstadoNFe>) q.getResultList();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}  
		
		for(EstadoNFe estadoNFe : notas){
			daoNota.refresh(estadoNFe);
			String notaXML = estadoNFe.getXmlString();
			notaXML = tirarAssinatura(notaXML);
			try {
				// A RemoteException is printed and the loop moves on. No note state is changed
				// here, whether the send succeeds or fails.
				GerenciadorProxy.getGerenciador().enviarNota(estadoNFe.getCnpj(),estadoNFe.getCnpjDestino(),estadoNFe.getId(),notaXML,estadoNFe.getDataActualizada());
			} catch (RemoteException e) {
				e.printStackTrace();
			}			
		}
		
	}

}
