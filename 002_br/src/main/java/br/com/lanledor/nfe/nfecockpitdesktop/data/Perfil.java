/*
 * JPA entity holding one profile's CNPJ list and eight boolean flags, with a getter and setter for
 * each field except id. Usuario references it one-to-one, and both are Serializable so they can
 * travel together as copies.
 */
package br.com.lanledor.nfe.nfecockpitdesktop.data;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Permissions of a cockpit user and the CNPJs the user may see.
 */
@Entity
public class Perfil implements Serializable {

	/**
	 * Fixed version id: a serialized copy is read back only if both sides see this same value.
	 */
	private static final long serialVersionUID = 4470235018563214377L;

	/**
	 * Assigned by the persistence provider on persist. There is no getter or setter, so code
	 * outside JPA never sees it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	/**
	 * Stored serialized in one column (no mapping annotation, as DPECInfo.chaves).
	 */
	private String[] cnpjs;
	/**
	 * Every flag starts false on a new Perfil and stays false until its setter is called.
	 */
	private boolean senhas;
	private boolean cadastrar;
	private boolean ajustarEstado;
	private boolean configurarServ;
	private boolean configurarMsn;
	private boolean lotes;
	private boolean notas;
	private boolean consultaNotas;

	/**
	 * Returns the stored array itself, not a copy, so writing into it changes this profile.
	 */
	public String[] getCnpjs() {
		return cnpjs;
	}
	/**
	 * Keeps the caller's array without copying it. null is accepted and leaves the profile with no
	 * CNPJ list.
	 */
	public void setCnpjs(String[] cnpjs) {
		this.cnpjs = cnpjs;
	}
	public boolean isSenhas() {
		return senhas;
	}
	public void setSenhas(boolean senhas) {
		this.senhas = senhas;
	}
	public boolean isCadastrar() {
		return cadastrar;
	}
	public void setCadastrar(boolean cadastrar) {
		this.cadastrar = cadastrar;
	}
	public boolean isAjustarEstado() {
		return ajustarEstado;
	}
	public void setAjustarEstado(boolean ajustarEstado) {
		this.ajustarEstado = ajustarEstado;
	}
	public boolean isConfigurarServ() {
		return configurarServ;
	}
	public void setConfigurarServ(boolean configurarServ) {
		this.configurarServ = configurarServ;
	}
	public boolean isConfigurarMsn() {
		return configurarMsn;
	}
	public void setConfigurarMsn(boolean configurarMsn) {
		this.configurarMsn = configurarMsn;
	}
	public boolean isLotes() {
		return lotes;
	}
	public void setLotes(boolean lotes) {
		this.lotes = lotes;
	}
	public boolean isNotas() {
		return notas;
	}
	public void setNotas(boolean notas) {
		this.notas = notas;
	}
	public boolean isConsultaNotas() {
		return consultaNotas;
	}
	public void setConsultaNotas(boolean consultaNotas) {
		this.consultaNotas = consultaNotas;
	}
}
