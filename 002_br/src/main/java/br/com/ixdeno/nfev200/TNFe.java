/*
 * JAXB binding for reading a layout 2.00 NFe down to the environment type, the recipient and the
 * carrier. A caller unmarshals through this package's ObjectFactory and walks infNFe, ide, dest
 * and transp with the getters. Elements outside this tree are skipped, and any bound element
 * missing from the XML leaves its field null.
 */
package br.com.ixdeno.nfev200;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * NFe (layout 2.00); only read, so only the elements the code uses are bound. Avulsa, Det and
 * Cana are named by the integrator tree only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNFe", propOrder = { "infNFe" })
public class TNFe {

    @XmlElement(required = true)
    protected TNFe.InfNFe infNFe;

    public TNFe.InfNFe getInfNFe() {
        return infNFe;
    }

    // Adding a field means adding its name to propOrder; otherwise creating the JAXBContext fails.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "ide", "dest", "transp" })
    public static class InfNFe {

        // Each of these is null when the note lacks the element, so callers test before
        // descending.
        protected Ide ide;
        protected Dest dest;
        protected Transp transp;

        public Ide getIde() {
            return ide;
        }

        public Dest getDest() {
            return dest;
        }

        public Transp getTransp() {
            return transp;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "tpAmb" })
        public static class Ide {

            protected String tpAmb;

            public String getTpAmb() {
                return tpAmb;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "CNPJ", "CPF", "xNome" })
        public static class Dest {

            // Whichever of CNPJ and CPF the XML omits is returned as null.
            protected String CNPJ, CPF, xNome;

            public String getCNPJ() {
                return CNPJ;
            }

            public String getCPF() {
                return CPF;
            }

            public String getXNome() {
                return xNome;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { "transporta" })
        public static class Transp {

            // Null when the XML has no transporta element under transp.
            protected Transporta transporta;

            public Transporta getTransporta() {
                return transporta;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = { "CNPJ", "CPF", "xNome" })
            public static class Transporta {

                protected String CNPJ, CPF, xNome;

                public String getCNPJ() {
                    return CNPJ;
                }

                public String getCPF() {
                    return CPF;
                }

                public String getXNome() {
                    return xNome;
                }
            }
        }

        // These classes have no fields and are not in propOrder, so they add nothing to what JAXB
        // reads.
        public static class Avulsa {
        }

        public static class Det {
        }

        public static class Cana {
        }
    }
}
