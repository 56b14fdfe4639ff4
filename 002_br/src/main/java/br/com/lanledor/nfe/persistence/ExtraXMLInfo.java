/*
 * Stores one extra XML document per id and ambiente, with an integer version and the time of the
 * last update.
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
 * Extra (B2B) XML kept per note, with a version counter raised on every update.
 */
@Entity
@IdClass(EntidadeId.class)
public class ExtraXMLInfo implements Serializable {

	private static final long serialVersionUID = 8713385932905616046L;

	@Id
	private String id;
	/**
	 * A new instance gets "2" unless setAmbiente is called; the column holds one character and may
	 * not be null.
	 */
	@Id
	@Column(name = "AMBIENTE", nullable = false, length = 1)
	private String ambiente = "2";
	@Lob
	private String xmlstring;
	private int versao;
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataatualizacao;

	public void setId(String id) {
		this.id = id;
	}
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	public String getXmlstring() {
		return xmlstring;
	}
	public void setXmlstring(String xmlstring) {
		this.xmlstring = xmlstring;
	}
	public int getVersao() {
		return versao;
	}
	public void setVersao(int versao) {
		this.versao = versao;
	}
	public void setDataatualizacao(Date dataatualizacao) {
		this.dataatualizacao = dataatualizacao;
	}
}
