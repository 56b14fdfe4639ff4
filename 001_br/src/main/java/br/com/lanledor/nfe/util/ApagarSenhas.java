/*
 * Command-line tool that applies the program arguments and then empties the Propriedades table
 * through a QuickDB connection built from the ConfiguracaoSys database settings.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.db.QuickDB;

public class ApagarSenhas {

	public static void main(String[] args) {
		// Arguments are processed before the next line first touches ConfiguracaoSys, whose static
		// initializer reads the configuration file named by PropriedadesMain.getXml().
		PropriedadesMain.processarComandos(args);
		QuickDB quick = new QuickDB(ConfiguracaoSys.getURL_CONECTION(), ConfiguracaoSys.getUSER_NAME(), ConfiguracaoSys.getPASSWORD());
		quick.limparTabela("Propriedades");
		System.out.println("Senhas apagadas com sucesso");
	}
}
