package br.com.lanledor.nfe.util.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the br.com.lanledor.nfe.util.xml package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Empty namespace: both root elements are written without a namespace, and incoming files must
     * match that.
     */
    private final static QName _UrlServicos_QNAME = new QName("", "urlServicos");
    private final static QName _ArquivoConfiguracao_QNAME = new QName("", "arquivoConfiguracao");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: br.com.lanledor.nfe.util.xml
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ArquivoConfiguracao.ServicosCnpjScan }
     * 
     */
    public ArquivoConfiguracao.ServicosCnpjScan createArquivoConfiguracaoServicosCnpjScan() {
        // JAXB calls these no-argument factories to build nested types while unmarshalling; a
        // removed one breaks reading any file that contains that element.
        return new ArquivoConfiguracao.ServicosCnpjScan();
    }

    /**
     * Create an instance of {@link ArquivoConfiguracao }
     * 
     */
    public ArquivoConfiguracao createArquivoConfiguracao() {
        return new ArquivoConfiguracao();
    }

    /**
     * Create an instance of {@link ArquivoConfiguracao.VersoesEsquemas }
     * 
     */
    public ArquivoConfiguracao.VersoesEsquemas createArquivoConfiguracaoVersoesEsquemas() {
        return new ArquivoConfiguracao.VersoesEsquemas();
    }

    /**
     * Create an instance of {@link Entrada }
     * 
     */
    public Entrada createEntrada() {
        return new Entrada();
    }

    /**
     * Create an instance of {@link ConfiguracaoSistema }
     * 
     */
    public ConfiguracaoSistema createConfiguracaoSistema() {
        return new ConfiguracaoSistema();
    }

    /**
     * Create an instance of {@link ArquivoConfiguracao.ConfiguracaoSistema }
     * 
     */
    public ArquivoConfiguracao.ConfiguracaoSistema createArquivoConfiguracaoConfiguracaoSistema() {
        // This is the nested wrapper type, separate from the top-level ConfiguracaoSistema made
        // above.
        return new ArquivoConfiguracao.ConfiguracaoSistema();
    }

    /**
     * Create an instance of {@link ArquivoConfiguracao.ServicosCnpjNormais }
     * 
     */
    public ArquivoConfiguracao.ServicosCnpjNormais createArquivoConfiguracaoServicosCnpjNormais() {
        return new ArquivoConfiguracao.ServicosCnpjNormais();
    }

    /**
     * Create an instance of {@link UrlServicos }
     * 
     */
    public UrlServicos createUrlServicos() {
        return new UrlServicos();
    }

    /**
     * Create an instance of {@link ListaVersoes }
     * 
     */
    public ListaVersoes createListaVersoes() {
        return new ListaVersoes();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UrlServicos }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "urlServicos")
    public JAXBElement<UrlServicos> createUrlServicos(UrlServicos value) {
        // The null scope declares a global element, so an UrlServicos can be the document root.
        return new JAXBElement<UrlServicos>(_UrlServicos_QNAME, UrlServicos.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArquivoConfiguracao }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "arquivoConfiguracao")
    public JAXBElement<ArquivoConfiguracao> createArquivoConfiguracao(ArquivoConfiguracao value) {
        // Wraps a configuration so it can be marshalled as the arquivoConfiguracao root element.
        return new JAXBElement<ArquivoConfiguracao>(_ArquivoConfiguracao_QNAME, ArquivoConfiguracao.class, null, value);
    }

}
