/*
 * JAXB registry for the event-return and protocol-query bindings. Each create method returns a new
 * instance of one bound class or nested class, so a JAXBContext built on this factory can
 * instantiate them while unmarshalling. The two element-declaration methods wrap a value in a
 * JAXBElement under a fixed qualified name, which gives a signature or query-return object its
 * root element when it is marshalled on its own. The factory holds no state beyond those two
 * constant names.
 */
package br.com.lanledor.nfe.controle.eventoret;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified name of the root Signature element in the XML digital signature namespace; only
     * createSignature uses it.
     */
    private final static javax.xml.namespace.QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");
    /**
     * Qualified name of the retConsSitNFe root element in the NF-e namespace; only
     * createRetConsSitNFe uses it.
     */
    private final static javax.xml.namespace.QName _RetConsSitNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "retConsSitNFe");
    
	public ObjectFactory() {
	}

    public X509DataType createX509DataType() {
        return new X509DataType();
    }

    public TRetCancNFeV200107 createTRetCancNFeV200107() {
        return new TRetCancNFeV200107();
    }

    public TProcEvento createTProcEvento() {
        return new TProcEvento();
    }

    public TRetEvento.InfEvento createTRetEventoInfEvento() {
        return new TRetEvento.InfEvento();
    }

    public TransformsType createTransformsType() {
        return new TransformsType();
    }

    public SignatureType createSignatureType() {
        return new SignatureType();
    }

    public TEvento.InfEvento createTEventoInfEvento() {
        return new TEvento.InfEvento();
    }

    public KeyInfoType createKeyInfoType() {
        return new KeyInfoType();
    }

    public ReferenceType.DigestMethod createReferenceTypeDigestMethod() {
        return new ReferenceType.DigestMethod();
    }

    public TEvento createTEvento() {
        return new TEvento();
    }

    public TProtNFe.InfProt createTProtNFeInfProt() {
        return new TProtNFe.InfProt();
    }

    public SignedInfoType.CanonicalizationMethod createSignedInfoTypeCanonicalizationMethod() {
        return new SignedInfoType.CanonicalizationMethod();
    }

    public SignedInfoType createSignedInfoType() {
        return new SignedInfoType();
    }

    public TEvento.InfEvento.DetEvento createTEventoInfEventoDetEvento() {
        return new TEvento.InfEvento.DetEvento();
    }

    public TProtNFe createTProtNFe() {
        return new TProtNFe();
    }

    public TransformType createTransformType() {
        return new TransformType();
    }

    public TRetCancNFeV200107.InfCanc createTRetCancNFeV200107InfCanc() {
        return new TRetCancNFeV200107.InfCanc();
    }

    public SignatureValueType createSignatureValueType() {
        return new SignatureValueType();
    }

    public SignedInfoType.SignatureMethod createSignedInfoTypeSignatureMethod() {
        return new SignedInfoType.SignatureMethod();
    }

    public ReferenceType createReferenceType() {
        return new ReferenceType();
    }

    public TRetConsSitNFe createTRetConsSitNFe() {
        return new TRetConsSitNFe();
    }

    public TRetEvento createTRetEvento() {
        return new TRetEvento();
    }

    public TConsSitNFe createTConsSitNFe() {
        return new TConsSitNFe();
    }

    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<SignatureType> createSignature(SignatureType value) {
        // A null scope makes this a global element declaration rather than one local to an
        // enclosing type.
        return new JAXBElement<SignatureType>(_Signature_QNAME, SignatureType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "retConsSitNFe")
    public JAXBElement<TRetConsSitNFe> createRetConsSitNFe(TRetConsSitNFe value) {
        // Marshalling the result writes a retConsSitNFe root element. Unmarshalling such an
        // element yields this wrapper, with the query result as its value.
        return new JAXBElement<TRetConsSitNFe>(_RetConsSitNFe_QNAME, TRetConsSitNFe.class, null, value);
    }

}
