/*
 * The registry JAXB consults when it builds a context for this package. The no-argument methods
 * create empty instances of the three bound types. The overloads wrap a given instance in a
 * JAXBElement named by one of the three QNames. Every name uses the empty namespace, matching the
 * element declarations.
 */
package br.com.lanledor.nfe.util.xml.sender;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private final static QName _NFeServicos_QNAME = new QName("", "nFeServicos");
	private final static QName _ConfiguracaoServico_QNAME = new QName("", "configuracaoServico");
	private final static QName _NFeServico_QNAME = new QName("", "nFeServico");

	public ObjectFactory() {
	}

	public ConfiguracaoServico createConfiguracaoServico() {
		return new ConfiguracaoServico();
	}

	public NFeServicos createNFeServicos() {
		return new NFeServicos();
	}

	public NFeServico createNFeServico() {
		return new NFeServico();
	}

	/**
	 * A null scope makes the declaration global, so the wrapper can be marshalled as a top-level
	 * element even for types that lack XmlRootElement.
	 */
	@XmlElementDecl(namespace = "", name = "nFeServicos")
	public JAXBElement<NFeServicos> createNFeServicos(NFeServicos value) {
		return new JAXBElement<NFeServicos>(_NFeServicos_QNAME, NFeServicos.class, null, value);
	}

	@XmlElementDecl(namespace = "", name = "configuracaoServico")
	public JAXBElement<ConfiguracaoServico> createConfiguracaoServico(ConfiguracaoServico value) {
		return new JAXBElement<ConfiguracaoServico>(_ConfiguracaoServico_QNAME, ConfiguracaoServico.class, null,
				value);
	}

	@XmlElementDecl(namespace = "", name = "nFeServico")
	public JAXBElement<NFeServico> createNFeServico(NFeServico value) {
		return new JAXBElement<NFeServico>(_NFeServico_QNAME, NFeServico.class, null, value);
	}

}
