/*
 * Builds the JAXB objects for reading an event-reply document. The root retEnvEvento element maps
 * to TRetEnvEvento, and each retEvento entry inside it maps to TretEvento. These unqualified class
 * names resolve to this ret package, not to the classes package.
 */
package br.com.lanledor.nfe.event.xml.classes.ret;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** JAXB registry; reading retEnvEvento yields a JAXBElement&lt;TRetEnvEvento&gt;. */
@XmlRegistry
public class ObjectFactory {

	private final static QName _RetEnvEvento_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "retEnvEvento");

	public TRetEnvEvento createTRetEnvEvento() {
		return new TRetEnvEvento();
	}

	public TretEvento createTretEvento() {
		return new TretEvento();
	}

	@XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "retEnvEvento")
	public JAXBElement<TRetEnvEvento> createRetEnvEvento(TRetEnvEvento value) {
		// A null scope makes retEnvEvento a global element, so the unmarshaller accepts it as a
		// document root.
		return new JAXBElement<TRetEnvEvento>(_RetEnvEvento_QNAME, TRetEnvEvento.class, null, value);
	}
}
