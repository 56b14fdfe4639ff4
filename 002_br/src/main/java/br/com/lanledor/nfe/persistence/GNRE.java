/*
 * Maps one row per String id holding cnpjemitente, three timestamps, an ESTADO_GNRE status, a file
 * name and a uf code, through plain getters and setters. The id is not generated, so callers must
 * assign it before persisting. equals and hashCode are not overridden, so instances compare by
 * identity.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class GNRE implements Serializable {
	private static final long serialVersionUID = 4064879848650441029L;
	
	@Id
    private String id;    
    private String cnpjemitente;
    @Temporal(TemporalType.TIMESTAMP)
    private java.util.Date dateimpressao;
    @Temporal(TemporalType.TIMESTAMP)
    private java.util.Date dateupdate;
    private ESTADO_GNRE estado;
    private String filename;
    @Temporal(TemporalType.TIMESTAMP)
    private java.util.Date datereimpresso;
    
    @Column(length = 5)
    private String uf;  
    
    /**
     * These constants are stored by ordinal like the other entity enums, so their order is part of
     * the stored data, and new constants belong at the end.
     */
    public enum ESTADO_GNRE {IMPRESSO, NAO_IMPRESSO, SEM_PDF, SO_DANFE, COMPLETO};
    
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public java.util.Date getDateimpressao() {
		return dateimpressao;
	}
	
	public void setDateimpressao(java.util.Date dateimpressao) {
		this.dateimpressao = dateimpressao;
	}
	
	public java.util.Date getDateupdate() {
		return dateupdate;
	}
	
	public void setDateupdate(java.util.Date dateupdate) {
		this.dateupdate = dateupdate;
	}
	
	public ESTADO_GNRE getEstado() {
		return estado;
	}
	
	public void setEstado(ESTADO_GNRE estado) {
		this.estado = estado;
	}

	public String getFilename() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUf() {
		return uf;
	}
	
	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCnpjemitente() {
		return cnpjemitente;
	}

	public void setCnpjemitente(String cnpjemitente) {
		this.cnpjemitente = cnpjemitente;
	}

	public java.util.Date getDatereimpresso() {
		return datereimpresso;
	}

	public void setDatereimpresso(java.util.Date datereimpresso) {
		this.datereimpresso = datereimpresso;
	}

}
