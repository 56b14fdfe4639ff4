package br.com.lanledor.nfe.util.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Carries the same first five fields as BancoDados in the same order, plus transmission and
 * connection settings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configuracaoSistema", propOrder = {
    "urlBancoDados",
    "usuario",
    "password",
    "modoOperacao",
    "diretorioArquivos",
    "tipoAmbiente",
    "ipGerenciador",
    "ipDramevex",
    "pfxDeTransmissao",
    "trustStore",
    "jdbcDriver",
    "arquivoServicos"
})
public class ConfiguracaoSistema {

    // Field binding means these names are the element names in the configuration file.
    protected String urlBancoDados;
    protected String usuario;
    // Stored and serialized as plain text like every other field here.
    protected String password;
    protected String modoOperacao;
    protected String diretorioArquivos;

    /**
     * Gets the value of the urlBancoDados property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrlBancoDados() {
        return urlBancoDados;
    }

    /**
     * Sets the value of the urlBancoDados property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrlBancoDados(String value) {
        this.urlBancoDados = value;
    }

    /**
     * Gets the value of the usuario property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUsuario() {
        return usuario;
    }

    /**
     * Sets the value of the usuario property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUsuario(String value) {
        this.usuario = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the modoOperacao property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getModoOperacao() {
        return modoOperacao;
    }

    /**
     * Sets the value of the modoOperacao property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setModoOperacao(String value) {
        this.modoOperacao = value;
    }

    /**
     * Gets the value of the diretorioArquivos property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDiretorioArquivos() {
        return diretorioArquivos;
    }

    /**
     * Sets the value of the diretorioArquivos property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDiretorioArquivos(String value) {
        this.diretorioArquivos = value;
    }

	public String getTipoAmbiente() {
		return tipoAmbiente;
	}

	public void setTipoAmbiente(String tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}

	public String getIpGerenciador() {
		return ipGerenciador;
	}

	public void setIpGerenciador(String ipGerenciador) {
		this.ipGerenciador = ipGerenciador;
	}

	public String getIpDramevex() {
		return ipDramevex;
	}

	public void setIpDramevex(String ipDramevex) {
		this.ipDramevex = ipDramevex;
	}

	public String getPfxDeTransmissao() {
		return pfxDeTransmissao;
	}

	public void setPfxDeTransmissao(String pfxDeTransmissao) {
		this.pfxDeTransmissao = pfxDeTransmissao;
	}

	public String getTrustStore() {
		return trustStore;
	}

	public void setTrustStore(String trustStore) {
		this.trustStore = trustStore;
	}

	public String getJdbcDriver() {
		return jdbcDriver;
	}

	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	public String getArquivoServicos() {
		return arquivoServicos;
	}

	public void setArquivoServicos(String arquivoServicos) {
		this.arquivoServicos = arquivoServicos;
	}
	
    // These are declared after the accessors, but only propOrder decides where they appear in the
    // XML, so moving them has no effect on output.
    protected String tipoAmbiente;

    protected String ipGerenciador;

    protected String ipDramevex;

    // Only a path string is held here; no key material is loaded by this class.
    protected String pfxDeTransmissao;

    protected String trustStore;

    // The driver class name is kept as text and is not loaded or checked here.
    protected String jdbcDriver;

    protected String arquivoServicos;

}
