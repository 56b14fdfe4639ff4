package br.com.lanledor.nfe.classes.recepcao;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Lets the package be used as a JAXB context path. NFe is declared here, so a note is read as
 * JAXBElement&lt;TNFe&gt;; enviNFe, nfeProc and retEnviNFe are root classes of their own.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _NFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "NFe");

    public ObjectFactory() {
    }

    public TEnviNFe createTEnviNFe() {
        return new TEnviNFe();
    }

    public TNFe createTNFe() {
        return new TNFe();
    }

    public TNFe.InfNFe createTNFeInfNFe() {
        return new TNFe.InfNFe();
    }

    public TNfeProc createTNfeProc() {
        return new TNfeProc();
    }

    public TProtNFe createTProtNFe() {
        return new TProtNFe();
    }

    public TProtNFe.InfProt createTProtNFeInfProt() {
        return new TProtNFe.InfProt();
    }

    public TRetEnviNFe createTRetEnviNFe() {
        return new TRetEnviNFe();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "NFe")
    public JAXBElement<TNFe> createNFe(TNFe value) {
        return new JAXBElement<TNFe>(_NFe_QNAME, TNFe.class, null, value);
    }
}
