/*
 * Unmarshalled as the protNFe child of TRetEnviNFe and marshalled again with it; infProt's fields
 * come out in propOrder, and versao is written as an attribute.
 */
package br.com.ixdeno.nfev310.retreci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * protNFe (layout 3.10). Written back out with its TRetEnviNFe, so every element is bound; the
 * ds:Signature is kept as DOM.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtNFe", propOrder = { "infProt", "signature" })
public class TProtNFe {

    @XmlElement(required = true)
    protected TProtNFe.InfProt infProt;
    // XmlAnyElement receives an element that has no bound field here, so the signature after
    // infProt lands in this field untouched and is written back as read.
    @XmlAnyElement
    protected Element signature;
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public TProtNFe.InfProt getInfProt() {
        return infProt;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "tpAmb", "verAplic", "chNFe", "dhRecbto", "nProt", "digVal",
            "cStat", "xMotivo", "cMsg", "xMsg" })
    public static class InfProt {

        // Every child of infProt has a field, including those without getters, so none is dropped
        // when the protocol is written back; a null field simply produces no element.
        protected String tpAmb, verAplic, chNFe, dhRecbto, nProt, digVal, cStat, xMotivo, cMsg, xMsg;
        @XmlAttribute(name = "Id")
        protected String id;

        public String getChNFe() {
            return chNFe;
        }

        public String getDhRecbto() {
            return dhRecbto;
        }

        public String getNProt() {
            return nProt;
        }

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }
    }
}
