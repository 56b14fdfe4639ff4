package br.com.lanledor.nfe.event;

import br.com.lanledor.nfe.persistence.EventoInfo;

/**
 * Builds the procEventoNFe document of an event: the signed evento taken from the request that
 * was sent (xmlString) and the retEvento taken from the authority's answer (protocoloXML).
 */
public class EventXMLCreator {

	private EventoInfo info;

	public EventXMLCreator(EventoInfo info) {
		this.info = info;
	}

	public String extractXML() {
		String evento = extrair(info.getXmlString(), "evento");
		String retEvento = extrair(info.getProtocoloXML(), "retEvento");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<procEventoNFe versao=\"1.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">"
				+ evento + retEvento + "</procEventoNFe>";
	}

	/**
	 * Returns the first element with the given name, from its start tag through its end tag, or an
	 * empty string when the text does not hold it.
	 */
	public static String extrair(String xml, String tag) {
		if (xml == null)
			return "";
		int ini = xml.indexOf("<" + tag + " ");
		if (ini == -1)
			ini = xml.indexOf("<" + tag + ">");
		String fim = "</" + tag + ">";
		int pos = xml.indexOf(fim, ini);
		if (ini == -1 || pos == -1)
			return "";
		return xml.substring(ini, pos + fim.length());
	}
}
