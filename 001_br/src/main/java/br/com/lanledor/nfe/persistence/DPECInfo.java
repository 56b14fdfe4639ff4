/*
 * JPA entity for one record holding an XML document and its result text, the send timestamp, a
 * numeric status code with a reason, a list of keys, the first note, a protocol string and a date
 * kept as text. The provider generates the id. The two XML-sized texts are mapped as large objects
 * so their length is not bound by the default column size. Getters and setters pass values
 * straight through with no checks or copies.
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

@Entity
public class DPECInfo implements Serializable {

    /**
     * Stays null until the entity is persisted, and GenerationType.AUTO leaves the way ids are
     * produced to the provider.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;
    @Lob
    private String xmlDPEC;
    private int codigoEstado;
    private String motivo;
    /**
     * A String array without a relationship annotation is a Serializable basic value, so JPA
     * stores it serialized in one column.
     */
    private String[] chaves;
    @Lob
    private String resultadoDPEC;
    private String firstNota;
    private String procolo;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataEnvio;
    /**
     * Kept as a String, unlike dataEnvio, so its format is whatever the code that fills it
     * supplies.
     */
    private String dataSefaz;

    public String getProcolo() {
        return procolo;
    }

    public void setProcolo(String procolo) {
        this.procolo = procolo;
    }

    public Date getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(Date dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getXmlDPEC() {
        return xmlDPEC;
    }

    public void setXmlDPEC(String xmlDPEC) {
        this.xmlDPEC = xmlDPEC;
    }

    public int getCodigoEstado() {
        return codigoEstado;
    }

    public void setCodigoEstado(int codigoEstado) {
        this.codigoEstado = codigoEstado;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements alter this
     * entity.
     */
    public String[] getChaves() {
        return chaves;
    }

    public void setChaves(String[] chaves) {
        this.chaves = chaves;
    }

    public String getResultadoDPEC() {
        return resultadoDPEC;
    }

    public void setResultadoDPEC(String resultadoDPEC) {
        this.resultadoDPEC = resultadoDPEC;
    }

    public String getFirstNota() {
        return firstNota;
    }

    public void setFirstNota(String firstNota) {
        this.firstNota = firstNota;
    }

    public String getDataSefaz() {
        return dataSefaz;
    }

    public void setDataSefaz(String dataSefaz) {
        this.dataSefaz = dataSefaz;
    }
}
