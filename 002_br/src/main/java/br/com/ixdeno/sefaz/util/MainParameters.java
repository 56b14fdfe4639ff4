package br.com.ixdeno.sefaz.util;

/**
 * Parametros de linha de comando dos processos do servidor, na mesma sintaxe de PropriedadesMain:
 * "-xml <arquivo de configuracao>" e "-pfx <arquivo>". As demais opcoes sao ignoradas aqui.
 */
public class MainParameters {

	private static String xml;
	private static String pfx;

	public static void processArguments(String[] args) {
		xml = pfx = null;
		for (int i = 0; args != null && i < args.length - 1; i++) {
			String opcao = args[i].trim().toLowerCase();
			if (opcao.equals("-xml"))
				xml = args[++i].trim();
			else if (opcao.equals("-pfx"))
				pfx = args[++i].trim();
		}
	}

	public static String getXml() {
		return xml;
	}

	public static String getPfx() {
		return pfx;
	}
}
