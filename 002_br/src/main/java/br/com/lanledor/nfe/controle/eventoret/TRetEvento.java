/*
 * Binds retEvento, the authority's answer to one event. infEvento holds the result and an optional
 * ds:Signature follows it. Getters expose the status code, event type, registration time and
 * protocol number. The other infEvento fields are bound so the element round-trips whole inside
 * TProcEvento.
 */
package br.com.lanledor.nfe.controle.eventoret;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * retEvento inside procEventoNFe. Written back out with its TProcEvento, so the whole layout is
 * bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEvento", propOrder = { "infEvento", "signature" })
public class TRetEvento {

    @XmlElement(required = true)
    protected TRetEvento.InfEvento infEvento;
    // Optional: when null it is left out on output.
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public TRetEvento.InfEvento getInfEvento() {
        return infEvento;
    }

    // Anonymous type, so its name cannot clash with the InfEvento type nested under TEvento in the
    // same context.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "tpAmb", "verAplic", "cOrgao", "cStat", "xMotivo", "chNFe",
            "tpEvento", "xEvento", "nSeqEvento", "CNPJDest", "CPFDest", "emailDest", "dhRegEvento", "nProt" })
    public static class InfEvento {

        // CNPJDest and CPFDest keep their uppercase letters because FIELD access takes element
        // names from the field names as written. The field names and the propOrder entries must
        // match exactly.
        protected String tpAmb, verAplic, cOrgao, cStat, xMotivo, chNFe, tpEvento, xEvento, nSeqEvento,
                CNPJDest, CPFDest, emailDest, dhRegEvento, nProt;
        @XmlAttribute(name = "Id")
        protected String id;

        public String getCStat() {
            return cStat;
        }

        public String getTpEvento() {
            return tpEvento;
        }

        public String getDhRegEvento() {
            return dhRegEvento;
        }

        public String getNProt() {
            return nProt;
        }
    }
}
