package br.com.lanledor.nfe.util.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the schema versions for one CNPJ; cnpj is an XML attribute, while the entries are child
 * elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listaVersaoEsquema", propOrder = {
    "entrada"
})
public class ListaVersaoEsquema {

    // Stays null until getEntrada is first called or JAXB fills it.
    protected List<VersaoEsquema> entrada;
    @XmlAttribute
    protected String cnpj;

    /**
     * Gets the value of the entrada property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the entrada property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEntrada().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VersaoEsquema }
     * 
     * 
     */
    public List<VersaoEsquema> getEntrada() {
        // Lazy creation means callers never get null back, only an empty list.
        if (entrada == null) {
            entrada = new ArrayList<VersaoEsquema>();
        }
        return this.entrada;
    }

    /**
     * Gets the value of the cnpj property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCnpj() {
        // A single string attribute, unlike ListaVersoes, which holds an array.
        return cnpj;
    }

    /**
     * Sets the value of the cnpj property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCnpj(String value) {
        this.cnpj = value;
    }

}
