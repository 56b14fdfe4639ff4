/*
 * Binds protNFe. infProt carries the authority's answer for one note, and an optional ds:Signature
 * follows it. Readers use the InfProt getters for the status code, receipt time and protocol
 * number. The remaining fields are carried so the element is complete when it is written out.
 */
package br.com.lanledor.nfe.controle.eventoret;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * protNFe. It is written back out as the stored protocol, so every element of the layout is
 * bound, the signature included.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtNFe", propOrder = { "infProt", "signature" })
public class TProtNFe {

    @XmlElement(required = true)
    protected TProtNFe.InfProt infProt;
    // Not required: a protocol without a signature leaves this null, and nothing is written for it
    // on output.
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public TProtNFe.InfProt getInfProt() {
        return infProt;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "tpAmb", "verAplic", "chNFe", "dhRecbto", "nProt", "digVal",
            "cStat", "xMotivo", "cMsg", "xMsg" })
    public static class InfProt {

        // Plain fields under FIELD access become child elements named exactly as the fields, in
        // propOrder order. Every value stays as text.
        protected String tpAmb, verAplic, chNFe, dhRecbto, nProt, digVal, cStat, xMotivo, cMsg, xMsg;
        // Id is an attribute of infProt, not a child element.
        @XmlAttribute(name = "Id")
        protected String id;

        public String getCStat() {
            return cStat;
        }

        public String getDhRecbto() {
            return dhRecbto;
        }

        public String getNProt() {
            return nProt;
        }
    }
}
