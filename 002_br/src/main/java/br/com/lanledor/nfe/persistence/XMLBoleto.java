/*
 * Keeps the boleto XML of a note as a JPA row keyed by the note key and ambiente, with the time it
 * was last updated.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Boleto XML of a note; key note key (chavenfe) plus ambiente.
 */
@Entity
@IdClass(XMLBoletoId.class)
public class XMLBoleto implements Serializable {

	private static final long serialVersionUID = -1460987391367745823L;

	@Id
	private String chavenfe;
	/**
	 * A new entity gets "2" unless setAmbiente is called; the column holds one character and may
	 * not be null.
	 */
	@Id
	@Column(name = "AMBIENTE", nullable = false, length = 1)
	private String ambiente = "2";
	@Lob
	private String xmlboleto;
	@Temporal(TemporalType.TIMESTAMP)
	private Date atualizacao;

	public void setChavenfe(String chavenfe) {
		this.chavenfe = chavenfe;
	}
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	public String getXmlboleto() {
		return xmlboleto;
	}
	public void setXmlboleto(String xmlboleto) {
		this.xmlboleto = xmlboleto;
	}
	public void setAtualizacao(Date atualizacao) {
		this.atualizacao = atualizacao;
	}
}
