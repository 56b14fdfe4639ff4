/*
 * Binds the old configuration file's root; children are written in propOrder order, and each
 * section is a wrapper type, so the XML nests one more level, e.g. servicosCnpjNormais holds
 * repeated servico elements. The object is filled through the root setters and the wrappers' list
 * getters, then marshalled.
 */
package br.com.lanledor.nfe.util.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the old configuration file (written by TesteXML as arquivoConfiguracao): system
 * settings, per-CNPJ service URLs (normal and SCAN) and schema versions. The wrappers are
 * anonymous types, so ConfiguracaoSistema does not clash with the top-level class of that name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "arquivoConfiguracao", propOrder = { "configuracaoSistema", "servicosCnpjNormais",
        "servicosCnpjScan", "versoesEsquemas" })
public class ArquivoConfiguracao {

    // A section left null is omitted from the written XML.
    protected ArquivoConfiguracao.ConfiguracaoSistema configuracaoSistema;
    protected ArquivoConfiguracao.ServicosCnpjNormais servicosCnpjNormais;
    protected ArquivoConfiguracao.ServicosCnpjScan servicosCnpjScan;
    protected ArquivoConfiguracao.VersoesEsquemas versoesEsquemas;

    public void setConfiguracaoSistema(ArquivoConfiguracao.ConfiguracaoSistema value) {
        this.configuracaoSistema = value;
    }

    public void setServicosCnpjNormais(ArquivoConfiguracao.ServicosCnpjNormais value) {
        this.servicosCnpjNormais = value;
    }

    public void setServicosCnpjScan(ArquivoConfiguracao.ServicosCnpjScan value) {
        this.servicosCnpjScan = value;
    }

    public void setVersoesEsquemas(ArquivoConfiguracao.VersoesEsquemas value) {
        this.versoesEsquemas = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "conf" })
    public static class ConfiguracaoSistema {

        // Fully qualified because the enclosing nested class of the same name would otherwise
        // shadow the top-level type.
        protected br.com.lanledor.nfe.util.xml.ConfiguracaoSistema conf;

        public void setConf(br.com.lanledor.nfe.util.xml.ConfiguracaoSistema value) {
            this.conf = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "servico" })
    public static class ServicosCnpjNormais {

        // Each entry is written as one servico element, in list order.
        protected List<UrlServicos> servico;

        // Created on demand so callers add entries to the returned list; it never returns null.
        public List<UrlServicos> getServico() {
            if (servico == null) {
                servico = new ArrayList<UrlServicos>();
            }
            return this.servico;
        }
    }

    // Same shape as ServicosCnpjNormais, a separate type so the SCAN URLs get their own wrapper
    // element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "servico" })
    public static class ServicosCnpjScan {

        protected List<UrlServicos> servico;

        public List<UrlServicos> getServico() {
            if (servico == null) {
                servico = new ArrayList<UrlServicos>();
            }
            return this.servico;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "versao" })
    public static class VersoesEsquemas {

        // Each schema version entry becomes one versao element, in list order.
        protected List<ListaVersoes> versao;

        public List<ListaVersoes> getVersao() {
            if (versao == null) {
                versao = new ArrayList<ListaVersoes>();
            }
            return this.versao;
        }
    }
}
