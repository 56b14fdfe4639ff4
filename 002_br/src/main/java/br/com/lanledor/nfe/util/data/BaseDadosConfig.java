package br.com.lanledor.nfe.util.data;

import java.io.Serializable;
import java.util.Hashtable;

/** Parametros de conexao JDBC/JPA, enviados por RMI aos demais processos. */
public class BaseDadosConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String usuario;
	private String senha;
	private String nomeDriver;
	/** Valor de eclipselink.ddl-generation; "none" quando o gerenciador nao informa. */
	private String toplinkProp = "none";
	private Hashtable prop;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getUsuario() { return usuario; }
	public void setUsuario(String usuario) { this.usuario = usuario; }
	public String getSenha() { return senha; }
	public void setSenha(String senha) { this.senha = senha; }
	public String getNomeDriver() { return nomeDriver; }
	public void setNomeDriver(String nomeDriver) { this.nomeDriver = nomeDriver; }
	public String getToplinkProp() { return toplinkProp; }
	public void setToplinkProp(String toplinkProp) { this.toplinkProp = toplinkProp; }
	/** Propriedades extras (ex.: WRAPPERDIR). */
	public Hashtable getProp() { return prop; }
	public void setProp(Hashtable prop) { this.prop = prop; }
}
