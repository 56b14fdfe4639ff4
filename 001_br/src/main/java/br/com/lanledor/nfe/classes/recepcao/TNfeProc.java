/*
 * Root class for nfeProc: JAXB reads the NFe child into a TNFe, which keeps the note content as
 * DOM, and protNFe into a TProtNFe; propOrder writes NFe before protNFe.
 */
package br.com.lanledor.nfe.classes.recepcao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * nfeProc: the note followed by its authorization protocol.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNfeProc", propOrder = { "nFe", "protNFe" })
@XmlRootElement(name = "nfeProc")
public class TNfeProc {

    // The explicit name is needed because the field is nFe, and its default element name would not
    // match NFe.
    @XmlElement(name = "NFe", required = true)
    protected TNFe nFe;
    @XmlElement(required = true)
    protected TProtNFe protNFe;
    @XmlAttribute(required = true)
    protected String versao;

    public TNFe getNFe() {
        return nFe;
    }

    public TProtNFe getProtNFe() {
        return protNFe;
    }
}
