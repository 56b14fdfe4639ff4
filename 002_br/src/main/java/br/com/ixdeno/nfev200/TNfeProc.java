/*
 * JAXB binding for the nfeProc root element, which pairs a note (NFe element) with its protocol
 * (protNFe) under a required versao attribute. Field access means the annotated fields, not the
 * getters, drive marshalling, and propOrder puts NFe before protNFe.
 */
package br.com.ixdeno.nfev200;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNfeProc", propOrder = { "nFe", "protNFe" })
@XmlRootElement(name = "nfeProc")
public class TNfeProc {

    // The element name is set explicitly because JAXB would otherwise use the field name nFe,
    // which differs in case from the element NFe.
    @XmlElement(name = "NFe", required = true)
    protected TNFe nFe;
    @XmlElement(required = true)
    protected TProtNFe protNFe;
    @XmlAttribute(required = true)
    protected String versao;

    public TNFe getNFe() {
        return nFe;
    }

    public void setNFe(TNFe value) {
        this.nFe = value;
    }

    public TProtNFe getProtNFe() {
        return protNFe;
    }

    public void setProtNFe(TProtNFe value) {
        this.protNFe = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

}
