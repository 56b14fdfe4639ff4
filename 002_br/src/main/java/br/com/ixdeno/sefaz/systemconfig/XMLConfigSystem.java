package br.com.ixdeno.sefaz.systemconfig;

import br.com.ixdeno.sefaz.remote.DBConfig;
import br.com.lanledor.nfe.util.ConfiguracaoSys;

/**
 * Configuracao do sistema. O arquivo e o mesmo "-xml" que ConfiguracaoSys ja le (os chamadores
 * passam MainParameters.getXml()), por isso make() toma dali os dados do banco.
 */
public class XMLConfigSystem {

	private static XMLConfigSystem instancia;

	private DBConfig dbConfig;

	public static synchronized XMLConfigSystem getInstance(String xmlPath) {
		if (instancia == null)
			instancia = new XMLConfigSystem();
		return instancia;
	}

	public void make() {
		dbConfig = new DBConfig(ConfiguracaoSys.getDRIVER(), ConfiguracaoSys.getURL_CONECTION(),
				ConfiguracaoSys.getUSER_NAME(), ConfiguracaoSys.getPASSWORD());
	}

	public DBConfig getDbConfig() {
		return dbConfig;
	}
}
