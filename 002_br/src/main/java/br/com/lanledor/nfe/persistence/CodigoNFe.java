/*
 * Persistent pair of a numeric status code and its text, used as a lookup row.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * SEFAZ status code (cStat) and its text.
 */
@Entity
public class CodigoNFe implements Serializable {

	private static final long serialVersionUID = 3302046185420951470L;

	/**
	 * The code number itself is the primary key and is never generated, so each code has at most
	 * one row.
	 */
	@Id
	private int id;
	private String name;

	/**
	 * JPA needs this no-argument constructor to build instances when loading.
	 */
	public CodigoNFe() {
	}

	public CodigoNFe(int id, String descricao) {
		this.id = id;
		this.name = descricao;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
