package br.com.lanledor.nfe.util.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "urlServicos", propOrder = {
	    "nFeRecepcao",
	    "nFeRetRecepcao",
	    "nFeCancelamento",
	    "nFeConsulta",
	    "nFeInutilizacao",
	    "nFeEstadoServicos",
	    "nFeOutro",
	    "nNota",
	    "tamanhoLote",
	    "timeout",
	    "tempoProc",
	    "fileKey",
	    "fileTrust"
	})
public class UrlServicos {
	@XmlElement(name = "NFeRecepcao")
	protected String nFeRecepcao;
	@XmlElement(name = "NFeRetRecepcao")
	protected String nFeRetRecepcao;
	@XmlElement(name = "NFeCancelamento")
	protected String nFeCancelamento;
	@XmlElement(name = "NFeConsulta")
	protected String nFeConsulta;
	@XmlElement(name = "NFeInutilizacao")
	protected String nFeInutilizacao;
	@XmlElement(name = "NFeEstadoServicos")
	protected String nFeEstadoServicos;
	@XmlElement(name = "NFeOutro")
	protected String nFeOutro;
	// Mapped as an attribute, so the array is written as one space-separated list in a single cnpj
	// attribute rather than as repeated elements.
	@XmlAttribute
	protected String[] cnpj;
	// fileKey and fileTrust carry no explicit name, so the XML elements take the field names
	// exactly; renaming a field changes the expected XML.
	@XmlElement
	protected String fileKey;
	@XmlElement
	protected String fileTrust;
	// Primitive fields: when the element is absent from the XML the value stays 0, which cannot be
	// told apart from an explicit zero.
	@XmlElement
	protected int nNota;
	// tamanhoLote, timeout and tempoProc are longs read as plain numbers; no unit is fixed here,
	// so the code that reads them decides it.
	@XmlElement
	protected long tamanhoLote;
	@XmlElement
	protected long timeout;
	@XmlElement
	protected long tempoProc;
	
	 /**
     * Obtem o valor da propriedade NFeRecepcao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getNFeRecepcao() {
        return nFeRecepcao;
    }

    /**
     * Define o valor da propriedade NFeRecepcao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setNFeRecepcao(String value) {
        this.nFeRecepcao = value;
    }

    /**
     * Obtem o valor da propriedade NFeRetRecepcao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getNFeRetRecepcao() {
        return nFeRetRecepcao;
    }

    /**
     * Define o valor da propriedade NFeRetRecepcao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setNFeRetRecepcao(String value) {
        this.nFeRetRecepcao = value;
    }

    /**
     * Obtem o valor da propriedade NFeCancelamento.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getNFeCancelamento() {
        return nFeCancelamento;
    }

    /**
     * Define o valor da propriedade NFeCancelamento.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setNFeCancelamento(String value) {
        this.nFeCancelamento = value;
    }

    /**
     * Obtem o valor da propriedade NFeConsulta.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getNFeConsulta() {
        return nFeConsulta;
    }

    /**
     * Define o valor da propriedade NFeConsulta.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setNFeConsulta(String value) {
        this.nFeConsulta = value;
    }

    /**
     * Obtem o valor da propriedade NFeInutilizacao.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getNFeInutilizacao() {
        return nFeInutilizacao;
    }

    /**
     * Define o valor da propriedade NFeInutilizacao.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setNFeInutilizacao(String value) {
        this.nFeInutilizacao = value;
    }

    /**
     * Obtem o valor da propriedade NFeEstadoServicos.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getNFeEstadoServicos() {
        return nFeEstadoServicos;
    }

    /**
     * Define o valor da propriedade NFeEstadoServicos.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setNFeEstadoServicos(String value) {
        this.nFeEstadoServicos = value;
    }

    /**
     * Obtem o valor da propriedade NFeOutro.
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getNFeOutro() {
        return nFeOutro;
    }

    /**
     * Define o valor da propriedade NFeOutro.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setNFeOutro(String value) {
        this.nFeOutro = value;
    }

    /**
     * Obtem o valor da propriedade cnpj.
     * 
     * @return
     *     possible object is
     *     array of {@link String }
     */
    public String[] getCnpj() {
        return cnpj;
    }

    /**
     * Define o valor da propriedade cnpj.
     * 
     * @param value
     *     allowed object is
     *     array of {@link String }
     */
    public void setCnpj(String[] value) {
        this.cnpj = value;
    }

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public String getFileTrust() {
		return fileTrust;
	}

	public void setFileTrust(String fileTrust) {
		this.fileTrust = fileTrust;
	}

	public int getNNota() {
		return nNota;
	}

	// The parameter name differs from the field, so the assignment works without a this qualifier.
	public void setNNota(int nota) {
		nNota = nota;
	}

	public long getTamanhoLote() {
		return tamanhoLote;
	}

	public void setTamanhoLote(long tamanhoLote) {
		this.tamanhoLote = tamanhoLote;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTempoProc() {
		return tempoProc;
	}

	public void setTempoProc(long tempoProc) {
		this.tempoProc = tempoProc;
	}
}
