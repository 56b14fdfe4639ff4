/*
 * Holds the factory methods JAXB calls while unmarshalling a cancellation reply; createRetCancNFe
 * maps the NF-e-namespaced retCancNFe element to TRetCancNFe, so callers call getValue() on the
 * result before reading infCanc.
 */
package br.com.lanledor.nfe.classes.retcancelamento;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Lets the package be used as a JAXB context path; retCancNFe is read as
 * JAXBElement&lt;TRetCancNFe&gt;.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _RetCancNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "retCancNFe");

    public ObjectFactory() {
    }

    public TRetCancNFe createTRetCancNFe() {
        return new TRetCancNFe();
    }

    public TRetCancNFe.InfCanc createTRetCancNFeInfCanc() {
        return new TRetCancNFe.InfCanc();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "retCancNFe")
    public JAXBElement<TRetCancNFe> createRetCancNFe(TRetCancNFe value) {
        return new JAXBElement<TRetCancNFe>(_RetCancNFe_QNAME, TRetCancNFe.class, null, value);
    }
}
