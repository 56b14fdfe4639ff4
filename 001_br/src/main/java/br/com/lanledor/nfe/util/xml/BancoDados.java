package br.com.lanledor.nfe.util.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, so renaming a field changes the XML element name and breaks
 * existing files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bancoDados", propOrder = {
    "urlBancoDados",
    "usuario",
    "password",
    "modoOperacao",
    "diretorioArquivos"
})
public class BancoDados {

    // All values are kept as plain strings, so no URL, mode or path is checked during
    // unmarshalling.
    protected String urlBancoDados;
    protected String usuario;
    // The password is read from and written to the XML as plain text.
    protected String password;
    protected String modoOperacao;
    // A missing element leaves its field null, and callers must handle that.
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

}
