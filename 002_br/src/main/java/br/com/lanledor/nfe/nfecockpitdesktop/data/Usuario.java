/*
 * JPA entity for one cockpit user: name, password, address and a link to a Perfil, with a getter
 * and setter for each field.
 */
package br.com.lanledor.nfe.nfecockpitdesktop.data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToOne;

/**
 * Cockpit user; id is the login. Travels over RMI to the cockpit with its Perfil.
 */
@Entity
public class Usuario implements Serializable {

	private static final long serialVersionUID = -1985301726354072953L;

	/**
	 * Not generated: the login must be set before persisting, and a second user with the same
	 * login collides with the first.
	 */
	@Id
	private String id;
	private String nome;
	private String senha;
	private String endereco;
	/**
	 * No cascade is set, so persisting a Usuario does not persist its Perfil; the Perfil must
	 * already be managed when the user is saved.
	 */
	@OneToOne
	private Perfil perfil;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getSenha() {
		return senha;
	}
	public void setSenha(String senha) {
		this.senha = senha;
	}
	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	public Perfil getPerfil() {
		return perfil;
	}
	public void setPerfil(Perfil perfil) {
		this.perfil = perfil;
	}
}
