package br.com.lanledor.nfe.persistence;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Value (senha) stored under a name (arquivo); FilesNoTreated keeps "motivo|time" per file.
 */
@Entity
public class Propriedades implements Serializable {

	private static final long serialVersionUID = -7047286302549418751L;

	@Id
	private String arquivo;
	private String senha;

	public void setArquivo(String arquivo) {
		this.arquivo = arquivo;
	}
	public void setSenha(String senha) {
		this.senha = senha;
	}
}
