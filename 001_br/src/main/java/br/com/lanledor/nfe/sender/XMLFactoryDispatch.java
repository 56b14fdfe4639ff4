/*
 * Builds SOAP request bodies and cuts response elements out of XML strings. It uses static tables
 * that must be set before use: operation name and namespace keyed by URL, and response tag keyed
 * by service id.
 */
package br.com.lanledor.nfe.sender;

import java.util.Hashtable;

public class XMLFactoryDispatch {
	private static Hashtable<String, String> nomeOperacao;
	private static Hashtable<String, String> nameSpace;
	private static Hashtable<String, String> tagResposta;

	/**
	 * Wraps the header in nfeCabecMsg and the data in nfeDadosMsg, inside an element named after
	 * the operation in its namespace. Values are inserted as they are, so they must already be
	 * XML.
	 */
	public static String criarRequest(String url, String cabecalho, String xml) {
		String nomeOp = nomeOperacao.get(url);
		String namespace = nameSpace.get(url);
		String inicio = "<"+nomeOp + " xmlns=\""+namespace+"\">";
		String req = inicio+"<nfeCabecMsg>" + cabecalho + "</nfeCabecMsg>"
				+ "<nfeDadosMsg>" + xml + "</nfeDadosMsg>" + "</"+nomeOp + ">";
		return req;
	}
	
	public static String obterResponse(String idServico, String xml) {
		String tag = tagResposta.get(idServico);
		// Slices from the first "<T" to the end of the first "</T>", where +3 covers the "</" and
		// ">". For example, with xml "<a><r>x</r></a>" and tag "r", the start is 3 and the end is
		// 7+1+3=11, giving "<r>x</r>". A missing opening tag makes indexOf return -1 and substring
		// throw.
		return xml.substring(xml.indexOf("<" + tag), xml.indexOf("</" + tag)+tag.length()+3);
	}

	
	public static void setNomeOperacao(Hashtable<String, String> nomeOperacao) {
		XMLFactoryDispatch.nomeOperacao = nomeOperacao;
	}

	public static void setNameSpace(Hashtable<String, String> nameSpace) {
		XMLFactoryDispatch.nameSpace = nameSpace;
	}
	
	public static void setTagResposta(Hashtable<String, String> tagResposta) {
		XMLFactoryDispatch.tagResposta = tagResposta;
	}

	


}
