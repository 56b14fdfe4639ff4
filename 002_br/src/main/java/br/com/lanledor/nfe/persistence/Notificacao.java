/*
 * Records a notice about a note as a JPA row with a generated id, the note key, a file name, a
 * state, a message of any length and a timestamp.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Notice about a note whose files could not be produced, shown in the cockpit.
 */
@Entity
public class Notificacao implements Serializable {

	private static final long serialVersionUID = 2196437003375869962L;

	/**
	 * The provider assigns the id when the notice is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private int id;
	private String chave;
	private String arquivo;
	private String estado;
	@Lob
	private String mensagem;
	@Temporal(TemporalType.TIMESTAMP)
	private Date data;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setChave(String chave) {
		this.chave = chave;
	}
	public String getArquivo() {
		return arquivo;
	}
	public void setArquivo(String arquivo) {
		this.arquivo = arquivo;
	}
	public String getEstado() {
		return estado;
	}
	public String getMensagem() {
		return mensagem;
	}
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
}
