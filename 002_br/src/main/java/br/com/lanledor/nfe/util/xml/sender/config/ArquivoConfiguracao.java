package br.com.lanledor.nfe.util.xml.sender.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the main configuration file (arquivoConfiguracao): system settings under
 * configuracaoSistema/conf, the registered CNPJs and the schema versions per UF. The wrappers are
 * anonymous types, so ConfiguracaoSistema does not clash with the top-level class of that name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "arquivoConfiguracao", propOrder = { "configuracaoSistema", "cnpjsCadastrados",
        "versoesEsquemas" })
public class ArquivoConfiguracao {

    protected ArquivoConfiguracao.ConfiguracaoSistema configuracaoSistema;
    protected CnpjsCadastrados cnpjsCadastrados;
    protected ArquivoConfiguracao.VersoesEsquemas versoesEsquemas;

    public ArquivoConfiguracao.ConfiguracaoSistema getConfiguracaoSistema() {
        return configuracaoSistema;
    }

    public CnpjsCadastrados getCnpjsCadastrados() {
        return cnpjsCadastrados;
    }

    public ArquivoConfiguracao.VersoesEsquemas getVersoesEsquemas() {
        return versoesEsquemas;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "conf" })
    public static class ConfiguracaoSistema {

        protected br.com.lanledor.nfe.util.xml.sender.config.ConfiguracaoSistema conf;

        public br.com.lanledor.nfe.util.xml.sender.config.ConfiguracaoSistema getConf() {
            return conf;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "versao" })
    public static class VersoesEsquemas {

        protected List<ListaVersoes> versao;

        public List<ListaVersoes> getVersao() {
            if (versao == null) {
                versao = new ArrayList<ListaVersoes>();
            }
            return this.versao;
        }
    }
}
