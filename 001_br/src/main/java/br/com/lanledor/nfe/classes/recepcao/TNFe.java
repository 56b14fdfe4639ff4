/*
 * Binds the note so that JAXB fills only the Id and versao attributes of infNFe and keeps every
 * child element as a DOM Element; the rest is reached through view classes built on ElementoXml.
 * Each InfNFe getter searches conteudo by local name when it is called and wraps the match in a
 * new view. Views read child text the same way, so they hold no copies and always reflect the
 * current DOM. A missing single element yields null, and a repeated one yields an empty list.
 */
package br.com.lanledor.nfe.classes.recepcao;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * The note (NFe). It is read, cached to file and sent again, so everything it holds is kept: the
 * content of infNFe and the ds:Signature after it stay as DOM, in their original order, and only
 * the Id of infNFe is bound. The getters below read the parts the code uses from that DOM.
 * The root element NFe comes from ObjectFactory.createNFe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNFe", propOrder = { "infNFe", "outros" })
public class TNFe {

    // required = true only shapes a generated schema; unmarshalling a note without infNFe leaves
    // this field null rather than failing.
    @XmlElement(required = true)
    protected TNFe.InfNFe infNFe;
    // Signature (and whatever a later layout puts after infNFe).
    @XmlAnyElement
    protected List<Element> outros;

    public TNFe.InfNFe getInfNFe() {
        return infNFe;
    }

    // Anonymous type; its two attributes are bound fields, and all child elements land in conteudo
    // in document order, which marshalling writes back unchanged.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class InfNFe {

        // ide, emit, dest, det, total, transp, ... exactly as read.
        @XmlAnyElement
        protected List<Element> conteudo;
        /**
         * No accessor reads versao; it is bound so that marshalling writes the attribute back.
         */
        @XmlAttribute(name = "versao", required = true)
        protected String versao;
        @XmlAttribute(name = "Id", required = true)
        protected String id;

        public String getId() {
            return id;
        }

        /**
         * Replaces only the bound attribute; the DOM in conteudo and the elements kept in outros
         * are left as they were.
         */
        public void setId(String value) {
            id = value;
        }

        /**
         * primeiro returns null for a null conteudo or when there is no ide child, and visao then
         * skips the constructor, so the caller gets null rather than an empty view.
         */
        public Ide getIde() {
            return ElementoXml.visao(ElementoXml.primeiro(conteudo, "ide"), Ide::new);
        }

        public Emit getEmit() {
            return ElementoXml.visao(ElementoXml.primeiro(conteudo, "emit"), Emit::new);
        }

        /**
         * Matching uses getLocalName, so the namespace prefix of dest plays no part; if several
         * dest elements appear, only the first is used.
         */
        public Dest getDest() {
            return ElementoXml.visao(ElementoXml.primeiro(conteudo, "dest"), Dest::new);
        }

        /**
         * Never returns null: no det children, or a null conteudo, gives an empty list, and three
         * det elements give three Det views in document order.
         */
        public List<Det> getDet() {
            return ElementoXml.todos(conteudo, "det", Det::new);
        }

        public Total getTotal() {
            return ElementoXml.visao(ElementoXml.primeiro(conteudo, "total"), Total::new);
        }

        public Transp getTransp() {
            return ElementoXml.visao(ElementoXml.primeiro(conteudo, "transp"), Transp::new);
        }

        /**
         * Each view class only adds getters that pass one child name to texto, which takes
         * getTextContent of the first match, so an empty element gives "" while a missing one
         * gives null.
         */
        public static class Ide extends ElementoXml {

            Ide(Element elemento) {
                super(elemento);
            }

            public String getSerie() {
                return texto("serie");
            }

            public String getNNF() {
                return texto("nNF");
            }

            /** Layout 2.00 date; null on 3.10 notes, which carry dhEmi. */
            public String getDEmi() {
                return texto("dEmi");
            }

            public String getDhEmi() {
                return texto("dhEmi");
            }

            public String getTpNF() {
                return texto("tpNF");
            }

            public String getTpAmb() {
                return texto("tpAmb");
            }
        }

        public static class Emit extends ElementoXml {

