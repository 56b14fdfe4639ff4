/*
 * Composite key class of XMLBoleto, compared and hashed by note key and ambiente together.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;
import java.util.Objects;

/**
 * Id class of XMLBoleto: note key (chavenfe) plus ambiente.
 */
public class XMLBoletoId implements Serializable {

	private static final long serialVersionUID = 6410265386740925113L;

	private String chavenfe;
	private String ambiente = "2";

	public String getChavenfe() {
		return chavenfe;
	}
	public void setChavenfe(String chavenfe) {
		this.chavenfe = chavenfe;
	}
	public String getAmbiente() {
		return ambiente;
	}
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	/**
	 * Passing null for both fields overrides the "2" initializer, so an id built this way has a
	 * null ambiente.
	 */
	public XMLBoletoId() {
		this(null,null);
	}

	public XMLBoletoId(String chavenfe, String ambiente) {
		this.chavenfe = chavenfe;
		this.ambiente = ambiente;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false; Objects.equals treats two
		// null fields as equal.
		if (!(o instanceof XMLBoletoId))
			return false;
		XMLBoletoId e = (XMLBoletoId) o;
		return Objects.equals(chavenfe, e.chavenfe) && Objects.equals(ambiente, e.ambiente);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal ids always have equal hash
		// codes.
		return Objects.hash(chavenfe, ambiente);
	}
}
