package br.com.lanledor.nfe.classes.retcancelamento;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * retCancNFe, the answer to a cancellation; only read. The package default is xmldsig, so the
 * elements name the NF-e namespace themselves. The root comes from ObjectFactory.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetCancNFe")
public class TRetCancNFe {

    @XmlElement(namespace = "http://www.portalfiscal.inf.br/nfe", required = true)
    protected TRetCancNFe.InfCanc infCanc;

    public TRetCancNFe.InfCanc getInfCanc() {
        return infCanc;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class InfCanc {

        @XmlElement(namespace = "http://www.portalfiscal.inf.br/nfe")
        protected String cStat, xMotivo, chNFe, nProt;

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public String getChNFe() {
            return chNFe;
        }

        public String getNProt() {
            return nProt;
        }
    }
}
