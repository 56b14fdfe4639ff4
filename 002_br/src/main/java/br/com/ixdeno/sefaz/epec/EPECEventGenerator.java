/*
 * Builds, signs and sends an EPEC event for one note, then applies the reply to the note cache.
 * adicionarEvento calls montarEvento to write envEvento from the note's XML, has the proxy sign
 * and send it, and reads cStat from the reply with the DOM helpers. On success it also saves the
 * signed event together with the reply and prints the DANFE. The parse, filho, texto and tag
 * helpers serve both building and reading.
 */
package br.com.ixdeno.sefaz.epec;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.event.EventXMLCreator;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.CodigoNFeManager;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.IDSetManager;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;

import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Evento EPEC (tpEvento 110140): o resumo da NF-e (emitente, destinatario e valores) e registrado
 * no Ambiente Nacional (cOrgao 91) enquanto a SEFAZ de origem esta fora. A nota fica EPEC_AUTORIZADO
 * ou EPEC_REJEITADO; ao sair da contingencia a EstrategiaEPECImpl a envia normalmente.
 */
public class EPECEventGenerator {

	public static final String TP_EVENTO = "110140";
	public static final String ORGAO_AN = "91";
	private static final String NS = "http://www.portalfiscal.inf.br/nfe";

	/**
	 * Created on the first successful event and reused by later calls on the same instance.
	 */
	private ImprimirDANFEImpl imprimir;

	/** Monta, assina e envia o EPEC da nota; atualiza a nota e devolve "cStat|xMotivo". */
	public String adicionarEvento(String idNota, String tpAmb, String xmlNota, Hashtable<String, String> props,
			String idUsuario) throws Exception {
		String cnpj = new GerenciadorChavesNota(idNota).getCnpj();
		// Signing has to follow montarEvento, because any change to the text after signing would
		// invalidate the signature.
		String xml = montarEvento(xmlNota, tpAmb, IDSetManager.getNexIdSet().toString());
		xml = GerenciadorProxy.getGerenciador().assinar(cnpj, xml, "infEvento");
		String ret = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RECEPCAO_EVENTO, cnpj, "", xml,
				ORGAO_AN, idUsuario);
		// A null reply throws before the cache is touched, so the note keeps its previous state.
		if (ret == null)
			throw new RemoteException("Evento EPEC sem retorno da sefaz: " + idNota);

		// O resultado do evento vem em retEvento/infEvento; sem ele, vale o status do lote.
		Document d = parse(ret);
		Node r = d.getElementsByTagNameNS("*", "retEvento").item(0);
		// Takes infEvento under the first retEvento and otherwise falls back to the retEnvEvento
		// root; if neither exists, inf is null and texto turns cStat and xMotivo into null.
		Element inf = r != null ? filho((Element) r, "infEvento")
				: (Element) d.getElementsByTagNameNS("*", "retEnvEvento").item(0);
		String cStat = texto(inf, "cStat"), xMotivo = texto(inf, "xMotivo");

