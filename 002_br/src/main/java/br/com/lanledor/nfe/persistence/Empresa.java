package br.com.lanledor.nfe.persistence;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

/**
 * Destinatario or transportadora found in the notes; key cnpj plus ambiente (EntidadeCnpj).
 * tipo is stored as its ordinal (column TIPO), which GerenciadorOnce.findEmpresa queries.
 */
@Entity
@IdClass(EntidadeCnpj.class)
public class Empresa implements Serializable {

	private static final long serialVersionUID = 5230774188211379046L;

	public static enum TIPO_EMPRESA {DEST, TRANSP}

	@Id
	private String cnpj;
	@Id
	@Column(name = "AMBIENTE", nullable = false, length = 1)
	private String ambiente = "2";
	private String nome;
	private TIPO_EMPRESA tipo;

	public String getCnpj() {
		return cnpj;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public void setTipo(TIPO_EMPRESA tipo) {
		this.tipo = tipo;
	}
}
