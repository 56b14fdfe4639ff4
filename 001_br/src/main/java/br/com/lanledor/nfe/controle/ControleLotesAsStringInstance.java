/*
 * Fixes the mode to NORMAL and replaces the code-to-state mapping with one that only updates and
 * flushes the notes cache. The 217, 101 and authorized codes return early, and no files are saved
 * or DANFEs printed. It also adds two UF-based status queries that send no CNPJ and leave the
 * cache untouched. One returns just the status code and the other returns the raw reply.
 */
package br.com.lanledor.nfe.controle;

import br.com.lanledor.nfe.classes.consulta.TConsSitNFe;
import br.com.lanledor.nfe.classes.consulta.TRetConsSitNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import javax.xml.bind.JAXBElement;

public class ControleLotesAsStringInstance extends ControleLotesAsString  {

	public ControleLotesAsStringInstance(String CNPJ, String UF) {
		super(CNPJ, UF, MODO_OP.NORMAL);
	}

	/**
	 * All synchronized methods of an instance share its monitor, so a running status query blocks
	 * code processing on the same object.
	 */
	protected synchronized void processarCodigoConsulta(int codigo,
			String idNota, String numeroProtocolo, String xmlProtocolo) {

		if (!idNota.startsWith("NFe")) {
			idNota = "NFe" + idNota;
		}

		try {

			System.out.println("Codigo--->"+codigo+" id: "+idNota);
			cacheNotas.ajustarEstadoNota(idNota, new Long(codigo));

			// Tested before the 201–299 range, so 217 never counts as rejected.
			if (codigo == 217) {
				cacheNotas.ajustarEstado(idNota, ESTADO_NFE.GERADA);
				return;
			}

			if (codigo == 101) {

				cacheNotas.ajustarCancelada(idNota, numeroProtocolo, null);
				return;
			}

			// Unlike the parent, an authorized note is not saved to a file and no DANFE is
			// printed.
			if (codigo == PropriedadesSistema.NOTA_AUTORIZADA.getId()) {

				cacheNotas.ajustarAutorizada(idNota, xmlProtocolo,
						numeroProtocolo);
				
				System.out.println("Controle instance ajustando autorizada"+ idNota);
				
				cacheNotas.flushcache();
				return;
			}

			if ((201 <= codigo && codigo <= 299)
					|| (401 <= codigo && codigo <= 407)) {
				cacheNotas.ajustarEstado(idNota, ESTADO_NFE.REJEITADA);
			} else if (301 <= codigo && codigo <= 302) {
				cacheNotas.ajustarEstado(idNota, ESTADO_NFE.USO_DENEGADO);
			} else if (101 == codigo) {
				cacheNotas.ajustarEstado(idNota, ESTADO_NFE.CANCELADA);
			} else {
				cacheNotas.ajustarEstado(idNota, ESTADO_NFE.ERRO);
			}
			
			// Reached only by the range-based and ERRO states. The 217 and 101 branches return
			// before this point without flushing.
			cacheNotas.flushcache();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Apenas consulta o status da nota; nao retira do cache nem atualiza o
	 * estado da nota. A atualizacao de status e feita por consularNota(String).
	 * 
	 * @param id
	 *            chave da nota
	 * @return o codigo de status retornado, ou null em caso de erro
	 */
	public synchronized String consultarNotaInstance(String id) {

		id = id.replace("NFe", "");

		try {
			String consulta = XMLFactory.criarConsultaNotaUF(id, UF);

			String cabecalho = XMLFactory.montarCabecalhoUF(TConsSitNFe.class,
					UF);
			
			System.out.println("Consulta nota:"+consulta);
			
			// The CNPJ argument is null, so the request is routed by UF alone.
			String resultado = GerenciadorProxy.enviarMensagemXML(
					PropriedadesSistema.ID_SERVICO_CONSULTA, null, cabecalho,
					consulta, UF);
			
			JAXBElement<TRetConsSitNFe> protocolo = ((JAXBElement<TRetConsSitNFe>) xmlsConsulta
					.toObject(resultado));
			// Reads infProt straight from the reply root and returns it as text, so 100 becomes
			// "100". Any exception yields null.
			int codigo = Integer
					.parseInt(protocolo.getValue().getInfProt().getCStat());
			return codigo+"";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sends the same request as consultarNotaInstance but returns the reply unparsed, or null on
	 * failure.
	 */
	public synchronized String consultarNotaInstanceXml(String id) {

		id = id.replace("NFe", "");

		try {
			String consulta = XMLFactory.criarConsultaNotaUF(id, UF);

			String cabecalho = XMLFactory.montarCabecalhoUF(TConsSitNFe.class,
					UF);
			
			System.out.println("Consulta nota:"+consulta);
			
			String resultado = GerenciadorProxy.enviarMensagemXML(
					PropriedadesSistema.ID_SERVICO_CONSULTA, null, cabecalho,
					consulta, UF);
			
			return resultado;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	

}
