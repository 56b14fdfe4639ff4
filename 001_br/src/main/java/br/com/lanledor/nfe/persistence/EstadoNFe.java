/*
 * JPA entity holding the stored state of one record, keyed by a string id that the caller assigns.
 * It keeps the current ESTADO_NFE, several XML texts in large-object columns, timestamps for each
 * processing step, the EstadoLote it belongs to, the operation mode, two CNPJ strings and an error
 * message. Callers move a record through its states by setting fields and saving it through a DAO.
 * Identity in equals and hashCode comes from id alone. main is a manual check: it loads the
 * database settings, fetches one record by id and prints its send date.
 */
package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class EstadoNFe implements Serializable
{
    private static final long serialVersionUID = 1L;
    @Id
    private String	        id;

    private ESTADO_NFE		estado;
    @Lob
    private String		protocoloXML;
    @Lob
    private String		protocoloCancelamentoXML;

    /**
     * TIMESTAMP keeps both date and time; the four date fields mark separate steps and may stay
     * null until their step happens.
     */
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
     * Many records can point to one EstadoLote; the foreign key column lives in this entity's
     * table.
     */
    @ManyToOne
    private EstadoLote		lote;

    /**
     * MODO_OP is also stored by ordinal, so its constant order must stay fixed.
     */
    private MODO_OP		modoOperacao;

    private String		protocolo;

    @Lob
    private String		xmlStringRecibo;

    private String		cnpj;

    private String		cnpjDestino;

    private String		motivoErro;

    public Date getDataActualizada()
    {
	return dataAtualizada;
    }

    public void setDataActualizada(Date dataActualizacao)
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

    public String getId()
    {
	return id;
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

    public void setId(String id)
    {
	this.id = id;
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
	// The hash uses only id, with 0 for a null id, so records with equal ids always hash alike, as
	// equals requires.
	int hash = 0;
	hash += (id != null ? id.hashCode() : 0);
	return hash;
    }

    @Override
    public boolean equals(Object object)
    {
	// TODO: Warning - this method won't work in the case the id fields are
	// not set
	if (!(object instanceof EstadoNFe))
	{
	    return false;
	}
	EstadoNFe other = (EstadoNFe) object;
	// Two records are equal when both ids are null or the ids are equal strings; for example, ids
	// "A" and "A" give true, and null with "A" gives false.
	if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id)))
	{
	    return false;
	}
	return true;
    }

    @Override
    public String toString()
    {
	// Only id is printed, so the XML large objects never end up in log output.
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

    public String getMotivoErro()
    {
	return motivoErro;
    }

    public void setMotivoErro(String motivoErro)
    {
	this.motivoErro = motivoErro;
    }

    public String getProtocoloCancelamentoXML()
    {
	return protocoloCancelamentoXML;
    }

    public void setProtocoloCancelamentoXML(String protocoloCancelamentoXML)
    {
	this.protocoloCancelamentoXML = protocoloCancelamentoXML;
    }

    public enum ESTADO_NFE
    {
	/**
	 * Any new state should be added after the last constant, because rows store the position
	 * rather than the name.
	 */
	USO_DENEGADO, REJEITADA, AUTORIZADA, GERADA, ASSINADA, ENVIADA, ERRO_VALIDACAO, IMPRESSA_NORMAL, IMPRESSA_CONT, CANCELADA, INUTILIZADA, TENTANDO_ENVIO, ERRO_ENVIO, RESULTADO_SEFAZ, ERRO, PEDIDO_CANCELAMENTO, ERRO_ESQUEMA, TEMPO_PROCESSAMENTO_LIMITE, ERRO_ESQUEMA_LOTE, ERRO_CANCELAMENTO, ERRO_INUTILIZACAO, ERRO_IMPRESSAO, IMPRESSA_LASER, CANCELADA_CONTINGENCIA, ERRO_XML_SEFAZ, CANCELAR_SAIDA_CONTINGENCIA, DPEC_ENVIADO, PROBLEMAS_DPEC_ENVIADO;
    }
    
    public static void main(String argv[])
    {
	try
	{
	    // The database settings must be in PropriedadesSistema before DAOGenerico is built; if the
	    // lookup fails, the trace is printed and execution goes on.
	    PropriedadesSistema.setBdConfig(ReferenciaGerenciador.obterReferenciaGerenciador("localhost").obterBDConfig());
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
	
	DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);

	// A lookup by string primary key; when no row matches, eo is null.
	EstadoNFe eo = dao.buscarPorIdString("NFe31080617256512000113550060001000095512179610");

	// This throws NullPointerException if the record is absent or was never sent, since both eo
	// and dataEnviada can be null.
	System.out.println("->" + eo.getDataEnviada().toString());
    }
}
