package br.com.lanledor.nfe.event.xml.classes;

import javax.xml.bind.annotation.XmlType;

/**
 * Named only by the ObjectFactory; the code reads this document through the .ret package.
 * InfEvento is anonymous so it does not clash with TEvento.InfEvento.
 */
public class TretEvento {

	@XmlType(name = "")
	public static class InfEvento {
	}
}
