/*
 * Composite key of a String id and an ambiente, compared by value so JPA can find an entity by
 * both parts.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;
import java.util.Objects;

/**
 * Id class pairing id and ambiente (EstadoNFe, EstadoLote, EstadoRecibo, ExtraXMLInfo).
 */
public class EntidadeId implements Serializable {

	private static final long serialVersionUID = -3817356251866079270L;

	private String id;
	/**
	 * The field initializer runs before the constructor body. So new EntidadeId() ends with
	 * ambiente null, and new EntidadeId("x", "1") ends with "1".
	 */
	private String ambiente = "2";

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAmbiente() {
		return ambiente;
	}
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public EntidadeId() {
		this(null,null);
	}

	public EntidadeId(String id, String ambiente) {
		this.id = id;
		this.ambiente = ambiente;
	}

	/**
	 * Compares both fields null-safely: ("123", null) equals ("123", null), while ("123", "1")
	 * differs from ("123", "2").
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EntidadeId))
			return false;
		EntidadeId e = (EntidadeId) o;
		return Objects.equals(id, e.id) && Objects.equals(ambiente, e.ambiente);
	}

	/**
	 * Hashes the same two fields that equals compares, so equal keys always give equal hash codes.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id, ambiente);
	}
}
