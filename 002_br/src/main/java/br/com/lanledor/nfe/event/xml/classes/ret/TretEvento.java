/*
 * Wraps the infEvento result of one answered event. Callers reach its four values through
 * getInfEvento, which gives null when the element was absent from the reply.
 */
package br.com.lanledor.nfe.event.xml.classes.ret;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** retEvento inside retEnvEvento; only read. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TretEvento", propOrder = { "infEvento" })
public class TretEvento {

	protected TretEvento.InfEvento infEvento;

	public TretEvento.InfEvento getInfEvento() {
		return infEvento;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "cStat", "xMotivo", "dhRegEvento", "nProt" })
	public static class InfEvento {

		// All four values stay raw text: dhRegEvento is not parsed as a date, and a missing
		// element leaves its field null.
		protected String cStat, xMotivo, dhRegEvento, nProt;

		public String getCStat() {
			return cStat;
		}

		public String getXMotivo() {
			return xMotivo;
		}

		public String getDhRegEvento() {
			return dhRegEvento;
		}

		public String getNProt() {
			return nProt;
		}
	}
}
