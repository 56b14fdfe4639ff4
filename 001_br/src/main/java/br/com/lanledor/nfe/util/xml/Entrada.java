package br.com.lanledor.nfe.util.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One schema name and version pair; the element order follows propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entrada", propOrder = {
    "nomeEsquema",
    "versaoEsquema"
})
public class Entrada {

    // Both values stay strings, so a version such as "1.12" keeps its exact text and is not parsed
    // as a number.
    protected String nomeEsquema;
    // Null when the element is absent; nothing here supplies a default.
    protected String versaoEsquema;

    /**
     * Gets the value of the nomeEsquema property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNomeEsquema() {
        return nomeEsquema;
    }

    /**
     * Sets the value of the nomeEsquema property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNomeEsquema(String value) {
        this.nomeEsquema = value;
    }

    /**
     * Gets the value of the versaoEsquema property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersaoEsquema() {
        return versaoEsquema;
    }

    /**
     * Sets the value of the versaoEsquema property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersaoEsquema(String value) {
        this.versaoEsquema = value;
    }

}
