package br.com.lanledor.nfe.classes.recepcao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * protNFe inside nfeProc; only read here, so only the protocol fields the code uses are bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtNFe")
public class TProtNFe {

    protected TProtNFe.InfProt infProt;

    public TProtNFe.InfProt getInfProt() {
        return infProt;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class InfProt {

        protected String chNFe, dhRecbto, nProt;

        public String getChNFe() {
            return chNFe;
        }

        public String getDhRecbto() {
            return dhRecbto;
        }

        public String getNProt() {
            return nProt;
        }
    }
}