            Emit(Element elemento) {
                super(elemento);
            }

            public String getCNPJ() {
                return texto("CNPJ");
            }

            public String getIE() {
                return texto("IE");
            }
        }

        public static class Dest extends ElementoXml {

            Dest(Element elemento) {
                super(elemento);
            }

            /**
             * A destination carrying CPF instead of CNPJ has no CNPJ child, so this returns null
             * and getCPF holds the value.
             */
            public String getCNPJ() {
                return texto("CNPJ");
            }

            public String getCPF() {
                return texto("CPF");
            }

            public String getXNome() {
                return texto("xNome");
            }

            /**
             * Uses the instance visao, which searches only this dest element's direct children,
             * and returns null when enderDest is absent.
             */
            public TEndereco getEnderDest() {
                return visao("enderDest", TEndereco::new);
            }
        }

        public static class Det extends ElementoXml {

            Det(Element elemento) {
                super(elemento);
            }

            public Prod getProd() {
                return visao("prod", Prod::new);
            }

            public static class Prod extends ElementoXml {

                Prod(Element elemento) {
                    super(elemento);
                }

                public String getCEAN() {
                    return texto("cEAN");
                }

                public String getCFOP() {
                    return texto("CFOP");
                }

                /**
                 * Quantities and prices come back as raw text, for example "10.0000" stays that
                 * string; any parsing or rounding is left to the caller.
                 */
                public String getQCom() {
                    return texto("qCom");
                }

                public String getVUnCom() {
                    return texto("vUnCom");
                }

                public String getCEANTrib() {
                    return texto("cEANTrib");
                }

                public String getQTrib() {
                    return texto("qTrib");
                }

                public String getVUnTrib() {
                    return texto("vUnTrib");
                }
            }
        }

        public static class Total extends ElementoXml {

            Total(Element elemento) {
                super(elemento);
            }

            /**
             * Returns null when total has no ICMSTot child, and then none of the values below can
             * be reached.
             */
            public ICMSTot getICMSTot() {
                return visao("ICMSTot", ICMSTot::new);
            }

            public static class ICMSTot extends ElementoXml {

                ICMSTot(Element elemento) {
                    super(elemento);
                }

                public String getVBC() {
                    return texto("vBC");
                }

                public String getVICMS() {
                    return texto("vICMS");
                }

                public String getVBCST() {
                    return texto("vBCST");
                }

                public String getVST() {
                    return texto("vST");
                }

                public String getVProd() {
                    return texto("vProd");
                }

                public String getVFrete() {
                    return texto("vFrete");
                }

                public String getVSeg() {
                    return texto("vSeg");
                }

                public String getVDesc() {
                    return texto("vDesc");
                }

                public String getVII() {
                    return texto("vII");
                }

                public String getVIPI() {
                    return texto("vIPI");
                }

                public String getVPIS() {
                    return texto("vPIS");
                }

                public String getVCOFINS() {
                    return texto("vCOFINS");
                }

                public String getVOutro() {
                    return texto("vOutro");
                }

                /**
                 * Text as written in the note, for example "150.00"; the other totals are not
                 * summed or checked against it here.
                 */
                public String getVNF() {
                    return texto("vNF");
                }
            }
        }

        public static class Transp extends ElementoXml {

            Transp(Element elemento) {
                super(elemento);
            }

            public Transporta getTransporta() {
                return visao("transporta", Transporta::new);
            }

            /**
             * Like getDet, this builds a new list on each call and returns an empty list, not
             * null, when transp has no vol children.
             */
            public List<Vol> getVol() {
                return todos(filhos(elemento), "vol", Vol::new);
            }

            public static class Transporta extends ElementoXml {

                Transporta(Element elemento) {
                    super(elemento);
                }

                public String getCNPJ() {
                    return texto("CNPJ");
                }

                public String getCPF() {
                    return texto("CPF");
                }

                public String getXNome() {
                    return texto("xNome");
                }
            }

            public static class Vol extends ElementoXml {

                Vol(Element elemento) {
                    super(elemento);
                }

                public String getQVol() {
                    return texto("qVol");
                }

                public String getEsp() {
                    return texto("esp");
                }
            }
        }
    }
}
