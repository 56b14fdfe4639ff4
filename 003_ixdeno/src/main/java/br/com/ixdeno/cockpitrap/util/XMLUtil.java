package br.com.ixdeno.cockpitrap.util;

import br.com.lanledor.nfe.cockpitserver.CockpitPartch;

/**
 * Utilitarios de texto XML usados pelas telas do cockpit.
 */
public class XMLUtil {

	/**
	 * Tira quebras de linha, tabulacoes e espacos entre as tags, para o XML caber numa linha. Null
	 * volta null.
	 */
	public static String LimpaXML(String xml) {
		if (xml == null)
			return null;
		String s = xml.replace("\uFEFF", "").replaceAll("[\\r\\n\\t]", "");
		return s.replaceAll(">\\s+<", "><").trim();
	}

	/**
	 * Valor do primeiro elemento com a tag dada; "" quando nao existe ou o XML e nulo.
	 */
	public static String getValueByTag(String xml, String tag) {
		String value = CockpitPartch.getValueByTag(xml, tag);
		return value == null ? "" : value;
	}
}
