/*
 * The root XML element: a lazily created list of NFeServico groups, each holding service
 * configurations.
 */
package br.com.lanledor.nfe.util.xml.sender;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nFeServicos", propOrder = { "nFeServico" })
@XmlRootElement
public class NFeServicos {

	protected List<NFeServico> nFeServico;

	// Never returns null, and callers add groups to the returned list itself.
	public List<NFeServico> getNFeServico() {
		if (nFeServico == null) {
			nFeServico = new ArrayList<NFeServico>();
		}
		return this.nFeServico;
	}

}
