package br.com.lanledor.nfe.classes.estadoservicos;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Pedido de Consulta do Status do Serviço 
 *  
 * <p>Java class for the consStatServ element.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consStatServ", propOrder = {
	    "tpAmb",
	    "cuf",
	    "xServ"
})
@XmlRootElement(name = "consStatServ")
public class TConsStatServ {

    // propOrder fixes the order tpAmb, cUF, xServ on output; the versao attribute sits outside
    // that order.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String tpAmb;
    // The field is named cuf, but the element is cUF, so the explicit name keeps the XML case.
    @XmlElement(name = "cUF", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String cuf;
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String xServ;
    // This is written as an attribute of consStatServ and not as a child element; required only
    // affects generated schemas and is not checked at runtime.
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String versao;

    /**
     * @return possible object is
     * {@link String }
     *     
     */
    public String getTpAmb() {
        return tpAmb;
    }

    /**
     * @param value allowed object is
     * {@link String }
     *     
     */
    public void setTpAmb(String value) {
        tpAmb = value;
    }

    /**
     * @return possible object is
     * {@link String }
     *     
     */
    public String getCUF() {
        return cuf;
    }

    /**
     * @param value allowed object is
     * {@link String }
     *     
     */
    public void setCUF(String value) {
    	cuf = value;
    }

    /**
     * @return possible object is
     * {@link String }
     *     
     */
    public String getXServ() {
        return xServ;
    }

    /**
     * @param value allowed object is
     * {@link String }
     *     
     */
    public void setXServ(String value) {
    	xServ = value;
    }

    /**
     * @return possible object is
     * {@link String }
     *     
     */
    public String getVersao() {
        return versao;
    }

    /**
     * @param value allowed object is
     * {@link String }
     *     
     */
    public void setVersao(String value) {
    	versao = value;
    }

}
