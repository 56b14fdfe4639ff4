/*
 * Lets a JAXBContext built on this package recognise the NFe root element: TNFe has no root
 * annotation, so createNFe's element declaration maps NFe to TNFe, and callers take the note from
 * JAXBElement.getValue().
 */
package br.com.ixdeno.nfev200;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** JAXB registry; reading an NFe yields a JAXBElement&lt;TNFe&gt;. */
@XmlRegistry
public class ObjectFactory {

    private final static QName _NFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "NFe");

    public TNFe createTNFe() {
        return new TNFe();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "NFe")
    public JAXBElement<TNFe> createNFe(TNFe value) {
        return new JAXBElement<TNFe>(_NFe_QNAME, TNFe.class, null, value);
    }
}
