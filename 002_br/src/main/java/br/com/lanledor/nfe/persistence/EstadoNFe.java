/*
 * Maps one row per id and ambiente pair, using EntidadeId, for a single document. Each row records
 * the document's status and timestamps, its XML, its protocol and cancellation XML, its receipt
 * XML, error text, assorted flags, and a many-to-one link to an EstadoLote. Most members are plain
 * accessors. setXmlString and setAmbiente both end in initializeAmbiente, which fills an empty
 * ambiente from the XML's tpAmb element. Equality and hashing use id alone.
 */
package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.Transient;

@Entity
@IdClass(EntidadeId.class)
public class EstadoNFe implements Serializable {

    private static final long serialVersionUID = -6946350959465408277L;

    public static enum ESTADO_NFE {
        USO_DENEGADO, REJEITADA, AUTORIZADA, GERADA, ASSINADA, ENVIADA, ERRO_VALIDACAO, IMPRESSA_NORMAL, IMPRESSA_CONT, CANCELADA, 
        INUTILIZADA, TENTANDO_ENVIO, ERRO_ENVIO, RESULTADO_SEFAZ, ERRO, PEDIDO_CANCELAMENTO,
        ERRO_ESQUEMA, TEMPO_PROCESSAMENTO_LIMITE, ERRO_ESQUEMA_LOTE, ERRO_CANCELAMENTO, ERRO_INUTILIZACAO,
        ERRO_IMPRESSAO, IMPRESSA_LASER, CANCELADA_CONTINGENCIA, ERRO_XML_SEFAZ, CANCELAR_SAIDA_CONTINGENCIA, 
        DPEC_ENVIADO, PROBLEMAS_DPEC_ENVIADO, EPEC_AUTORIZADO, EPEC_REJEITADO, MINI_DANFE
    };

    @Id
    private String id;
    @Id
    @Column(name = "AMBIENTE", nullable = false, length = 1)
    private String ambiente = "2";

    private ESTADO_NFE estado;

    @Lob
    private String protocoloXML;
    @Lob
    private String protocoloCancelamentoXML;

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
     * The AMBIENTE join column is the same column as this entity's own key part and is read-only
     * in the join. The referenced lot is therefore always matched on the note's own ambiente, and
     * only LOTE_ID is written from lote.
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

    @Lob
    @Column(length = 1024)
    private String motivoErro;
    
    /**
     * This holds an ESTADO_NFE value rather than a separate enum and is stored by ordinal, like
     * estado.
     */
    private ESTADO_NFE cartacorrecao;
    
    private String cnpjTransp;
    private String STATUSCANCINUT;
    private String serverName;
    
    /**
     * As primitives, both flags start false on new objects.
     */
    private boolean gerouBoleto;
    private boolean importouBoleto;
    
    @Lob
    private String observacao;
    
    @Lob
    @Column(length = 1024)
    private String outros;
    
    /** Chave do XML no banco XML (eXist), gravada por ImportToXMLDB. */
    private String xmldbkey;
    
    @Transient
    private String emailDest;
    @Transient
    private String emailTrans;
    
    public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public boolean getGerouBoleto() {
		return gerouBoleto;
	}

	public void setGerouBoleto(boolean gerouBoleto) {
		this.gerouBoleto = gerouBoleto;
	}

	public boolean getImportouBoleto() {
		return importouBoleto;
	}
	
	public void setImportouBoleto(boolean importouBoleto) {
		this.importouBoleto = importouBoleto;
	}

	public String getSTATUSCANCINUT() {
		return STATUSCANCINUT;
	}
	
    public void setSTATUSCANCINUT(String sTATUSCANCINUT) {
		STATUSCANCINUT = sTATUSCANCINUT;
	}


	/**
     * Obtém o valor da propriedade dataAtualizada.
     * 
     * @return dataAtualizada
     */
    public java.util.Date getDataActualizada() {
        return dataAtualizada;
    }

