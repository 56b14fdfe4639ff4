/*
 * Maps one database row per id and ambiente pair, using EntidadeId as the composite key. Each row
 * holds a status enum, several timestamps, an XML body, retry fields, receipt fields, and the
 * inverse side of the link from EstadoNFe rows. Two methods do more than store values:
 * setXmlString also rewrites ambiente from the XML's tpAmb tag, and a custom writeObject swaps the
 * notas set for a plain copy or null while Java serialization runs. Equality and hashing look at
 * id alone.
 */
package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.cockpitserver.CockpitPartch;
import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;

import org.eclipse.persistence.indirection.IndirectContainer;

@Entity
@IdClass(EntidadeId.class)
public class EstadoLote implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value unreadable, since Java
     * serialization rejects a mismatched serialVersionUID.
     */
    private static final long serialVersionUID = 1302415217288508166L;

    public static enum ESTADO_LOTE {ENVIADO, CONFIRMADO_ENVIO, ERRO_ENVIO, GERADO, PROCESSADO, TEMPO_PROCESSAMENTO_LIMITE, TENTANDO_ENVIO, ERRO_ESQUEMA}
    public static enum ESTADO_RECIBO {CHECADO, PENDENTE}
    
    @Id
    private String id;
    /**
     * This is the second half of the key. New objects start with "2", and setXmlString may replace
     * it.
     */
    @Id
    @Column(name = "AMBIENTE", nullable = false, length = 1)
    private String ambiente = "2";

    private String cnpj;
    private ESTADO_LOTE estado;
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date data;
    private Long estadoNFe;

    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date dataEnvio;
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date dataConsulta;
    
    @Lob
    private String xmlString;

    private PropriedadesSistema.MODO_OP estadoOperacao;

    /**
     * This is the inverse side of EstadoNFe.lote, and JPA writes the link only from that field.
     * Adding a note to this set without calling setLote on it stores nothing.
     */
    @OneToMany(mappedBy = "lote")
    private Set<EstadoNFe> notas;
    
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date ultimaTentativa;
    /**
     * Being a primitive, this reads 0 rather than null until set.
     */
    private int numeroTentativa;
    
    private String numeroRecibo;
    private ESTADO_RECIBO estadoRecibo;
    private Long estadoNFeRecibo;
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date dataProcessamentoRecibo;
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private java.util.Date dataRecebementoRecibo;
    
    /**
     * Obtém o valor da propriedade data.
     * 
     * @return data
     */
    public java.util.Date getData() {
        return data;
    }

    /**
     * Atualiza o valor da propriedade data.
     * 
     * @param data
     *            data para atualizar
     */
    public void setData(java.util.Date data) {
        this.data = data;
    }

    /**
     * Obtém o valor da propriedade estado.
     * 
     * @return estado
     */
    public ESTADO_LOTE getEstado() {
        return estado;
    }

    /**
     * Atualiza o valor da propriedade estado.
     * 
     * @param estado
     *            estado para atualizar
     */
    public void setEstado(ESTADO_LOTE estado) {
        this.estado = estado;
    }

    /**
     * Obtém o valor da propriedade id.
     * 
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Atualiza o valor da propriedade id.
     * 
     * @param id
     *            id para atualizar
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Obtém o valor da propriedade ambiente.
     *
     * @return ambiente
     */
	public String getAmbiente() {
        return ambiente;
    }

    /**
     * Atualiza o valor da propriedade ambiente.
     *
     * @param ambiente
     *            ambiente para atualizar
     */
	public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
    }

    @Override
    public int hashCode() {
        // Only id feeds the hash, which matches equals; a null id hashes to 0.
        int hash = 0;

        hash += (id != null ? id.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object object) {

        if (!(object instanceof EstadoLote)) {
            return false;
        }
        EstadoLote other = (EstadoLote) object;
        // ambiente is not compared, so rows with the same id in different environments are equal,
        // and two instances whose ids are both null are also equal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "br.com.lanledor.nfe.persistence.EstadoLote[id=" + id + "]";
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public Long getEstadoNFe() {
        return estadoNFe;
    }

    public void setEstadoNFe(Long estadoNFe) {
        this.estadoNFe = estadoNFe;
    }

    public java.util.Date getDataConsulta() {
        return dataConsulta;
    }

    public void setDataConsulta(java.util.Date dataConsulta) {
        this.dataConsulta = dataConsulta;
    }

    public java.util.Date getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(java.util.Date dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public String getXmlString() {
        return xmlString;
    }

    public void setXmlString(String xmlStringAssinada) {
        this.xmlString = xmlStringAssinada;
        // With non-null XML, ambiente becomes whatever CockpitPartch.getValueByTag returns for
        // tpAmb, replacing any earlier value, including one from setAmbiente. Call setAmbiente
        // afterwards to keep an explicit value. Null XML leaves ambiente untouched.
        if (this.xmlString != null)
        	this.ambiente = CockpitPartch.getValueByTag(this.xmlString, "tpAmb");        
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

    // EclipseLink's lazy set cannot be read by RMI clients without EclipseLink (the cockpit): a
    // plain copy when loaded, none otherwise
    private void writeObject(ObjectOutputStream out) throws IOException {
        Set<EstadoNFe> n = notas;
        // The receiver gets null both for a set that was never loaded and for a null field, so it
        // cannot tell those cases apart from this value.
        notas = n == null || n instanceof IndirectContainer && !((IndirectContainer) n).isInstantiated() ? null : new HashSet<>(n);
        try {
            out.defaultWriteObject();
        } finally {
            // This runs in finally so the entity keeps its original container for the persistence
            // context even when writing throws.
            notas = n;
        }
    }

    public int getNumeroTentativa() {
        return numeroTentativa;
    }

    public void setNumeroTentativa(int numeroTentativa) {
        this.numeroTentativa = numeroTentativa;
    }

    public java.util.Date getUltimaTentativa() {
        return ultimaTentativa;
    }

    public void setUltimaTentativa(java.util.Date ultimaTentativa) {
        this.ultimaTentativa = ultimaTentativa;
    }

    public java.util.Date getDataProcessamentoRecibo() {
        return dataProcessamentoRecibo;
    }

    public void setDataProcessamentoRecibo(java.util.Date dataProcessamentoRecibo) {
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

	public java.util.Date getDataRecebementoRecibo() {
		return dataRecebementoRecibo;
	}

	public void setDataRecebementoRecibo(java.util.Date dataRecebementoRecibo) {
		this.dataRecebementoRecibo = dataRecebementoRecibo;
	}
}
