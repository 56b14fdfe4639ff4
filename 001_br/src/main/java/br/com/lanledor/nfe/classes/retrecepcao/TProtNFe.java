package br.com.lanledor.nfe.classes.retrecepcao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * protNFe. ChecarLoteThread writes each protocol back out as the stored protocol XML that later
 * goes into nfeProc, so the whole layout is bound, the signature included, and the element is a
 * root of its own.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtNFe", propOrder = { "infProt", "signature" })
@XmlRootElement(name = "protNFe")
public class TProtNFe {

    @XmlElement(required = true)
    protected TProtNFe.InfProt infProt;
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
