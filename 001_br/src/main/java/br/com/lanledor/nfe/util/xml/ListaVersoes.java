package br.com.lanledor.nfe.util.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Same shape as ListaVersaoEsquema, but cnpj is a String array, which JAXB writes as one
 * space-separated attribute value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listaVersoes", propOrder = {
    "elementos"
})
public class ListaVersoes {

    // Stays null until it is first read or unmarshalled.
    protected List<Entrada> elementos;
    @XmlAttribute
    protected String[] cnpj;

    /**
     * Gets the value of the elementos property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the elementos property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getElementos().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Entrada }
     * 
     * 
     */
    public List<Entrada> getElementos() {
        // Created on demand so getElementos never returns null.
        if (elementos == null) {
            elementos = new ArrayList<Entrada>();
        }
        return this.elementos;
    }

    /**
     * Gets the value of the cnpj property.
     * 
     */
    public String[] getCnpj() {
        // Returns the stored array itself, so changes made by callers show up in this object.
        return cnpj;
    }

    /**
     * Sets the value of the cnpj property.
     * 
     */
    public void setCnpj(String[] value) {
        this.cnpj = value;
    }

}
