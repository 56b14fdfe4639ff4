/*
 * Acts as the JAXB registry for the classes of this package. Each no-argument create method
 * returns a new, empty instance of one mapped class, and its return type is how a JAXBContext
 * built on the package learns the full set of classes, including the deeply nested ones under
 * TNFe.InfNFe. The three @XmlElementDecl methods work differently: they wrap an object the caller
 * has already filled in a JAXBElement tagged with one of the static QName constants. That is what
 * lets Signature, retConsReciNFe and consReciNFe be marshalled as top-level elements, and on
 * unmarshalling they come back as JAXBElement. The class keeps no state beyond those constants, so
 * its methods can be called in any order.
 */
package br.com.lanledor.nfe.classes.retrecepcao;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The Signature element keeps the W3C signature namespace even though the package default is
     * the nfe namespace, so signature blocks serialize under their own namespace.
     */
    private final static QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");
    /**
     * The local parts of these two nfe-namespace names must match the schema exactly, because
     * incoming root tags are matched against them when unmarshalling.
     */
    private final static QName _RetConsReciNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "retConsReciNFe");
    private final static QName _ConsReciNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "consReciNFe");

    /**
     * JAXB creates the registry by reflection, so it needs a public no-argument constructor; there
     * are no fields to set up.
     */
    public ObjectFactory() {
    }

    /**
     * Each create method hands back a distinct object with all fields unset, and nothing is pooled
     * or shared between calls; the caller fills it in and links it to its parent object.
     */
    public TNFe.InfNFe createTNFeInfNFe() {
        return new TNFe.InfNFe();
    }

    public TNFe.InfNFe.Compra createTNFeInfNFeCompra() {
        return new TNFe.InfNFe.Compra();
    }

    /**
     * Nested types follow the element nesting path: DI sits under Prod, which sits under Det, so
     * the method name joins every enclosing class name from TNFe down.
     */
    public TNFe.InfNFe.Det.Prod.DI createTNFeInfNFeDetProdDI() {
        return new TNFe.InfNFe.Det.Prod.DI();
    }

    public TNFe.InfNFe.Total.RetTrib createTNFeInfNFeTotalRetTrib() {
        return new TNFe.InfNFe.Total.RetTrib();
    }

    public TNFe.InfNFe.Det.Imposto.PISST createTNFeInfNFeDetImpostoPISST() {
        return new TNFe.InfNFe.Det.Imposto.PISST();
    }

    /**
     * ICMS is a container whose alternative children (ICMS00, ICMS10, ICMS20 and the rest, created
     * further down) are separate classes, so each child needs its own factory method here.
     */
    public TNFe.InfNFe.Det.Imposto.ICMS createTNFeInfNFeDetImpostoICMS() {
        return new TNFe.InfNFe.Det.Imposto.ICMS();
    }

    public TNFe.InfNFe.InfAdic createTNFeInfNFeInfAdic() {
        return new TNFe.InfNFe.InfAdic();
    }

    public TNFe.InfNFe.Avulsa createTNFeInfNFeAvulsa() {
        return new TNFe.InfNFe.Avulsa();
    }

    /**
     * The signature-related types are registered in this class as well, so one context over this
     * package can handle a signed message without a second package.
     */
    public SignatureValueType createSignatureValueType() {
        return new SignatureValueType();
    }

    public TNFe.InfNFe.Ide.NFref createTNFeInfNFeIdeNFref() {
        return new TNFe.InfNFe.Ide.NFref();
    }

    public SignatureType createSignatureType() {
        return new SignatureType();
    }

    /**
     * This creates only the outer TNFe object; nested parts such as InfNFe are separate objects
     * that come from their own factory methods.
     */
    public TNFe createTNFe() {
        return new TNFe();
    }

    /**
     * This returns a bare TConsReciNFe; to marshal it as a document root, pass it to
     * createConsReciNFe, which supplies the element name and namespace.
     */
    public TConsReciNFe createTConsReciNFe() {
        return new TConsReciNFe();
    }

    public TNFe.InfNFe.Cobr createTNFeInfNFeCobr() {
        return new TNFe.InfNFe.Cobr();
    }

    public TNFe.InfNFe.Total createTNFeInfNFeTotal() {
        return new TNFe.InfNFe.Total();
    }

    public TNFe.InfNFe.Transp createTNFeInfNFeTransp() {
        return new TNFe.InfNFe.Transp();
    }

    public TNFe.InfNFe.Det.Imposto.COFINSST createTNFeInfNFeDetImpostoCOFINSST() {
        return new TNFe.InfNFe.Det.Imposto.COFINSST();
    }

    /**
     * PIS and COFINS each have several variant classes (Aliq, Qtde, NT, Outr); each variant is a
     * distinct class with its own method.
     */
    public TNFe.InfNFe.Det.Imposto.PIS.PISOutr createTNFeInfNFeDetImpostoPISPISOutr() {
        return new TNFe.InfNFe.Det.Imposto.PIS.PISOutr();
    }

    public X509DataType createX509DataType() {
        return new X509DataType();
    }

    public TNFe.InfNFe.Cobr.Dup createTNFeInfNFeCobrDup() {
        return new TNFe.InfNFe.Cobr.Dup();
    }

    public TNFe.InfNFe.Det.Prod.Comb createTNFeInfNFeDetProdComb() {
        return new TNFe.InfNFe.Det.Prod.Comb();
    }

    public TNFe.InfNFe.Transp.Vol createTNFeInfNFeTranspVol() {
        return new TNFe.InfNFe.Transp.Vol();
    }

    public TNFe.InfNFe.Det.Prod.Comb.ICMSComb createTNFeInfNFeDetProdCombICMSComb() {
        return new TNFe.InfNFe.Det.Prod.Comb.ICMSComb();
    }

    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 createTNFeInfNFeDetImpostoICMSICMS10() {
        return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS10();
    }

    /**
     * TNfeProc is listed here, like every other method's return type, so that the context knows
     * the class even when only another type refers to it.
     */
    public TNfeProc createTNfeProc() {
        return new TNfeProc();
    }

    /**
     * DigestMethod is nested inside ReferenceType, so it is reached through ReferenceType's
     * qualified name; the order of methods in this class has no meaning.
     */
    public ReferenceType.DigestMethod createReferenceTypeDigestMethod() {
        return new ReferenceType.DigestMethod();
    }

    /**
     * When a retConsReciNFe document is unmarshalled, JAXB builds this type itself and wraps it
     * through the declaration in createRetConsReciNFe; this method is for building one by hand.
     */
    public TRetConsReciNFe createTRetConsReciNFe() {
        return new TRetConsReciNFe();
    }

    public TNFe.InfNFe.Det.Prod.DI.Adi createTNFeInfNFeDetProdDIAdi() {
        return new TNFe.InfNFe.Det.Prod.DI.Adi();
    }

    public SignedInfoType.SignatureMethod createSignedInfoTypeSignatureMethod() {
        return new SignedInfoType.SignatureMethod();
    }

    public TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq createTNFeInfNFeDetImpostoCOFINSCOFINSAliq() {
        return new TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq();
    }

    public TNFe.InfNFe.Det.Imposto.PIS.PISAliq createTNFeInfNFeDetImpostoPISPISAliq() {
        return new TNFe.InfNFe.Det.Imposto.PIS.PISAliq();
    }

    public TNFe.InfNFe.InfAdic.ObsFisco createTNFeInfNFeInfAdicObsFisco() {
        return new TNFe.InfNFe.InfAdic.ObsFisco();
    }

    public TNFe.InfNFe.Det createTNFeInfNFeDet() {
        return new TNFe.InfNFe.Det();
    }

    public TNFe.InfNFe.Transp.Transporta createTNFeInfNFeTranspTransporta() {
        return new TNFe.InfNFe.Transp.Transporta();
    }

    public TNFe.InfNFe.Det.Prod.VeicProd createTNFeInfNFeDetProdVeicProd() {
        return new TNFe.InfNFe.Det.Prod.VeicProd();
    }

    /**
     * InfProt is nested inside TProtNFe; create the outer TProtNFe through createTProtNFe further
     * down.
     */
    public TProtNFe.InfProt createTProtNFeInfProt() {
        return new TProtNFe.InfProt();
    }

    public TNFe.InfNFe.Det.Imposto.PIS.PISNT createTNFeInfNFeDetImpostoPISPISNT() {
        return new TNFe.InfNFe.Det.Imposto.PIS.PISNT();
    }

    public TransformType createTransformType() {
        return new TransformType();
    }

    public TNFe.InfNFe.Total.ICMSTot createTNFeInfNFeTotalICMSTot() {
        return new TNFe.InfNFe.Total.ICMSTot();
    }

    public TNFe.InfNFe.Det.Imposto.II createTNFeInfNFeDetImpostoII() {
        return new TNFe.InfNFe.Det.Imposto.II();
    }

    public TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr createTNFeInfNFeDetImpostoCOFINSCOFINSOutr() {
        return new TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr();
    }

    public TVeiculo createTVeiculo() {
        return new TVeiculo();
    }

    /**
     * InfRec belongs to TRetEnviNFe, whose outer class is created by createTRetEnviNFe near the
     * end of this class.
     */
    public TRetEnviNFe.InfRec createTRetEnviNFeInfRec() {
        return new TRetEnviNFe.InfRec();
    }

    public TNFe.InfNFe.Det.Prod.Med createTNFeInfNFeDetProdMed() {
        return new TNFe.InfNFe.Det.Prod.Med();
    }

    public TNFe.InfNFe.Det.Prod createTNFeInfNFeDetProd() {
        return new TNFe.InfNFe.Det.Prod();
    }

    public TNFe.InfNFe.Det.Prod.Comb.ICMSInter createTNFeInfNFeDetProdCombICMSInter() {
        return new TNFe.InfNFe.Det.Prod.Comb.ICMSInter();
    }

    /**
     * TEnviNFe has no element declaration in this class, so only the three wrapped types below get
     * a root element name from here.
     */
    public TEnviNFe createTEnviNFe() {
        return new TEnviNFe();
    }

    public TEndereco createTEndereco() {
        return new TEndereco();
    }

    public TNFe.InfNFe.Det.Prod.Comb.ICMSCons createTNFeInfNFeDetProdCombICMSCons() {
        return new TNFe.InfNFe.Det.Prod.Comb.ICMSCons();
    }

    public TNFe.InfNFe.Det.Prod.Arma createTNFeInfNFeDetProdArma() {
        return new TNFe.InfNFe.Det.Prod.Arma();
    }

    public TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde createTNFeInfNFeDetImpostoCOFINSCOFINSQtde() {
        return new TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde();
    }

    public TNFe.InfNFe.Det.Imposto.PIS.PISQtde createTNFeInfNFeDetImpostoPISPISQtde() {
        return new TNFe.InfNFe.Det.Imposto.PIS.PISQtde();
    }

    public TNFe.InfNFe.Det.Imposto.ISSQN createTNFeInfNFeDetImpostoISSQN() {
        return new TNFe.InfNFe.Det.Imposto.ISSQN();
    }

    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 createTNFeInfNFeDetImpostoICMSICMS00() {
        return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS00();
    }

    public TNFe.InfNFe.Ide createTNFeInfNFeIde() {
        return new TNFe.InfNFe.Ide();
    }

    public TNFe.InfNFe.Cobr.Fat createTNFeInfNFeCobrFat() {
        return new TNFe.InfNFe.Cobr.Fat();
    }

    public TLocal createTLocal() {
        return new TLocal();
    }

    public TNFe.InfNFe.Exporta createTNFeInfNFeExporta() {
        return new TNFe.InfNFe.Exporta();
    }

    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 createTNFeInfNFeDetImpostoICMSICMS30() {
        return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS30();
    }

    public TNFe.InfNFe.InfAdic.ProcRef createTNFeInfNFeInfAdicProcRef() {
        return new TNFe.InfNFe.InfAdic.ProcRef();
    }

    public TNFe.InfNFe.Det.Prod.Comb.CIDE createTNFeInfNFeDetProdCombCIDE() {
        return new TNFe.InfNFe.Det.Prod.Comb.CIDE();
    }

    public TNFe.InfNFe.Total.ISSQNtot createTNFeInfNFeTotalISSQNtot() {
        return new TNFe.InfNFe.Total.ISSQNtot();
    }

    public TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT createTNFeInfNFeDetImpostoCOFINSCOFINSNT() {
        return new TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT();
    }

    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 createTNFeInfNFeDetImpostoICMSICMS60() {
        return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS60();
    }

    public SignedInfoType.CanonicalizationMethod createSignedInfoTypeCanonicalizationMethod() {
        return new SignedInfoType.CanonicalizationMethod();
    }

    public TNFe.InfNFe.Det.Imposto.IPI.IPINT createTNFeInfNFeDetImpostoIPIIPINT() {
        return new TNFe.InfNFe.Det.Imposto.IPI.IPINT();
    }

    /**
     * Imposto groups the ICMS, IPI, PIS, COFINS, II and ISSQN classes, each of which has its own
     * factory method.
     */
    public TNFe.InfNFe.Det.Imposto createTNFeInfNFeDetImposto() {
        return new TNFe.InfNFe.Det.Imposto();
    }

    public TNFe.InfNFe.Det.Imposto.COFINS createTNFeInfNFeDetImpostoCOFINS() {
        return new TNFe.InfNFe.Det.Imposto.COFINS();
    }

    public TNFe.InfNFe.InfAdic.ObsCont createTNFeInfNFeInfAdicObsCont() {
        return new TNFe.InfNFe.InfAdic.ObsCont();
    }

    public TNFe.InfNFe.Transp.RetTransp createTNFeInfNFeTranspRetTransp() {
        return new TNFe.InfNFe.Transp.RetTransp();
    }

    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 createTNFeInfNFeDetImpostoICMSICMS90() {
        return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS90();
    }

    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 createTNFeInfNFeDetImpostoICMSICMS51() {
        return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS51();
    }

    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 createTNFeInfNFeDetImpostoICMSICMS20() {
        return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS20();
    }

    public TNFe.InfNFe.Det.Imposto.PIS createTNFeInfNFeDetImpostoPIS() {
        return new TNFe.InfNFe.Det.Imposto.PIS();
    }

    public TNFe.InfNFe.Ide.NFref.RefNF createTNFeInfNFeIdeNFrefRefNF() {
        return new TNFe.InfNFe.Ide.NFref.RefNF();
    }

    public ReferenceType createReferenceType() {
        return new ReferenceType();
    }

    public KeyInfoType createKeyInfoType() {
        return new KeyInfoType();
    }

    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 createTNFeInfNFeDetImpostoICMSICMS40() {
        return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS40();
    }

    public TNFe.InfNFe.Det.Imposto.IPI createTNFeInfNFeDetImpostoIPI() {
        return new TNFe.InfNFe.Det.Imposto.IPI();
    }

    public TNFe.InfNFe.Transp.Vol.Lacres createTNFeInfNFeTranspVolLacres() {
        return new TNFe.InfNFe.Transp.Vol.Lacres();
    }

    /**
     * TProtNFe and its nested InfProt are separate instances; creating one does not create the
     * other.
     */
    public TProtNFe createTProtNFe() {
        return new TProtNFe();
    }

    public TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 createTNFeInfNFeDetImpostoICMSICMS70() {
        return new TNFe.InfNFe.Det.Imposto.ICMS.ICMS70();
    }

    public TransformsType createTransformsType() {
        return new TransformsType();
    }

    public TNFe.InfNFe.Emit createTNFeInfNFeEmit() {
        return new TNFe.InfNFe.Emit();
    }

    public TRetEnviNFe createTRetEnviNFe() {
        return new TRetEnviNFe();
    }

    public TNFe.InfNFe.Dest createTNFeInfNFeDest() {
        return new TNFe.InfNFe.Dest();
    }

    /**
     * SignedInfoType's nested CanonicalizationMethod and SignatureMethod have their own methods
     * earlier in this class.
     */
    public SignedInfoType createSignedInfoType() {
        return new SignedInfoType();
    }

    public TNFe.InfNFe.Det.Imposto.IPI.IPITrib createTNFeInfNFeDetImpostoIPIIPITrib() {
        return new TNFe.InfNFe.Det.Imposto.IPI.IPITrib();
    }

    /**
     * The namespace and name in this annotation must equal _Signature_QNAME: the annotation drives
     * unmarshalling and the QName drives marshalling, so a mismatch would break the round trip.
     */
    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<SignatureType> createSignature(SignatureType value) {
        // A null scope makes this a global declaration, and SignatureType.class is the declared
        // type, so a subclass value would be marshalled with an xsi:type attribute; a null value
        // gives a JAXBElement whose isNil() is true.
        return new JAXBElement<SignatureType>(_Signature_QNAME, SignatureType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "retConsReciNFe")
    public JAXBElement<TRetConsReciNFe> createRetConsReciNFe(TRetConsReciNFe value) {
        // Example: for a filled TRetConsReciNFe r, the result marshals as a retConsReciNFe element
        // in the nfe namespace with r's content inside, and getValue() returns r itself.
        return new JAXBElement<TRetConsReciNFe>(_RetConsReciNFe_QNAME, TRetConsReciNFe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "consReciNFe")
    public JAXBElement<TConsReciNFe> createConsReciNFe(TConsReciNFe value) {
        // Wrap a TConsReciNFe here before handing it to a Marshaller as the document root; the
        // wrapper supplies the consReciNFe name and the nfe namespace for the root tag.
        return new JAXBElement<TConsReciNFe>(_ConsReciNFe_QNAME, TConsReciNFe.class, null, value);
    }

}
