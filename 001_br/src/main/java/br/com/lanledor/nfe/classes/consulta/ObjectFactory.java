/*
 * Registers with JAXB the classes of this package: the TConsSitNFe request, the TRetConsSitNFe
 * reply with its nested InfProt, and the XML signature types. Plain create methods return new
 * empty beans for filling before marshalling. The three methods marked @XmlElementDecl instead
 * wrap a given value in a JAXBElement under a fixed qualified name, which lets JAXB write or read
 * that type as a top-level element. Two of them overload the no-argument creators of the same
 * name, so passing an argument decides between a bare bean and a named element.
 */
package br.com.lanledor.nfe.classes.consulta;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Each QName pairs a namespace with a local name; the two NF-e element names share one
     * namespace while the signature uses the XML-DSig one.
     */
    private static final QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");
    private static final QName _consulta_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "consSitNFe");
    private static final QName _retConsulta_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "retConsSitNFe");
   
    public ObjectFactory() {
    }

    public ReferenceType createReferenceType() {
        return new ReferenceType();
    }

    public X509DataType createX509DataType() {
        return new X509DataType();
    }

    public TransformType createTransformType() {
        return new TransformType();
    }

    public SignedInfoType createSignedInfoType() {
        return new SignedInfoType();
    }

    public TConsSitNFe createTConsSitNFe() {
        return new TConsSitNFe();
    }

    public KeyInfoType createKeyInfoType() {
        return new KeyInfoType();
    }

    public TRetConsSitNFe createTRetConsSitNFe() {
        return new TRetConsSitNFe();
    }

    public TransformsType createTransformsType() {
        return new TransformsType();
    }

    public SignedInfoType.SignatureMethod createSignedInfoTypeSignatureMethod() {
        return new SignedInfoType.SignatureMethod();
    }
   
    public SignatureType createSignatureType() {
        return new SignatureType();
    }

    public SignedInfoType.CanonicalizationMethod createSignedInfoTypeCanonicalizationMethod() {
        return new SignedInfoType.CanonicalizationMethod();
    }

    public ReferenceType.DigestMethod createReferenceTypeDigestMethod() {
        return new ReferenceType.DigestMethod();
    }

    public TRetConsSitNFe.InfProt createTRetConsSitNFeInfProt() {
        return new TRetConsSitNFe.InfProt();
    }

    public SignatureValueType createSignatureValueType() {
        return new SignatureValueType();
    }

    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<SignatureType> createSignature(SignatureType value) {
        // A null scope makes this a global element, so it can appear as a document root rather
        // than only inside one enclosing type.
        return new JAXBElement<SignatureType>(_Signature_QNAME, SignatureType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "consSitNFe")
    public JAXBElement<TConsSitNFe> createTConsSitNFe(TConsSitNFe value) {
        return new JAXBElement<TConsSitNFe>(_consulta_QNAME, TConsSitNFe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "retConsSitNFe")
    public JAXBElement<TRetConsSitNFe> createTRetConsSitNFe(TRetConsSitNFe value) {
        return new JAXBElement<TRetConsSitNFe>(_retConsulta_QNAME, TRetConsSitNFe.class, null, value);
    }  
          
}
