/*
 * Serializable pair of login and ambiente, matching the key fields of EmpresaLFU; setCnpj writes
 * the login field.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;

public class EntidadeLFU implements Serializable {

	private static final long serialVersionUID = 2857007835584452063L;
	
	private String login;
	private String ambiente = "2";

	public String getLogin() {
		return login;
	}
	public void setCnpj(String login) {
		this.login = login;
	}
	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	
	/**
	 * Chains to the two-argument constructor with nulls, so ambiente ends null rather than keeping
	 * its "2" initializer.
	 */
	public EntidadeLFU() {
		this(null,null);
	}
	
	public EntidadeLFU(String login, String ambiente) {
		this.login = login;
		this.ambiente = ambiente;
	}
}
