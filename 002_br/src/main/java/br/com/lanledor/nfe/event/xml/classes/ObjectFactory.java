package br.com.lanledor.nfe.event.xml.classes;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the br.com.lanledor.nfe.event.xml.classes package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfases and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Qualified name of the root element envEvento in the NF-e namespace; it must match the
	 * namespace and name in the XmlElementDecl on createEnvEvento, or the registry declares a
	 * different element.
	 */
	private final static QName _EnvEvento_QNAME = new QName(
			"http://www.portalfiscal.inf.br/nfe", "envEvento");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: br.com.lanledor.nfe.event.xml.classes
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ReferenceType.DigestMethod }
	 * 
	 */
	public ReferenceType.DigestMethod createReferenceTypeDigestMethod() {
		// Nested types such as DigestMethod get their own factory methods so JAXB can build them
		// while unmarshalling nested elements.
		return new ReferenceType.DigestMethod();
	}

	/**
	 * Create an instance of {@link TEvento.InfEvento }
	 * 
	 */
	public TEvento.InfEvento createTEventoInfEvento() {
		// The inner InfEvento of TEvento is a separate class from TretEvento.InfEvento, so each
		// has its own factory method.
		return new TEvento.InfEvento();
	}

	/**
	 * Create an instance of {@link TEvento }
	 * 
	 */
	public TEvento createTEvento() {
		return new TEvento();
	}

	/**
	 * Create an instance of {@link TRetEnvEvento }
	 * 
	 */
	public TRetEnvEvento createTRetEnvEvento() {
		return new TRetEnvEvento();
	}

	/**
	 * Create an instance of {@link ReferenceType }
	 * 
	 */
	public ReferenceType createReferenceType() {
		return new ReferenceType();
	}

	/**
	 * Create an instance of {@link TretEvento.InfEvento }
	 * 
	 */
	public TretEvento.InfEvento createTretEventoInfEvento() {
		return new TretEvento.InfEvento();
	}

	/**
	 * Create an instance of {@link TProcEvento }
	 * 
	 */
	public TProcEvento createTProcEvento() {
		return new TProcEvento();
	}

	/**
	 * Create an instance of {@link TEnvEvento }
	 * 
	 */
	public TEnvEvento createTEnvEvento() {
		return new TEnvEvento();
	}

	/**
	 * Create an instance of {@link KeyInfoType }
	 * 
	 */
	public KeyInfoType createKeyInfoType() {
		return new KeyInfoType();
	}

	/**
	 * Create an instance of {@link X509DataType }
	 * 
	 */
	public X509DataType createX509DataType() {
		return new X509DataType();
	}

	/**
	 * Create an instance of {@link TretEvento }
	 * 
	 */
	public TretEvento createTretEvento() {
		return new TretEvento();
	}

	/**
	 * Create an instance of {@link TransformsType }
	 * 
	 */
	public TransformsType createTransformsType() {
		return new TransformsType();
	}

	/**
	 * Create an instance of {@link TEvento.InfEvento.DetEvento }
	 * 
	 */
	public TEvento.InfEvento.DetEvento createTEventoInfEventoDetEvento() {
		// DetEvento sits two levels deep, inside TEvento.InfEvento, and needs the full nested path
		// to be built.
		return new TEvento.InfEvento.DetEvento();
	}

	/**
	 * Create an instance of {@link TransformType }
	 * 
	 */
	public TransformType createTransformType() {
		return new TransformType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link TEnvEvento }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "envEvento")
	public JAXBElement<TEnvEvento> createEnvEvento(TEnvEvento value) {
		// TEnvEvento alone carries no element name; wrapping it with the QName lets a marshaller
		// write it as the envEvento root element. The null scope marks it as a global declaration.
		return new JAXBElement<TEnvEvento>(_EnvEvento_QNAME, TEnvEvento.class,
				null, value);
	}

}
