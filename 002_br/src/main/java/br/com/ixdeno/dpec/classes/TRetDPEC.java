/*
 * JAXB binding for reading a retDPEC reply: unmarshalling yields a TRetDPEC whose InfDPECReg
 * carries status, reason, registration time, registration number and note key as unparsed strings.
 */
package br.com.ixdeno.dpec.classes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** retDPEC; only read, so only the elements the code uses are bound. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetDPEC", propOrder = { "infDPECReg" })
@XmlRootElement(name = "retDPEC")
public class TRetDPEC {

    // Stays null when the reply has no infDPECReg element, so callers check it before reading.
    protected TRetDPEC.InfDPECReg infDPECReg;

    public TRetDPEC.InfDPECReg getInfDPECReg() {
        return infDPECReg;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "cStat", "xMotivo", "dhRegDPEC", "nRegDPEC", "chNFe" })
    public static class InfDPECReg {

        // Reply elements not listed here are skipped on unmarshal instead of causing a failure.
        protected String cStat, xMotivo, dhRegDPEC, nRegDPEC, chNFe;

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public String getDhRegDPEC() {
            return dhRegDPEC;
        }

        public String getNRegDPEC() {
            return nRegDPEC;
        }

        public String getChNFe() {
            return chNFe;
        }
    }
}
