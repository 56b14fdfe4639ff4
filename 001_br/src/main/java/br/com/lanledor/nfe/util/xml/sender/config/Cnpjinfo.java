/*
 * Binds two child elements, cnpj then nomeFantasia, in that XML order, with JAXB reading the
 * fields directly.
 */
package br.com.lanledor.nfe.util.xml.sender.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cnpjinfo", propOrder = { "cnpj", "nomeFantasia" })
public class Cnpjinfo {

	// required only marks the element as mandatory in the schema. Unmarshalling without a schema
	// leaves the field null when the element is absent.
	@XmlElement(required = true)
	protected String cnpj;
	@XmlElement(required = true)
	protected String nomeFantasia;

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String value) {
		this.cnpj = value;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String value) {
		this.nomeFantasia = value;
	}

}
