/*
 * Binds the reply to a number-range voiding so JAXB can unmarshal it; callers reach the result
 * through getInfInut and then the four string getters, which return the reply's text as it was.
 */
package br.com.lanledor.nfe.classes.inutilizacao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * retInutNFe, the answer to a number-range voiding; only read. The package default is xmldsig, so
 * the elements name the NF-e namespace themselves.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetInutNFe")
public class TRetInutNFe {

    @XmlElement(namespace = "http://www.portalfiscal.inf.br/nfe", required = true)
    protected TRetInutNFe.InfInut infInut;

    public TRetInutNFe.InfInut getInfInut() {
        return infInut;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class InfInut {

        /**
         * None of the four is marked required, so each is left null when the reply omits that
         * element; check for null before parsing cStat or dhRecbto.
         */
        @XmlElement(namespace = "http://www.portalfiscal.inf.br/nfe")
        protected String cStat, xMotivo, dhRecbto, nProt;

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public String getDhRecbto() {
            return dhRecbto;
        }

        public String getNProt() {
            return nProt;
        }
    }
}
