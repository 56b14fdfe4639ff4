/*
 * JAXB binding used to write an envDPEC document. The caller builds an InfDPEC holding one IdeDec
 * and one ResNFe per note through the setters, sets versao, and marshals a TDPEC directly, since
 * the class is a root element. With field access each field is bound under its own name, and
 * elements come out in the propOrder listed on each class. String fields are written verbatim, so
 * any number or date formatting is the caller's job.
 */
package br.com.ixdeno.dpec.classes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * envDPEC (layout 1.01): infDPEC with the declarant (ideDec) and one resNFe per note. Built here
 * and signed afterwards as text; reading a signed file ignores the signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TDPEC", propOrder = { "infDPEC" })
@XmlRootElement(name = "envDPEC")
public class TDPEC {

    @XmlElement(required = true)
    protected TDPEC.InfDPEC infDPEC;
    // Written as the versao attribute of envDPEC; required only marks the schema, and a null value
    // is simply left out when marshalling.
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public TDPEC.InfDPEC getInfDPEC() {
        return infDPEC;
    }

    public void setInfDPEC(TDPEC.InfDPEC value) {
        this.infDPEC = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    // Every name in propOrder must match a bound field of the class; adding a field without
    // listing it here makes creating the JAXBContext fail.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "ideDec", "resNFe" })
    public static class InfDPEC {

        @XmlElement(required = true)
        protected TDPEC.InfDPEC.IdeDec ideDec;
        @XmlElement(required = true)
        protected List<TDPEC.InfDPEC.ResNFe> resNFe;
        @XmlAttribute(name = "Id", required = true)
        protected String id;

        public void setIdeDec(TDPEC.InfDPEC.IdeDec value) {
            this.ideDec = value;
        }

        // Creates the list on first call, so callers add notes to the returned list instead of
        // calling setResNFe; each entry becomes one resNFe element.
        public List<TDPEC.InfDPEC.ResNFe> getResNFe() {
            if (resNFe == null) {
                resNFe = new ArrayList<TDPEC.InfDPEC.ResNFe>();
            }
            return this.resNFe;
        }

        public void setResNFe(List<TDPEC.InfDPEC.ResNFe> value) {
            this.resNFe = value;
        }

        public void setId(String value) {
            this.id = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "cUF", "tpAmb", "verProc", "CNPJ", "IE" })
        public static class IdeDec {

            // All five are plain strings written as elements in the propOrder above; a field left
            // null produces no element.
            protected String cUF, tpAmb, verProc, CNPJ, IE;

            public void setCUF(String value) {
                this.cUF = value;
            }

            public void setTpAmb(String value) {
                this.tpAmb = value;
            }

            public void setVerProc(String value) {
                this.verProc = value;
            }

            public void setCNPJ(String value) {
                this.CNPJ = value;
            }

            public void setIE(String value) {
                this.IE = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "chNFe", "CNPJ", "CPF", "UF", "vNF", "vICMS", "vST" })
        public static class ResNFe {

            // Set only one of CNPJ and CPF; the one left null is not written.
            protected String chNFe, CNPJ, CPF;
            // Written as the TUf constant name, e.g. TUf.SP becomes SP.
            protected TUf UF;
            protected String vNF, vICMS, vST;

            public String getChNFe() {
                return chNFe;
            }

            public void setChNFe(String value) {
                this.chNFe = value;
            }

            public void setCNPJ(String value) {
                this.CNPJ = value;
            }

            public void setCPF(String value) {
                this.CPF = value;
            }

            public TUf getUF() {
                return UF;
            }

            public void setUF(TUf value) {
                this.UF = value;
            }

            public void setVNF(String value) {
                this.vNF = value;
            }

            public void setVICMS(String value) {
                this.vICMS = value;
            }

            public void setVST(String value) {
                this.vST = value;
            }
        }
    }
}
