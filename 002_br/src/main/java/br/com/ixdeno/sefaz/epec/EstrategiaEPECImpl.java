package br.com.ixdeno.sefaz.epec;

import br.com.lanledor.nfe.mensageiro.contingencia.EstrategiaContingencia;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.Query;

/**
 * Contingencia EPEC de um CNPJ, como a ContingenciaDPEC: na entrada as notas pendentes passam ao
 * modo EPEC; na saida as notas que passaram pelo EPEC (registradas ou rejeitadas no Ambiente
 * Nacional) sao enviadas a SEFAZ de origem.
 */
public class EstrategiaEPECImpl implements EstrategiaContingencia {

	private String cnpj;
	private DAOGenerico<EstadoNFe> daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);

	public EstrategiaEPECImpl(String cnpj) {
		this.cnpj = cnpj;
	}

	@Override
	public void entrarEmContingencia(String tpAmb) {
		for (EstadoNFe nota : notas(tpAmb, MODO_OP.NORMAL, ESTADO_NFE.GERADA, ESTADO_NFE.TENTANDO_ENVIO,
				ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE)) {
			daoNota.refresh(nota);
			nota.setEstado(ESTADO_NFE.GERADA);
			nota.setModoOperacao(MODO_OP.CONTINGENCIA_EPEC);
			daoNota.unir(nota);
		}
	}

	@Override
	public void salirDeContingencia(String tpAmb, String idUsuario) {
		for (EstadoNFe nota : notas(tpAmb, MODO_OP.CONTINGENCIA_EPEC, ESTADO_NFE.EPEC_AUTORIZADO,
				ESTADO_NFE.EPEC_REJEITADO)) {
			daoNota.refresh(nota);
			// A nota e assinada de novo no envio; uma falha deixa so esta para a proxima saida.
			try {
				GerenciadorProxy.getGerenciador().enviarNota(nota.getCnpj(), nota.getCnpjDestino(), nota.getId(),
						tpAmb, tirarAssinatura(nota.getXmlString()), nota.getDataActualizada(), idUsuario);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private List<EstadoNFe> notas(String tpAmb, MODO_OP modo, ESTADO_NFE... estados) {
		Query q = daoNota.criarQuery("select e from EstadoNFe as e where e.estado in :estados and e.cnpj = :cnpj "
				+ "and e.modoOperacao = :op and e.ambiente = :tpAmb");
		q.setParameter("estados", Arrays.asList(estados));
		q.setParameter("cnpj", cnpj);
		q.setParameter("op", modo);
		q.setParameter("tpAmb", tpAmb);
		try {
			return q.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
	}

	private static String tirarAssinatura(String nota) {
		int i1 = nota.indexOf("<Signature"), i2 = nota.indexOf("</Signature>");
		return i1 < 0 || i2 < 0 ? nota : nota.substring(0, i1) + nota.substring(i2 + "</Signature>".length());
	}
}
