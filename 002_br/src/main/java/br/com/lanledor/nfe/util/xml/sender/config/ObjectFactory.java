/*
 * Registers the configuration root with JAXB, so that a context built on this package can
 * unmarshal an arquivoConfiguracao element in the empty namespace.
 */
package br.com.lanledor.nfe.util.xml.sender.config;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** JAXB registry; reading the configuration yields a JAXBElement&lt;ArquivoConfiguracao&gt;. */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ArquivoConfiguracao_QNAME = new QName("", "arquivoConfiguracao");

    public ArquivoConfiguracao createArquivoConfiguracao() {
        return new ArquivoConfiguracao();
    }

    /**
     * This is a global declaration, and XMLGenerator.comoElemento finds it by its single
     * ArquivoConfiguracao parameter to wrap a bare root before marshalling.
     */
    @XmlElementDecl(namespace = "", name = "arquivoConfiguracao")
    public JAXBElement<ArquivoConfiguracao> createArquivoConfiguracao(ArquivoConfiguracao value) {
        return new JAXBElement<ArquivoConfiguracao>(_ArquivoConfiguracao_QNAME, ArquivoConfiguracao.class, null, value);
    }
}
