/*
 * Registers with JAXB the classes bound in this package: TCancNFe with its nested InfCanc,
 * TRetCancNFe with its nested InfCanc, TProcCancNFe, and the XML signature tree from SignatureType
 * down to the digest, transform and key types. Each method takes no arguments and returns a new
 * empty instance, which the caller fills through setters before marshalling. No element
 * declarations live here, so this registry makes no JAXBElement wrappers.
 */
package br.com.lanledor.nfe.classes.cancelamento;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB instantiates the registry reflectively, so the public no-argument constructor has to
     * stay.
     */
    public ObjectFactory() {
    }

    public SignatureType createSignatureType() {
        return new SignatureType();
    }

    public TRetCancNFe createTRetCancNFe() {
        return new TRetCancNFe();
    }
    
    /**
     * Nested types such as SignedInfoType.CanonicalizationMethod get their own factory, named by
     * joining the outer and inner class names.
     */
    public SignedInfoType.CanonicalizationMethod createSignedInfoTypeCanonicalizationMethod() {
        return new SignedInfoType.CanonicalizationMethod();
    }

    public X509DataType createX509DataType() {
        return new X509DataType();
    }

    public SignedInfoType createSignedInfoType() {
        return new SignedInfoType();
    }

    public SignedInfoType.SignatureMethod createSignedInfoTypeSignatureMethod() {
        return new SignedInfoType.SignatureMethod();
    }

    public TCancNFe createTCancNFe() {
        return new TCancNFe();
    }

    public TransformsType createTransformsType() {
        return new TransformsType();
    }

    public TransformType createTransformType() {
        return new TransformType();
    }

    public ReferenceType createReferenceType() {
        return new ReferenceType();
    }

    public ReferenceType.DigestMethod createReferenceTypeDigestMethod() {
        return new ReferenceType.DigestMethod();
    }

    public KeyInfoType createKeyInfoType() {
        return new KeyInfoType();
    }

    public TRetCancNFe.InfCanc createTRetCancNFeInfCanc() {
        return new TRetCancNFe.InfCanc();
    }

    public SignatureValueType createSignatureValueType() {
        return new SignatureValueType();
    }
    
    public TProcCancNFe createTProcCancNFe() {
        return new TProcCancNFe();
    }

	public TCancNFe.InfCanc createTCancNFeInfCanc() {
		return new TCancNFe.InfCanc();
	}
}