    /**
     * Atualiza o valor da propriedade dataAtualizada.
     * 
     * @param dataActualizacao
     *            dataAtualizada para atualizar
     */
    public void setDataActualizada(java.util.Date dataActualizacao) {
        this.dataAtualizada = dataActualizacao;
    }

    /**
     * Obtém o valor da propriedade estado.
     * 
     * @return estado
     */
    public ESTADO_NFE getEstado() {
        return estado;
    }

    /**
     * Atualiza o valor da propriedade estado.
     * 
     * @param estado
     *            estado para atualizar
     */
    public void setEstado(ESTADO_NFE estado) {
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

    public String getAmbiente() {
        return ambiente;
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

    /**
     * The value is stored before initializeAmbiente runs so that method reads the new XML. It
     * fills ambiente only when ambiente is null or empty, so with the default "2" this call leaves
     * ambiente as it is.
     */
    public void setXmlString(String xmlStringAssinada) {
        this.xmlString = xmlStringAssinada;
        initializeAmbiente();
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

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Passing null or "" lets initializeAmbiente fill ambiente from XML that was already stored;
     * any other value is kept as given.
     */
    public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
        initializeAmbiente();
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

        hash += (id != null ? id.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object object) {

        if (!(object instanceof EstadoNFe)) {
            return false;
        }
        EstadoNFe other = (EstadoNFe) object;
        // Only id is compared, not ambiente, and two null ids compare equal, which matches
        // hashCode returning 0 for a null id.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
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

    public String getMotivoErro() {
        return motivoErro;
    }

    public void setMotivoErro(String motivoErro) {
        this.motivoErro = motivoErro;
    }

	public ESTADO_NFE getCartacorrecao() {
		return cartacorrecao;
	}

	public void setCartacorrecao(ESTADO_NFE cartacorrecao) {
		this.cartacorrecao = cartacorrecao;
	}

	public String getProtocoloCancelamentoXML() {
		return protocoloCancelamentoXML;
	}

	public void setProtocoloCancelamentoXML(String protocoloCancelamentoXML) {
		this.protocoloCancelamentoXML = protocoloCancelamentoXML;
	}

	public String getCnpjTransp() {
		return cnpjTransp;
	}
	
	public void setCnpjTransp(String cnpjTransp) {
		this.cnpjTransp = cnpjTransp;
	}

	public String getEmailDest() {
		return emailDest;
	}

	public void setEmailDest(String emailDest) {
		this.emailDest = emailDest;
	}

	public String getEmailTrans() {
		return emailTrans;
	}

	public void setEmailTrans(String emailTrans) {
		this.emailTrans = emailTrans;
	}

	public String getObservacao() {
		return observacao;
	}
	
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getOutros() {
		return outros;
	}

	public void setOutros(String outros) {
		this.outros = outros;
	}
	
    /**
     * ambiente is left unchanged when it already has a non-empty value, when there is no XML, or
     * when the tags are missing or out of order.
     */
    private void initializeAmbiente() {
        if ((ambiente == null || ambiente.equals("")) && xmlString != null) {
            // Somente fazer isto se não tiver mais nada para colocar ali!
            if (xmlString.contains("<tpAmb>")) {
                // For "<tpAmb>1</tpAmb>", indexOf returns 0, and adding the tag length 7 gives pos
                // 7. pos2 is 8, so substring(7, 8) yields "1". Only the first occurrence of each
                // tag is used.
                int pos = xmlString.indexOf("<tpAmb>") + 7;
                int pos2 = xmlString.indexOf("</tpAmb>");
                // A missing closing tag (pos2 of -1) or one that comes before the opening tag
                // fails pos2 > pos and skips the assignment. An empty element also gives pos2
                // equal to pos and is skipped.
                if (pos >= 0 && pos2 > pos) {
                    ambiente = xmlString.substring(pos, pos2);
                }
            }
        }
    }
}
