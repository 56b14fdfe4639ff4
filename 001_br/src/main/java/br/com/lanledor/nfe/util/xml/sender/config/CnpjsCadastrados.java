/*
 * Binds a repeated cadastro element into a list of Cnpjs. The getter creates the list on first
 * access and returns it live, so callers add entries through it.
 */
package br.com.lanledor.nfe.util.xml.sender.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cnpjsCadastrados", propOrder = { "cadastro" })
public class CnpjsCadastrados {

	protected List<Cnpjs> cadastro;

	public List<Cnpjs> getCadastro() {
		if (cadastro == null) {
			cadastro = new ArrayList<Cnpjs>();
		}
		return this.cadastro;
	}

}
