/*
 * Lets a JAXBContext built on this package read and write retEnviNFe. TRetEnviNFe has no root
 * annotation, so createRetEnviNFe maps the element to it: unmarshalling returns a JAXBElement
 * whose getValue() holds the reply, and writing one back means wrapping it with createRetEnviNFe.
 */
package br.com.ixdeno.nfev310.retreci;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** JAXB registry; reading retEnviNFe yields a JAXBElement&lt;TRetEnviNFe&gt;. */
@XmlRegistry
public class ObjectFactory {

    private final static QName _RetEnviNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "retEnviNFe");

    public TRetEnviNFe createTRetEnviNFe() {
        return new TRetEnviNFe();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "retEnviNFe")
    public JAXBElement<TRetEnviNFe> createRetEnviNFe(TRetEnviNFe value) {
        return new JAXBElement<TRetEnviNFe>(_RetEnviNFe_QNAME, TRetEnviNFe.class, null, value);
    }
}
