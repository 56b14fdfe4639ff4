/*
 * Serializable value object that pairs a cnpj with an ambiente, each readable and settable.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;

public class EntidadeCnpj implements Serializable {

	private static final long serialVersionUID = 279381247756521625L;
	
	private String cnpj;
	private String ambiente = "2";

	public String getCnpj() {
		return cnpj;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public String getAmbiente() {
		return ambiente;
	}
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	
	/**
	 * Chains to the two-argument constructor with nulls, so both fields end null and the "2"
	 * initializer never survives construction.
	 */
	public EntidadeCnpj() {
		this(null,null);
	}
	
	public EntidadeCnpj(String cnpj, String ambiente) {
		this.cnpj = cnpj;
		this.ambiente = ambiente;
	}
}
