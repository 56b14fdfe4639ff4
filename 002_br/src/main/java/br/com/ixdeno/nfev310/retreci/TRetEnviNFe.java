package br.com.ixdeno.nfev310.retreci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * retEnviNFe (layout 3.10): a receipt (infRec) or, for synchronous sending, the protocol itself.
 * The receipt cache stores it and reads it back, so every element is bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnviNFe", propOrder = { "tpAmb", "verAplic", "cStat", "xMotivo", "cUF", "dhRecbto",
        "infRec", "protNFe" })
public class TRetEnviNFe {

    protected String tpAmb, verAplic, cStat, xMotivo, cUF, dhRecbto;
    protected TRetEnviNFe.InfRec infRec;
    protected TProtNFe protNFe;
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public TRetEnviNFe.InfRec getInfRec() {
        return infRec;
    }

    public TProtNFe getProtNFe() {
        return protNFe;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "nRec", "tMed" })
    public static class InfRec {

        protected String nRec, tMed;

        public String getNRec() {
            return nRec;
        }
    }
}