		CacheNotas cache = CacheNotas.obterInstancia();
		// The mode is set to EPEC contingency whatever the outcome, before the status is examined.
		cache.ajustarModoOp(idNota, tpAmb, MODO_OP.CONTINGENCIA_EPEC);
		// Only an all-digit cStat is recorded, so a missing or non-numeric status skips parseInt
		// and Long.valueOf instead of throwing.
		if (cStat != null && cStat.matches("\\d+")) {
			CodigoNFeManager.insereCodigo(Integer.parseInt(cStat), xMotivo);
			cache.ajustarEstadoNota(idNota, tpAmb, Long.valueOf(cStat), idUsuario);
		}
		// Only 135 and 136 count as registered; any other value, null included, takes the
		// rejection branch, e.g. cStat 573 stores xMotivo and sets EPEC_REJEITADO.
		if ("135".equals(cStat) || "136".equals(cStat)) {
			cache.ajustarProtocolo(idNota, tpAmb, texto(inf, "nProt") + "|" + texto(inf, "dhRegEvento"));
			cache.ajustarEstado(idNota, tpAmb, ESTADO_NFE.EPEC_AUTORIZADO, true, idUsuario);
			// Runs before printing; a failure to save is only logged, and printing still happens.
			salvarProcEvento(idNota, tpAmb, xml, ret);
			if (imprimir == null)
				imprimir = new ImprimirDANFEImpl();
			imprimir.imprimirNota(idNota, tpAmb, "IMPRIMIR/PDF", false, null, idUsuario);
		} else {
			cache.ajustarMensagem(idNota, tpAmb, xMotivo);
			cache.ajustarEstado(idNota, tpAmb, ESTADO_NFE.EPEC_REJEITADO, true, idUsuario);
		}
		// Null parts appear as the text null, e.g. when inf is null the result is null|null.
		return cStat + "|" + xMotivo;
	}

	/** envEvento (nao assinado) com o EPEC da nota; tpAmb nulo usa o da propria nota. */
	public String montarEvento(String xmlNota, String tpAmb, String idLote) throws Exception {
		// Uses the first infNFe in any namespace; because filho accepts a null parent, a missing
		// ide, emit, dest or total only drops the tags built from it.
		Element inf = (Element) parse(xmlNota).getElementsByTagNameNS("*", "infNFe").item(0);
		Element ide = filho(inf, "ide"), emit = filho(inf, "emit"), dest = filho(inf, "dest");
		Element tot = filho(filho(inf, "total"), "ICMSTot");
		String chave = inf.getAttribute("Id").replace("NFe", "");
		if (tpAmb == null || tpAmb.isEmpty())
			tpAmb = texto(ide, "tpAmb");

		// Tags follow the event layout's order, and tag drops empty values, so only whichever of
		// CNPJ and CPF is present gets written. The Id is ID, 110140, the key and 01 for sequence
		// 1, which gives 2 + 6 + 44 + 2 = 54 characters for a 44-digit key.
		return "<envEvento xmlns=\"" + NS + "\" versao=\"1.00\">" + tag("idLote", idLote)
				+ "<evento versao=\"1.00\"><infEvento Id=\"ID" + TP_EVENTO + chave + "01\">"
				+ tag("cOrgao", ORGAO_AN) + tag("tpAmb", tpAmb) + tag("CNPJ", texto(emit, "CNPJ"))
				+ tag("CPF", texto(emit, "CPF")) + tag("chNFe", chave)
				+ tag("dhEvento", OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")))
				+ tag("tpEvento", TP_EVENTO) + tag("nSeqEvento", "1") + tag("verEvento", "1.00")
				+ "<detEvento versao=\"1.00\">" + tag("descEvento", "EPEC") + tag("cOrgaoAutor", texto(ide, "cUF"))
				+ tag("tpAutor", "1") + tag("verAplic", texto(ide, "verProc")) + tag("dhEmi", texto(ide, "dhEmi"))
				+ tag("tpNF", texto(ide, "tpNF")) + tag("IE", texto(emit, "IE"))
				+ "<dest>" + tag("UF", texto(filho(dest, "enderDest"), "UF")) + tag("CNPJ", texto(dest, "CNPJ"))
				+ tag("CPF", texto(dest, "CPF")) + tag("idEstrangeiro", texto(dest, "idEstrangeiro"))
				+ tag("IE", texto(dest, "IE")) + tag("vNF", texto(tot, "vNF")) + tag("vICMS", texto(tot, "vICMS"))
				+ tag("vST", texto(tot, "vST")) + "</dest></detEvento></infEvento></evento></envEvento>";
	}

	/** Grava procEventoNFe (evento assinado + retorno) na pasta EPEC da nota. */
	private void salvarProcEvento(String idNota, String tpAmb, String xml, String ret) {
		String chave = idNota.replace("NFe", "");
		try (FileWriter fw = new FileWriter(PathFileFinder.getINSTANCE().findXMLEPECPath(idNota, tpAmb, new Date())
				+ "/EPEC" + chave + ".xml")) {
			fw.write("<procEventoNFe xmlns=\"" + NS + "\" versao=\"1.00\">" + EventXMLCreator.extrair(xml, "evento")
					+ EventXMLCreator.extrair(ret, "retEvento") + "</procEventoNFe>");
		} catch (Exception e) {
			// The exception is printed and swallowed, so a save failure never changes the event
			// outcome.
			e.printStackTrace();
		}
	}

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because filho matches getLocalName, which is null after a
		// non-aware parse, and callers search with getElementsByTagNameNS.
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static Element filho(Element pai, String nome) {
		// Searches direct children only and returns the first element with that local name in any
		// namespace; a null parent returns null.
		for (Node n = pai == null ? null : pai.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && nome.equals(n.getLocalName()))
				return (Element) n;
		return null;
	}

	private static String texto(Element pai, String nome) {
		Element e = filho(pai, nome);
		return e == null ? null : e.getTextContent().trim();
	}

	private static String tag(String nome, String valor) {
		if (valor == null || valor.isEmpty())
			return "";
		// Escapes & first so that the &lt; and &gt; produced next are not escaped again: A&B<C
		// becomes A&amp;B&lt;C.
		return "<" + nome + ">" + valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + nome + ">";
	}
}
