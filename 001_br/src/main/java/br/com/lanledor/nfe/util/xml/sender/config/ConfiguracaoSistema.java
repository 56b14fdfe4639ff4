/*
 * Binds thirteen system settings, each a single text element, by direct field access. Values stay
 * raw strings with no parsing or checks, so any conversion to numbers, paths or fixed choices
 * falls to whoever reads them. A missing element leaves its field null.
 */
package br.com.lanledor.nfe.util.xml.sender.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order of the marshalled elements and must name every field. The accessors
 * below follow a different order, which has no effect because JAXB reads the fields directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configuracaoSistema", propOrder = { "urlBancoDados", "driver", "usuario", "password", "modoOperacao",
		"diretorioArquivos", "tipoAmbiente", "ipGerenciador", "ipDramevex", "pfxDeTransmissao", "trustStore",
		"jdbcDriver", "arquivoServicos" })
public class ConfiguracaoSistema {

	// driver and jdbcDriver are separate elements with no link in this class, so setting one
	// leaves the other unchanged.
	protected String urlBancoDados;
	protected String driver;
	protected String usuario;
	protected String password;
	// modoOperacao and tipoAmbiente are free text here. Nothing limits them to a set of values, so
	// an unexpected string unmarshals without error.
	protected String modoOperacao;
	protected String diretorioArquivos;
	protected String tipoAmbiente;
	protected String ipGerenciador;
	protected String ipDramevex;
	protected String pfxDeTransmissao;
	protected String trustStore;
	protected String jdbcDriver;
	protected String arquivoServicos;

	public String getUrlBancoDados() {
		return urlBancoDados;
	}

	public void setUrlBancoDados(String value) {
		this.urlBancoDados = value;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String value) {
		this.usuario = value;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public String getModoOperacao() {
		return modoOperacao;
	}

	public void setModoOperacao(String value) {
		this.modoOperacao = value;
	}

	public String getDiretorioArquivos() {
		return diretorioArquivos;
	}

	public void setDiretorioArquivos(String value) {
		this.diretorioArquivos = value;
	}

	public String getTipoAmbiente() {
		return tipoAmbiente;
	}

	public void setTipoAmbiente(String tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}

	public String getIpGerenciador() {
		return ipGerenciador;
	}

	public void setIpGerenciador(String ipGerenciador) {
		this.ipGerenciador = ipGerenciador;
	}

	public String getIpDramevex() {
		return ipDramevex;
	}

	public void setIpDramevex(String ipDramevex) {
		this.ipDramevex = ipDramevex;
	}

	public String getPfxDeTransmissao() {
		return pfxDeTransmissao;
	}

	public void setPfxDeTransmissao(String pfxDeTransmissao) {
		this.pfxDeTransmissao = pfxDeTransmissao;
	}

	public String getTrustStore() {
		return trustStore;
	}

	public void setTrustStore(String trustStore) {
		this.trustStore = trustStore;
	}

	public String getJdbcDriver() {
		return jdbcDriver;
	}

	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	public String getArquivoServicos() {
		return arquivoServicos;
	}

	public void setArquivoServicos(String arquivoServicos) {
		this.arquivoServicos = arquivoServicos;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

}
