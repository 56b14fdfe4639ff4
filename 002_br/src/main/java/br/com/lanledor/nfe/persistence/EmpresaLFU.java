/*
 * A persisted entity that links one login and ambiente pair to a Vector of cnpj strings.
 * EntidadeLFU serves as its id class, and its login and ambiente fields match the two @Id fields
 * here by name, as JPA requires.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;
import java.util.Vector;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

@Entity
@IdClass(EntidadeLFU.class)
public class EmpresaLFU implements Serializable
{
	private static final long serialVersionUID = -6328895176814029789L;
	// login e ambiente formam a chave desta entidade
	@Id
	private String login;
	/**
	 * Holds one character and may not be null. DAOGenerico adds this AMBIENTE column to EmpresaLFU
	 * tables at startup. Defaults to "2" for new instances.
	 */
	@Id
	@Column(name = "AMBIENTE",nullable = false,length = 1)	
	private String ambiente = "2";	
	private Vector<String> cnpjs;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getAmbiente() {
		return ambiente;
	}
	
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}	

	public Vector<String> getCnpjs() {
		return cnpjs;
	}

	public void setCnpjs(Vector<String> cnpjs) {
		this.cnpjs = cnpjs;
	}
}
