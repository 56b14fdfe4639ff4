/*
 * Holds the four JDBC connection settings as final fields, fixed at construction.
 * XMLConfigSystem.make fills one from ConfiguracaoSys, and callers read the values back through
 * the getters.
 */
package br.com.ixdeno.sefaz.remote;

/** Dados de conexao JDBC do arquivo de configuracao. */
public class DBConfig {

	private final String driver, url, user, password;

	public DBConfig(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
