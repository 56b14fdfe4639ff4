package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 *
 * Classe que mapeia o registro do lote e o numero de protocolo
 */
@Entity
public class EstadoLote implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Lifecycle of a batch. Constants are stored by ordinal by default, so inserting or reordering
     * them changes what saved rows mean.
     */
    public static enum ESTADO_LOTE {

        ENVIADO,
        // lote enviado normalmente
        CONFIRMADO_ENVIO,
        // erro de lote (feito lote espere)
        ERRO_ENVIO,
        GERADO,
        PROCESSADO,
        //  feita uma consulta e o tempo limite excedeu e consultar no outro momento
        TEMPO_PROCESSAMENTO_LIMITE,
        // tentando reenviar um lote
        TENTANDO_ENVIO,
        ERRO_ESQUEMA
    }

    /**
     * Same ordinal rule as ESTADO_LOTE: add new values only at the end.
     */
    public static enum ESTADO_RECIBO {

        CHECADO,
        PENDENTE
    }
    /**
     * String key that is assigned, not generated, so it must be set before persisting.
     */
    @Id
    private String id;
    private String cnpj;
    private ESTADO_LOTE estado;
    @Temporal(TemporalType.TIMESTAMP)
    private Date data;
    /**
     * Nullable numeric status code, separate from the estado enum.
     */
    private Long estadoNFe;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataEnvio;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataConsulta;
    @Lob
    private String xmlString;
    /**
     * Operation mode in effect when the batch was handled, copied onto the batch.
     */
    private PropriedadesSistema.MODO_OP estadoOperacao;
    /**
     * Inverse side: EstadoNFe.lote owns the link, so changing this set alone writes nothing.
     */
    @OneToMany(mappedBy = "lote")
    private Set<EstadoNFe> notas;
    @Temporal(TemporalType.TIMESTAMP)
    private Date ultimaTentativa;
    /**
     * Retry count, paired with ultimaTentativa.
     */
    private int numeroTentativa;
    // Mapeando informacao de retorno do arquivo
    private String numeroRecibo;
    /**
     * Indica que o recibo foi verificado.
     */
    private ESTADO_RECIBO estadoRecibo;
    private Long estadoNFeRecibo;
    /**
     * Marca a data que a SEFAZ começo processar o lote
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataProcessamentoRecibo;
    /**
     * Marca a data que foi retornado ou os primeiros dados do lote
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataRecebementoRecibo;

    public EstadoLote() {
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public ESTADO_LOTE getEstado() {
        return estado;
    }

    public void setEstado(ESTADO_LOTE estado) {
        this.estado = estado;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    /**
     * @return the estadoNFe
     */
    public Long getEstadoNFe() {
        return estadoNFe;
    }

    /**
     * @param estadoNFe the estadoNFe to set
     */
    public void setEstadoNFe(final Long estadoNFe) {
        this.estadoNFe = estadoNFe;
    }

    /**
     * @return the dataConsulta
     */
    public Date getDataConsulta() {
        return dataConsulta;
    }

    /**
     * @param dataConsulta the dataConsulta to set
     */
    public void setDataConsulta(final Date dataConsulta) {
        this.dataConsulta = dataConsulta;
    }

    /**
     * @return the dataEnvio
     */
    public Date getDataEnvio() {
        return dataEnvio;
    }

    /**
     * @param dataEnvio the dataEnvio to set
     */
    public void setDataEnvio(final Date dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    /**
     * @return the xmlString
     */
    public String getXmlString() {
        return xmlString;
    }

    /**
     * @param xmlString the xmlString to set
     */
    public void setXmlString(final String xmlString) {
        this.xmlString = xmlString;
    }

    public PropriedadesSistema.MODO_OP getEstadoOperacao() {
        return estadoOperacao;
    }

    public void setEstadoOperacao(PropriedadesSistema.MODO_OP estadoOperacao) {
        this.estadoOperacao = estadoOperacao;
    }

    public Set<EstadoNFe> getNotas() {
        return notas;
    }

    public void setNotas(Set<EstadoNFe> notas) {
        this.notas = notas;
    }

    public int getNumeroTentativa() {
        return numeroTentativa;
    }

    public void setNumeroTentativa(int numeroTentativa) {
        this.numeroTentativa = numeroTentativa;
    }

    public Date getUltimaTentativa() {
        return ultimaTentativa;
    }

    public void setUltimaTentativa(Date ultimaTentativa) {
        this.ultimaTentativa = ultimaTentativa;
    }

    public Date getDataProcessamentoRecibo() {
        return dataProcessamentoRecibo;
    }

    public void setDataProcessamentoRecibo(Date dataProcessamentoRecibo) {
        this.dataProcessamentoRecibo = dataProcessamentoRecibo;
    }

    public Long getEstadoNFeRecibo() {
        return estadoNFeRecibo;
    }

    public void setEstadoNFeRecibo(Long estadoNFeRecibo) {
        this.estadoNFeRecibo = estadoNFeRecibo;
    }

    public ESTADO_RECIBO getEstadoRecibo() {
        return estadoRecibo;
    }

    public void setEstadoRecibo(ESTADO_RECIBO estadoRecibo) {
        this.estadoRecibo = estadoRecibo;
    }

    public String getNumeroRecibo() {
        return numeroRecibo;
    }

    public void setNumeroRecibo(String numeroRecibo) {
        this.numeroRecibo = numeroRecibo;
    }

    public Date getDataRecebementoRecibo() {
        return dataRecebementoRecibo;
    }

    public void setDataRecebementoRecibo(Date dataRecebementoRecibo) {
        this.dataRecebementoRecibo = dataRecebementoRecibo;
    }



    /**
     * Based only on id, matching equals; two unsaved batches with null ids compare equal.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof EstadoLote)) {
            return false;
        }
        EstadoLote other = (EstadoLote) object;
        // Equal when both ids are null or both are equal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "br.com.lanledor.nfe.persistence.EstadoLote[id=" + id + "]";
    }
}
