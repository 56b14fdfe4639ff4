/*
 * Declares the layout 2.00 note as a tree of static nested classes that nest the way the elements
 * they are named after nest, for example Prod inside Det inside InfNFe. None of them has a field
 * or accessor, so an instance created by JAXB holds none of the content of its element, and the
 * outer TNFe carries no JAXB annotation at all.
 */
package br.com.lanledor.nfe.classes.retrecepcao;

import javax.xml.bind.annotation.XmlType;

/**
 * The note tree of layout 2.00 as this package's ObjectFactory names it. Nothing reads a note
 * through this package (notes are bound in classes.recepcao), so the classes are empty.
 */
public class TNFe {

    /**
     * Every nested class is static because JAXB can only instantiate nested classes that need no
     * enclosing instance; name = "" makes each an anonymous type, so JAXB derives no global XML
     * type name from its simple name.
     */
    @XmlType(name = "")
    public static class InfNFe {
        /**
         * Three levels deep, Ide, NFref and RefNF, and all empty, so nothing below ide is bound
         * here.
         */
        @XmlType(name = "")
        public static class Ide {
            @XmlType(name = "")
            public static class NFref {
                @XmlType(name = "")
                public static class RefNF {
                }
            }
        }

        /**
         * Emit and Dest share their simple names with the DOM view classes in
         * classes.recepcao.TNFe.InfNFe; the two sets are unrelated types, and nothing here
         * converts between them.
         */
        @XmlType(name = "")
        public static class Emit {
        }

        @XmlType(name = "")
        public static class Avulsa {
        }

        @XmlType(name = "")
        public static class Dest {
        }

        /**
         * Det carries the deepest branches, Prod and Imposto, with further levels under each;
         * every leaf is as empty as the classes above it.
         */
        @XmlType(name = "")
        public static class Det {
            @XmlType(name = "")
            public static class Prod {
                /**
                 * DI contains Adi one level down; Comb is the only other class under Prod with
                 * nested classes.
                 */
                @XmlType(name = "")
                public static class DI {
                    @XmlType(name = "")
                    public static class Adi {
                    }
                }

                @XmlType(name = "")
                public static class VeicProd {
                }

                @XmlType(name = "")
                public static class Med {
                }

                @XmlType(name = "")
                public static class Arma {
                }

                /**
                 * Comb nests four empty classes: CIDE and three whose names begin with ICMS.
                 */
                @XmlType(name = "")
                public static class Comb {
                    @XmlType(name = "")
                    public static class CIDE {
                    }

                    @XmlType(name = "")
                    public static class ICMSComb {
                    }

                    @XmlType(name = "")
                    public static class ICMSInter {
                    }

                    @XmlType(name = "")
                    public static class ICMSCons {
                    }
                }
            }

            /**
             * Imposto holds one class per tax group (ICMS, IPI, II, PIS, PISST, COFINS, COFINSST,
             * ISSQN), and the groups with alternatives nest one class per alternative.
             */
            @XmlType(name = "")
            public static class Imposto {
                /**
                 * Nine empty classes, from ICMS00 to ICMS90, one per group under ICMS.
                 */
                @XmlType(name = "")
                public static class ICMS {
                    @XmlType(name = "")
                    public static class ICMS00 {
                    }

                    @XmlType(name = "")
                    public static class ICMS10 {
                    }

                    @XmlType(name = "")
                    public static class ICMS20 {
                    }

                    @XmlType(name = "")
                    public static class ICMS30 {
                    }

                    @XmlType(name = "")
                    public static class ICMS40 {
                    }

                    @XmlType(name = "")
                    public static class ICMS51 {
                    }

                    @XmlType(name = "")
                    public static class ICMS60 {
                    }

                    @XmlType(name = "")
                    public static class ICMS70 {
                    }

                    @XmlType(name = "")
                    public static class ICMS90 {
                    }
                }

                @XmlType(name = "")
                public static class IPI {
                    @XmlType(name = "")
                    public static class IPITrib {
                    }

                    @XmlType(name = "")
                    public static class IPINT {
                    }
                }

                @XmlType(name = "")
                public static class II {
                }

                /**
                 * PIS and COFINS each nest the same four alternatives, with Aliq, Qtde, NT and
                 * Outr as name suffixes.
                 */
                @XmlType(name = "")
                public static class PIS {
                    @XmlType(name = "")
                    public static class PISAliq {
                    }

                    @XmlType(name = "")
                    public static class PISQtde {
                    }

                    @XmlType(name = "")
                    public static class PISNT {
                    }

                    @XmlType(name = "")
                    public static class PISOutr {
                    }
                }

                @XmlType(name = "")
                public static class PISST {
                }

                @XmlType(name = "")
                public static class COFINS {
                    @XmlType(name = "")
                    public static class COFINSAliq {
                    }

                    @XmlType(name = "")
                    public static class COFINSQtde {
                    }

                    @XmlType(name = "")
                    public static class COFINSNT {
                    }

                    @XmlType(name = "")
                    public static class COFINSOutr {
                    }
                }

                @XmlType(name = "")
                public static class COFINSST {
                }

                @XmlType(name = "")
                public static class ISSQN {
                }
            }
        }

        /**
         * Total nests ICMSTot, ISSQNtot and RetTrib; the ICMSTot view in classes.recepcao is the
         * one with getters for totals.
         */
        @XmlType(name = "")
        public static class Total {
            @XmlType(name = "")
            public static class ICMSTot {
            }

            @XmlType(name = "")
            public static class ISSQNtot {
            }

            @XmlType(name = "")
            public static class RetTrib {
            }
        }

        /**
         * Transp nests Transporta, RetTransp and Vol, with Lacres one level under Vol.
         */
        @XmlType(name = "")
        public static class Transp {
            @XmlType(name = "")
            public static class Transporta {
            }

            @XmlType(name = "")
            public static class RetTransp {
            }

            @XmlType(name = "")
            public static class Vol {
                @XmlType(name = "")
                public static class Lacres {
                }
            }
        }

        /**
         * Cobr, InfAdic, Exporta and Compra close the tree; like the rest, each declares a class
         * and nothing else.
         */
        @XmlType(name = "")
        public static class Cobr {
            @XmlType(name = "")
            public static class Fat {
            }

            @XmlType(name = "")
            public static class Dup {
            }
        }

        @XmlType(name = "")
        public static class InfAdic {
            @XmlType(name = "")
            public static class ObsCont {
            }

            @XmlType(name = "")
            public static class ObsFisco {
            }

            @XmlType(name = "")
            public static class ProcRef {
            }
        }

        @XmlType(name = "")
        public static class Exporta {
        }

        @XmlType(name = "")
        public static class Compra {
        }
    }
}
