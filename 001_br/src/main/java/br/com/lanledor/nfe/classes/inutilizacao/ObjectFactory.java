/*
 * Registers with JAXB the classes of this package: TInutNFe and TRetInutNFe, each with its own
 * nested InfInut, TProcInutNFe, and the XML signature types. Each no-argument method returns a new
 * empty instance for the caller to fill through setters. Only the signature and retInutNFe are
 * declared as named elements; TInutNFe and TProcInutNFe have no JAXBElement factory here, so they
 * cannot be wrapped as global elements through this registry.
 */
package br.com.lanledor.nfe.classes.inutilizacao;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");

	/**
	 * Holds the retInutNFe element name in the NF-e namespace, used only by
	 * createTRetInutNFe(TRetInutNFe).
	 */
	private static final QName _Inutilizacao_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "retInutNFe");
   
    public ObjectFactory() {
    }

    public KeyInfoType createKeyInfoType() {
        return new KeyInfoType();
    }
    
    public SignedInfoType.SignatureMethod createSignedInfoTypeSignatureMethod() {
        return new SignedInfoType.SignatureMethod();
    }
    
    public ReferenceType.DigestMethod createReferenceTypeDigestMethod() {
        return new ReferenceType.DigestMethod();
    }
  
    public TransformType createTransformType() {
        return new TransformType();
    }
    
    public SignatureType createSignatureType() {
        return new SignatureType();
    }
    
    public TProcInutNFe createTProcInutNFe() {
        return new TProcInutNFe();
    }

    public SignedInfoType createSignedInfoType() {
        return new SignedInfoType();
    }

    public TransformsType createTransformsType() {
        return new TransformsType();
    }

    public X509DataType createX509DataType() {
        return new X509DataType();
    }

    public SignedInfoType.CanonicalizationMethod createSignedInfoTypeCanonicalizationMethod() {
        return new SignedInfoType.CanonicalizationMethod();
    }
 
    /**
     * TRetInutNFe and TInutNFe each nest their own InfInut class, so this factory and
     * createTInutNFeInfInut return different types despite the shared inner name.
     */
    public TRetInutNFe.InfInut createTRetInutNFeInfInut() {
        return new TRetInutNFe.InfInut();
    }

    public TRetInutNFe createTRetInutNFe() {
        return new TRetInutNFe();
    }
    
    public SignatureValueType createSignatureValueType() {
        return new SignatureValueType();
    } 

    public TInutNFe createTInutNFe() {
        return new TInutNFe();
    }

    public TInutNFe.InfInut createTInutNFeInfInut() {
        return new TInutNFe.InfInut();
    }

    public ReferenceType createReferenceType() {
        return new ReferenceType();
    } 

    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<SignatureType> createSignature(SignatureType value) {
        return new JAXBElement<SignatureType>(_Signature_QNAME, SignatureType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link br.com.lanledor.nfe.classes.inutilizacao.TRetInutNFe }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "retInutNFe")
    public JAXBElement<TRetInutNFe> createTRetInutNFe(TRetInutNFe value) {
        // The null scope registers retInutNFe as a global element, so a TRetInutNFe can be
        // marshalled or unmarshalled as a document root.
        return new JAXBElement<TRetInutNFe>(_Inutilizacao_QNAME, TRetInutNFe.class, null, value);
    }

}
