/*
 * Groups a list of ConfiguracaoServico entries under two multi-valued attributes, uf and tipo, and
 * NFeServicos holds a list of these groups.
 */
package br.com.lanledor.nfe.util.xml.sender;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "nFeServico", propOrder = { "servico" })
public class NFeServico {

	protected List<ConfiguracaoServico> servico;
	// JAXB binds an array attribute as a whitespace-separated list, so uf="A B" unmarshals to a
	// two-element array. An absent attribute leaves the field null.
	@XmlAttribute
	protected String[] uf;
	@XmlAttribute
	protected String[] tipo;

	// Creates the list on first call and returns the live list, so callers add entries through it,
	// since there is no setter.
	public List<ConfiguracaoServico> getServico() {
		if (servico == null) {
			servico = new ArrayList<ConfiguracaoServico>();
		}
		return this.servico;
	}

	public String[] getUf() {
		return uf;
	}

	public void setUf(String[] value) {
		this.uf = value;
	}

	public String[] getTipo() {
		return tipo;
	}

	public void setTipo(String[] value) {
		this.tipo = value;
	}

}
