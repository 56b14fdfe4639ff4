package br.com.ixdeno.sefaz.util;

/**
 * Parametros de linha de comando dos processos do servidor, na mesma sintaxe de PropriedadesMain:
 * "-xml <arquivo de configuracao>" e "-pfx <arquivo>". As demais opcoes sao ignoradas aqui.
 */
public class MainParameters {

	private static String xml;
	private static String pfx;

	public static void processArguments(String[] args) {
		for (int i = 0; args != null && i < args.length - 1; i++) {
			if (args[i].equals("-xml"))
				xml = args[++i];
			else if (args[i].equals("-pfx"))
				pfx = args[++i];
		}
	}

	public static String getXml() {
		return xml;
	}

	public static String getPfx() {
		return pfx;
	}
}
