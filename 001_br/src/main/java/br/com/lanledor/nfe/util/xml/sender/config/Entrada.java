/*
 * Binds one pair of elements, nomeEsquema then versaoEsquema, as plain strings. ListaVersoes
 * gathers these entries under a set of ufs.
 */
package br.com.lanledor.nfe.util.xml.sender.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entrada", propOrder = { "nomeEsquema", "versaoEsquema" })
public class Entrada {

	protected String nomeEsquema;
	// Kept as text, so a value such as 4.00 keeps its exact spelling, trailing zeros included.
	protected String versaoEsquema;

	public String getNomeEsquema() {
		return nomeEsquema;
	}

	public void setNomeEsquema(String value) {
		this.nomeEsquema = value;
	}

	public String getVersaoEsquema() {
		return versaoEsquema;
	}

	public void setVersaoEsquema(String value) {
		this.versaoEsquema = value;
	}

}
