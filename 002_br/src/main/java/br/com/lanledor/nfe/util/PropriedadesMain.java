package br.com.lanledor.nfe.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Opcoes de linha de comando dos processos. Opcoes com valor: -xml arquivo, -cnpj cnpj (repetivel
 * ou separado por virgula), -ip ip (repetivel), -n quantidade, -o outros, -porta, -config,
 * -data_inicio dd/MM/yyyy, -data_fim dd/MM/yyyy, -emailtype, -porta_email, -timeout_email,
 * -servername, -truststore, -sapboletopath. Qualquer outra opcao iniciada por "-" e um
 * indicador ligado: -email, -pdf, -printer, -printfile, -boleto, -utf, -local, -rmiregistry,
 * -proxy, -checar, -cancelamento, -junto, -mes, -autenticar, -emailssl, -sapboleto.
 */
public class PropriedadesMain {

	private static final List<String> COM_VALOR = Arrays.asList("-xml", "-cnpj", "-ip", "-n", "-o",
			"-porta", "-config", "-data_inicio", "-data_fim", "-emailtype", "-porta_email",
			"-timeout_email", "-servername", "-truststore", "-sapboletopath");

	private static HashMap<String, String> opcoes = new HashMap<String, String>();
	private static Vector<String> cnpjs = new Vector<String>();
	private static Vector<String> ips = new Vector<String>();

	public static void processarComandos(String[] args) {
		opcoes = new HashMap<String, String>();
		cnpjs = new Vector<String>();
		ips = new Vector<String>();
		for (int i = 0; i < args.length; i++) {
			String opcao = args[i].trim().toLowerCase();
			if (!opcao.startsWith("-")) {
				System.out.println("Argumento ignorado: " + args[i]);
			} else if (!COM_VALOR.contains(opcao)) {
				opcoes.put(opcao, "true");
			} else if (i + 1 >= args.length) {
				System.out.println("Falta o valor da opcao " + args[i]);
			} else {
				String valor = args[++i].trim();
				if (opcao.equals("-cnpj")) {
					for (String c : valor.split(","))
						if (!c.trim().isEmpty()) cnpjs.add(c.trim());
				} else if (opcao.equals("-ip")) {
					ips.add(valor);
				} else {
					opcoes.put(opcao, valor);
				}
			}
		}
	}

	private static boolean ligado(String opcao) {
		return opcoes.containsKey(opcao);
	}

	private static int inteiro(String opcao, int padrao) {
		String v = opcoes.get(opcao);
		return v == null ? padrao : Integer.parseInt(v);
	}

	private static String texto(String opcao, String padrao) {
		String v = opcoes.get(opcao);
		return v == null ? padrao : v;
	}

	public static Vector<String> getCnpjs() { return cnpjs; }
	public static Vector<String> getIps() { return ips; }
	public static String getXml() { return opcoes.get("-xml"); }
	public static String getOutros() { return opcoes.get("-o"); }
	public static String getConfig() { return opcoes.get("-config"); }
	public static String getData_inicio() { return opcoes.get("-data_inicio"); }
	public static String getData_fim() { return opcoes.get("-data_fim"); }
	public static String getServerName() { return opcoes.get("-servername"); }
	public static String getTrustStore() { return opcoes.get("-truststore"); }
	public static String getSAPBoletoPath() { return opcoes.get("-sapboletopath"); }
	/** Tipo de envio de e-mail (emitente, bancodados, cnpj, erp, ifs); padrao bancodados. */
	public static String getEmailtype() { return texto("-emailtype", "bancodados"); }
	public static String getPorta_email() { return texto("-porta_email", "25"); }
	/** 0 quando ausente: o registro RMI usa entao a porta padrao 1099. */
	public static int getPorta() { return inteiro("-porta", 0); }
	public static int getQuantidade() { return inteiro("-n", 1); }
	/** Numero de tentativas ao esperar o PDF de um e-mail. */
	public static int getTimeout_email() { return inteiro("-timeout_email", 30); }

	public static boolean isEmail() { return ligado("-email"); }
	public static boolean isPdf() { return ligado("-pdf"); }
	public static boolean isPrinter() { return ligado("-printer"); }
	public static boolean isPrintfile() { return ligado("-printfile"); }
	public static boolean isBoleto() { return ligado("-boleto"); }
	public static boolean isUtf() { return ligado("-utf"); }
	public static boolean isLocal() { return ligado("-local"); }
	public static boolean isRmiregistry() { return ligado("-rmiregistry"); }
	public static boolean isProxy() { return ligado("-proxy"); }
	public static boolean isChecar() { return ligado("-checar"); }
	public static boolean isCancelamento() { return ligado("-cancelamento"); }
	public static boolean isJunto() { return ligado("-junto"); }
	public static boolean isMes() { return ligado("-mes"); }
	public static boolean isAutenticar() { return ligado("-autenticar"); }
	public static boolean isEmailssl() { return ligado("-emailssl"); }
	public static boolean isSAPBoleto() { return ligado("-sapboleto"); }

	public static void setUtf(boolean utf) {
		if (utf) opcoes.put("-utf", "true");
		else opcoes.remove("-utf");
	}
}
