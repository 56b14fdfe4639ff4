/*
 * Binds a list of Entrada elements under an ufs attribute, grouping schema names and versions by
 * that attribute.
 */
package br.com.lanledor.nfe.util.xml.sender.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listaVersoes", propOrder = { "elementos" })
public class ListaVersoes {

	protected List<Entrada> elementos;
	// As an array attribute it is read as a whitespace-separated list. An absent attribute leaves
	// it null, unlike elementos, which the getter replaces with an empty list.
	@XmlAttribute
	protected String[] ufs;

	public List<Entrada> getElementos() {
		if (elementos == null) {
			elementos = new ArrayList<Entrada>();
		}
		return this.elementos;
	}

	public String[] getUfs() {
		return ufs;
	}

	public void setUfs(String[] ufs) {
		this.ufs = ufs;
	}

}
