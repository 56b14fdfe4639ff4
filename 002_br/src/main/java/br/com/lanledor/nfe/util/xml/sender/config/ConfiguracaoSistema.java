/*
 * Holds system settings as a JAXB type: database connection values, operation mode, a file folder,
 * environment type, two host addresses, transmission certificate and trust store paths, a services
 * file and an XML database address with its password. Field access binds each field to a child
 * element of the same name, in propOrder order, and only toplinkProp is renamed. With no
 * @XmlRootElement, the class is read or written as a nested element or wrapped in a JAXBElement.
 */
package br.com.lanledor.nfe.util.xml.sender.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Under field access every mapped field must appear in propOrder, so a new field needs an entry
 * here or creating the JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configuracaoSistema", propOrder = { "urlBancoDados",  "driver", "usuario",
        "password", "toplinkProp", "modoOperacao", "diretorioArquivos", "tipoAmbiente", "ipGerenciador",
        "ipDramevex", "pfxDeTransmissao", "trustStore", "jdbcDriver", "arquivoServicos", "urlXMLDB", "senhaXMLDB" })
public class ConfiguracaoSistema {

    // Stored as text, like every field, and not checked against driver or jdbcDriver.
    protected String urlBancoDados;

    protected String driver;

    protected String usuario;

    // Read from and written to the XML as a plain element named password, the same way as the
    // other strings.
    protected String password;

    // Maps to the element toplink, while the accessors keep the Java name toplinkProp.
    @XmlElement(name = "toplink")
    protected String toplinkProp;

    protected String modoOperacao;

    protected String diretorioArquivos;

    protected String tipoAmbiente;

    protected String ipGerenciador;

    protected String ipDramevex;

    protected String pfxDeTransmissao;

    protected String trustStore;

    protected String jdbcDriver;

    protected String arquivoServicos;

    protected String urlXMLDB;

    // Written out as plain text under the element senhaXMLDB whenever the object is marshalled.
    protected String senhaXMLDB;

    public String getUrlBancoDados() {
        return urlBancoDados;
    }

    // Each setter stores the value as given, with no trimming or checks, and a null value leaves
    // its element out when the object is marshalled.
    public void setUrlBancoDados(String value) {
        this.urlBancoDados = value;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String value) {
        this.usuario = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getToplinkProp() {
        return toplinkProp;
    }

    public void setToplinkProp(String value) {
        this.toplinkProp = value;
    }

    public String getModoOperacao() {
        return modoOperacao;
    }

    public void setModoOperacao(String value) {
        this.modoOperacao = value;
    }

    public String getDiretorioArquivos() {
        return diretorioArquivos;
    }

    public void setDiretorioArquivos(String value) {
        this.diretorioArquivos = value;
    }

    public String getTipoAmbiente() {
        return tipoAmbiente;
    }

    // The value is kept as free text, so any mode or environment code passes through unchanged.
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

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUrlXMLDB() {
        return urlXMLDB;
    }

    public void setUrlXMLDB(String urlXMLDB) {
        this.urlXMLDB = urlXMLDB;
    }

    public String getSenhaXMLDB() {
        return senhaXMLDB;
    }

    public void setSenhaXMLDB(String senhaXMLDB) {
        this.senhaXMLDB = senhaXMLDB;
    }

}
