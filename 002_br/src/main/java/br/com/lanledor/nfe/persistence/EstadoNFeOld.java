/*
 * Maps a table keyed by a database-generated integer. Each row carries a String idNota and a
 * subset of EstadoNFe's fields, including the same lot link and the shared ESTADO_NFE enum. Apart
 * from plain accessors it has id-based equals and hashCode, plus a main method. main opens the
 * MessengerAPIPU persistence unit, loads one EstadoNFe by a fixed key, and prints its protocol
 * XML.
 */
package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Persistence;
import javax.persistence.Temporal;

@Entity
public class EstadoNFeOld implements Serializable {

    private static final long serialVersionUID = -7860635500401400781L;

    /**
     * With IDENTITY generation the database assigns id on insert, so new objects carry a null id
     * until the row is written.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(nullable = false)
    private Integer id;
    /**
     * This is a plain column outside the key, and no unique constraint is declared, so several
     * rows may share a value.
     */
    private String idNota;

    /**
     * There is no default and the column is NOT NULL, so a value must be set before persisting.
     * The lote join also reads this column.
     */
    @Column(name = "AMBIENTE", nullable = false, length = 1)
    private String ambiente;

    /**
     * This is stored by ordinal, so reordering EstadoNFe.ESTADO_NFE changes the meaning of rows
     * here too.
     */
    private EstadoNFe.ESTADO_NFE estado;

    @Lob
    private String protocoloXML;

    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date dataGerada;
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date dataEnviada;
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date dataAutorizada;
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date dataAtualizada;

    private boolean assinada;
    private Long estadoNFe;

    @Lob
    private String xmlString;

    /**
     * This is the same mapping as EstadoNFe.lote: AMBIENTE is read-only in the join, so the lot is
     * matched on this row's own ambiente.
     */
    @ManyToOne
    @JoinColumns({ @JoinColumn(name = "LOTE_ID", referencedColumnName = "ID"), @JoinColumn(name = "AMBIENTE", referencedColumnName = "AMBIENTE", nullable = false, insertable = false, updatable = false) })
    private EstadoLote lote;

    private PropriedadesSistema.MODO_OP modoOperacao;

    private String protocolo;

    @Lob
    private String xmlStringRecibo;

    private String cnpj;

    private String cnpjDestino;

    /**
     * Obtém o valor da propriedade dataAtualizada.
     * 
     * @return dataAtualizada
     */
    public java.util.Date getDataActualizacao() {
        return dataAtualizada;
    }

    /**
     * Atualiza o valor da propriedade dataAtualizada.
     * 
     * @param dataActualizacao
     *            dataAtualizada para atualizar
     */
    public void setDataActualizacao(java.util.Date dataActualizacao) {
        this.dataAtualizada = dataActualizacao;
    }

    /**
     * Obtém o valor da propriedade estado.
     * 
     * @return estado
     */
    public EstadoNFe.ESTADO_NFE getEstado() {
        return estado;
    }

    /**
     * Atualiza o valor da propriedade estado.
     * 
     * @param estado
     *            estado para atualizar
     */
    public void setEstado(EstadoNFe.ESTADO_NFE estado) {
        this.estado = estado;
    }

    public boolean isAssinada() {
        return assinada;
    }

    public void setAssinada(boolean assinada) {
        this.assinada = assinada;
    }

    public Long getEstadoNFe() {
        return estadoNFe;
    }

    public void setEstadoNFe(Long estadoNFe) {
        this.estadoNFe = estadoNFe;
    }

    public String getXmlString() {
        return xmlString;
    }

    public void setXmlString(String xmlStringAssinada) {
        this.xmlString = xmlStringAssinada;
    }

    public EstadoLote getLote() {
        return lote;
    }

    public void setLote(EstadoLote lote) {
        this.lote = lote;
    }

    public java.util.Date getDataEnviada() {
        return dataEnviada;
    }

    public void setDataEnviada(java.util.Date dataEnviada) {
        this.dataEnviada = dataEnviada;
    }

    public java.util.Date getDataGerada() {
        return dataGerada;
    }

    public void setDataGerada(java.util.Date dataGerada) {
        this.dataGerada = dataGerada;
    }

    public java.util.Date getDataAutorizada() {
        return dataAutorizada;
    }

    public void setDataAutorizada(java.util.Date dataAutorizada) {
        this.dataAutorizada = dataAutorizada;
    }

    public String getXmlStringRecibo() {
        return xmlStringRecibo;
    }

    public void setXmlStringRecibo(String xmlStringRecibo) {
        this.xmlStringRecibo = xmlStringRecibo;
    }

    public PropriedadesSistema.MODO_OP getModoOperacao() {
        return modoOperacao;
    }

    public void setModoOperacao(PropriedadesSistema.MODO_OP modoOperacao) {
        this.modoOperacao = modoOperacao;
    }

    public String getProtocoloXML() {
        return protocoloXML;
    }

    public void setProtocoloXML(String protocoloXML) {
        this.protocoloXML = protocoloXML;
    }

    @Override
    public int hashCode() {
        int hash = 0;

        // A null id hashes to 0, consistent with equals treating two null ids as equal.
        hash += (id != null ? id.hashCode() : 0);

        return hash;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIdNota() {
        return idNota;
    }

    public void setIdNota(String idNota) {
        this.idNota = idNota;
    }

    public String getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
    }

    @Override
    public boolean equals(Object object) {

        if (!(object instanceof EstadoNFeOld)) {
            return false;
        }
        EstadoNFeOld other = (EstadoNFeOld) object;
        // While id is still null, before the insert assigns it, any two unsaved instances compare
        // equal, so a HashSet of new objects keeps only one of them.
        if ((this.id == null && other.getId() != null) || (this.id != null && !this.id.equals(other.getId()))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "br.com.lanledor.nfe.persistence.EstadoNFe[id=" + id + "]";
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getCnpjDestino() {
        return cnpjDestino;
    }

    public void setCnpjDestino(String cnpjDestino) {
        this.cnpjDestino = cnpjDestino;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public static void main(String[] argv) {
        // Each run builds its own factory and entity manager from the MessengerAPIPU unit.
        EntityManagerFactory fact = Persistence.createEntityManagerFactory("MessengerAPIPU");
        EntityManager m = fact.createEntityManager();
        // find returns null when no row matches, and the print below then throws
        // NullPointerException.
        EstadoNFe eo = (EstadoNFe) m.find(EstadoNFe.class, "NFe89144383418155421597799487080077594322183436");
        System.out.println("->" + eo.getProtocoloXML());
    }
}
