/*
 * Holds the top-level status of an event reply plus one TretEvento per answered event. JAXB fills
 * it directly through the fields.
 */
package br.com.lanledor.nfe.event.xml.classes.ret;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** retEnvEvento; only read, so only the elements the code uses are bound. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnvEvento", propOrder = { "cStat", "xMotivo", "retEvento" })
public class TRetEnvEvento {

	protected String cStat;
	protected String xMotivo;
	protected List<TretEvento> retEvento;

	public String getCStat() {
		return cStat;
	}

	public String getXMotivo() {
		return xMotivo;
	}

	// Never returns null: a missing list is replaced by an empty one. The live list is returned,
	// so a caller adding to it changes this object.
	public List<TretEvento> getRetEvento() {
		if (retEvento == null) {
			retEvento = new ArrayList<TretEvento>();
		}
		return this.retEvento;
	}
}
