/*
 * JPA entity with nearly the same columns as EstadoNFe, but it has a provider-generated Integer
 * key and keeps the record's string identifier in a separate idNota column. It has no
 * protocoloCancelamentoXML or motivoErro field. Its accessors only read and write fields, and
 * equals and hashCode use the generated key. main opens an EntityManager on the persistence unit
 * "MessengerAPIPU" directly, finds an EstadoNFe by string id and prints its protocol XML.
 */
package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Persistence;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class EstadoNFeOld
{

    /**
     * AUTO lets the JPA provider pick how keys are generated; id stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Integer		id;

    /**
     * idNota has no unique constraint here, so several rows can carry the same identifier, each
     * with its own generated id.
     */
    private String		idNota;

    /**
     * The enum is shared with EstadoNFe and stored by ordinal, so reordering ESTADO_NFE changes
     * the meaning of rows in both tables.
     */
    private ESTADO_NFE		estado;

    /**
     * The XML text is stored as a large object, the same as in EstadoNFe.
     */
    @Lob
    private String		protocoloXML;

    @Temporal(TemporalType.TIMESTAMP)
    private Date		dataGerada;
    @Temporal(TemporalType.TIMESTAMP)
    private Date		dataEnviada;
    @Temporal(TemporalType.TIMESTAMP)
    private Date		dataAutorizada;
    @Temporal(TemporalType.TIMESTAMP)
    private Date		dataAtualizada;
    private boolean		assinada;
    private Long		estadoNFe;
    @Lob
    private String		xmlString;

    /**
     * Several rows can reference one EstadoLote through this foreign key.
     */
    @ManyToOne
    private EstadoLote		lote;

    private MODO_OP		modoOperacao;

    private String		protocolo;

    @Lob
    private String		xmlStringRecibo;

    private String		cnpj;

    private String		cnpjDestino;

    public Date getDataActualizacao()
    {
	return dataAtualizada;
    }

    public void setDataActualizacao(Date dataActualizacao)
    {
	this.dataAtualizada = dataActualizacao;
    }

    public ESTADO_NFE getEstado()
    {
	return estado;
    }

    public void setEstado(ESTADO_NFE estado)
    {
	this.estado = estado;
    }

    public boolean isAssinada()
    {
	return assinada;
    }

    public void setAssinada(boolean assinada)
    {
	this.assinada = assinada;
    }

    public Long getEstadoNFe()
    {
	return estadoNFe;
    }

    public void setEstadoNFe(Long estadoNFe)
    {
	this.estadoNFe = estadoNFe;
    }

    public String getXmlString()
    {
	return xmlString;
    }

    public void setXmlString(String xmlString)
    {
	this.xmlString = xmlString;
    }

    public EstadoLote getLote()
    {
	return lote;
    }

    public void setLote(EstadoLote lote)
    {
	this.lote = lote;
    }

    public Date getDataEnviada()
    {
	return dataEnviada;
    }

    public void setDataEnviada(Date dataEnviada)
    {
	this.dataEnviada = dataEnviada;
    }

    public Date getDataGerada()
    {
	return dataGerada;
    }

    public void setDataGerada(Date dataGerada)
    {
	this.dataGerada = dataGerada;
    }

    public Date getDataAutorizada()
    {
	return dataAutorizada;
    }

    public void setDataAutorizada(Date dataAutorizada)
    {
	this.dataAutorizada = dataAutorizada;
    }

    public String getXmlStringRecibo()
    {
	return xmlStringRecibo;
    }

    public void setXmlStringRecibo(String xmlStringRecibo)
    {
	this.xmlStringRecibo = xmlStringRecibo;
    }

    public MODO_OP getModoOperacao()
    {
	return modoOperacao;
    }

    public void setModoOperacao(MODO_OP modoOperacao)
    {
	this.modoOperacao = modoOperacao;
    }

    public String getProtocoloXML()
    {
	return protocoloXML;
    }

    public void setProtocoloXML(String protocolo)
    {
	this.protocoloXML = protocolo;
    }

    @Override
    public int hashCode()
    {
	int hash = 0;
	// The hash comes only from the generated id, so before persisting every instance hashes to 0.
	hash += (id != null ? id.hashCode() : 0);
	return hash;
    }

    public Integer getId()
    {
	return id;
    }

    public void setId(Integer id)
    {
	this.id = id;
    }

    public String getIdNota()
    {
	return idNota;
    }

    public void setIdNota(String idNota)
    {
	this.idNota = idNota;
    }

    @Override
    public boolean equals(Object object)
    {
	// TODO: Warning - this method won't work in the case the id fields are
	// not set
	if (!(object instanceof EstadoNFeOld))
	{
	    return false;
	}
	EstadoNFeOld other = (EstadoNFeOld) object;
	// Comparison uses the generated key, not idNota; two persisted rows with the same idNota but
	// different ids are not equal.
	if ((this.id == null && other.getId() != null) || (this.id != null && !this.id.equals(other.getId())))
	{
	    return false;
	}
	return true;
    }

    @Override
    public String toString()
    {
	// Only the generated numeric id appears in the output.
	return "br.com.lanledor.nfe.persistence.EstadoNFe[id=" + id + "]";
    }

    public String getCnpj()
    {
	return cnpj;
    }

    public void setCnpj(String cnpj)
    {
	this.cnpj = cnpj;
    }

    public String getCnpjDestino()
    {
	return cnpjDestino;
    }

    public void setCnpjDestino(String cnpjDestino)
    {
	this.cnpjDestino = cnpjDestino;
    }

    public String getProtocolo()
    {
	return protocolo;
    }

    public void setProtocolo(String protocolo)
    {
	this.protocolo = protocolo;
    }

    public static void main(String argv[])
    {
	// The persistence unit name must match one declared in the persistence configuration, or
	// createEntityManagerFactory throws.
	EntityManagerFactory fact = Persistence.createEntityManagerFactory("MessengerAPIPU");

	EntityManager m = fact.createEntityManager();

	// find returns null when no row has this primary key, and the next line then throws
	// NullPointerException.
	EstadoNFe eo = m.find(EstadoNFe.class, "NFe89144383418155421597799487080077594322183436");

	System.out.println("->" + eo.getProtocoloXML());

    }

}
