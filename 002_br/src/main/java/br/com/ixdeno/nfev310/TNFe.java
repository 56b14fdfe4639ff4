/*
 * A caller unmarshals through this package's ObjectFactory, then descends from infNFe into ide,
 * emit, dest, entrega, det, total, transp and infAdic with the getters. An element missing from
 * the XML leaves its field null, except for det and vol, whose getters return an empty list
 * instead. Values stay unparsed strings or UF enums, so the caller converts amounts and dates.
 */
package br.com.ixdeno.nfev310;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** NFe (layout 3.10), read for the mini-DANFE and labels; only the elements used are bound. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNFe", propOrder = { "infNFe" })
public class TNFe {

    // Null when the NFe element has no infNFe child.
    @XmlElement(required = true)
    protected TNFe.InfNFe infNFe;

    public TNFe.InfNFe getInfNFe() {
        return infNFe;
    }

    // propOrder must list every bound field by name; a new field that is not listed here makes
    // JAXBContext creation fail.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "ide", "emit", "dest", "entrega", "det", "total", "transp", "infAdic" })
    public static class InfNFe {

        protected Ide ide;
        protected Emit emit;
        protected Dest dest;
        // The delivery place reuses TLocal, so only its CPF is read.
        protected TLocal entrega;
        // Holds one entry per det element in document order; read it through getDet, which never
        // returns null.
        protected List<Det> det;
        protected Total total;
        protected Transp transp;
        protected InfAdic infAdic;
        // The Id attribute, e.g. NFe followed by the 44-digit key, returned as is with the prefix
        // included.
        @XmlAttribute(name = "Id")
        protected String id;

        public Ide getIde() {
            return ide;
        }

        public Emit getEmit() {
            return emit;
        }

        public Dest getDest() {
            return dest;
        }

        public TLocal getEntrega() {
            return entrega;
        }

        // Creates and keeps an empty list when the note has no det, so loops over items need no
        // null check.
        public List<Det> getDet() {
            if (det == null) {
                det = new ArrayList<Det>();
            }
            return det;
        }

        public Total getTotal() {
            return total;
        }

        public Transp getTransp() {
            return transp;
        }

        public InfAdic getInfAdic() {
            return infAdic;
        }

        public String getId() {
            return id;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "serie", "nNF", "dhEmi", "tpNF" })
        public static class Ide {

            // dhEmi is returned exactly as written, offset included, and has to be parsed by the
            // caller.
            protected String serie, nNF, dhEmi, tpNF;

            public String getSerie() {
                return serie;
            }

            public String getNNF() {
                return nNF;
            }

            public String getDhEmi() {
                return dhEmi;
            }

            public String getTpNF() {
                return tpNF;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "CNPJ", "CPF", "xNome", "enderEmit", "IE" })
        public static class Emit {

            // The issuer is identified by CNPJ or CPF; whichever the XML omits reads as null.
            protected String CNPJ, CPF, xNome;
            // Typed TEnderEmi, so its UF is a TUfEmi, which has no EX constant.
            protected TEnderEmi enderEmit;
            protected String IE;

            public String getCNPJ() {
                return CNPJ;
            }

            public String getCPF() {
                return CPF;
            }

            public String getXNome() {
                return xNome;
            }

            public TEnderEmi getEnderEmit() {
                return enderEmit;
            }

            public String getIE() {
                return IE;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "CNPJ", "CPF", "xNome", "enderDest", "IE" })
        public static class Dest {

            protected String CNPJ, CPF, xNome;
            // Typed TEndereco, whose UF uses TUf and can hold EX for a recipient abroad.
            protected TEndereco enderDest;
            protected String IE;

            public String getCNPJ() {
                return CNPJ;
            }

            public String getCPF() {
                return CPF;
            }

            public String getXNome() {
                return xNome;
            }

            public TEndereco getEnderDest() {
                return enderDest;
            }

            public String getIE() {
                return IE;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "prod" })
        public static class Det {

            protected Prod prod;

            public Prod getProd() {
                return prod;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = { "CFOP" })
            public static class Prod {

                // Only CFOP is read from each item's prod; all other product data is skipped.
                protected String CFOP;

                public String getCFOP() {
                    return CFOP;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "ICMSTot" })
        public static class Total {

            // The field and the nested class share the name ICMSTot, which is also the element
            // name JAXB reads.
            protected ICMSTot ICMSTot;

            public ICMSTot getICMSTot() {
                return ICMSTot;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = { "vNF" })
            public static class ICMSTot {

                // Total note value as the decimal text of the XML, e.g. 150.00, left for the
                // caller to convert.
                protected String vNF;

                public String getVNF() {
                    return vNF;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "vol" })
        public static class Transp {

            protected List<Vol> vol;

            // Same lazy empty-list pattern as getDet, so a note without vol gives an empty list.
            public List<Vol> getVol() {
                if (vol == null) {
                    vol = new ArrayList<Vol>();
                }
                return vol;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = { "qVol" })
            public static class Vol {

                // The volume count is kept as text; an absent qVol reads as null.
                protected String qVol;

                public String getQVol() {
                    return qVol;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "infCpl" })
        public static class InfAdic {

            // Complementary information text; null when infAdic has no infCpl.
            protected String infCpl;

            public String getInfCpl() {
                return infCpl;
            }
        }
    }
}
