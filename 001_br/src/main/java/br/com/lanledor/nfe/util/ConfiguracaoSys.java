/*
 * Process-wide static store of system settings, loaded from the XML file named by
 * PropriedadesMain.getXml(). The static initializer unmarshals that file into an
 * ArquivoConfiguracao and fills several tables: per-CNPJ values, certificate files per group of
 * CNPJs, and schema versions per UF. It then loads the services file, the operation mode and the
 * database credentials. Other code reads all of this through static getters. Most getters return
 * the live tables, so a change made by one caller is seen by every other. The service URL tables
 * can be rewritten and saved back with ajustarTodosServicos.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.sender.util.ConfiguracaoXML;
import br.com.lanledor.nfe.util.xml.sender.config.ArquivoConfiguracao;
import br.com.lanledor.nfe.util.xml.sender.config.Cnpjinfo;
import br.com.lanledor.nfe.util.xml.sender.config.Cnpjs;
import br.com.lanledor.nfe.util.xml.sender.config.Entrada;
import br.com.lanledor.nfe.util.xml.sender.config.ListaVersoes;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.bind.JAXBElement;

public class ConfiguracaoSys {
	/**
	 * Parsed configuration tree, set by lerConfiguracao and read by the other initializers and by
	 * obterCNPJsRegistrados.
	 */
	public static ArquivoConfiguracao configuracao;
	private static String tipoAmbiente;
	private static String ipGerenciador;
	private static String ipDramevex;
	private static String pfxDeTransmissao;
	private static String trustStore;
	/**
	 * Stays NORMAL until inicializarModoOp runs in the static initializer.
	 */
	private static PropriedadesSistema.MODO_OP modoOperacao = PropriedadesSistema.MODO_OP.NORMAL;
	private static String URL_BANCO_DADOS;
	private static String USER_NAME;
	private static String DRIVER;
	private static String PASSWORD;
	private static String pastaProtocolos;
	private static String arquivoServicos;
	/**
	 * Maps each trimmed CNPJ to the UF of the cadastro group that lists it.
	 */
	private static Hashtable<String, String> cnpjsUF = new Hashtable<String, String>();// cnpjs
																						// x
																						// UFs
	private static Hashtable<String, String> cnpjsTipo = new Hashtable<String, String>();
	private static ConfiguracaoXML senderConfig;
	/**
	 * Maps each UF to a table of lower-cased schema names and their versions. UFs listed together
	 * in one ListaVersoes share the same inner table instance.
	 */
	private static Hashtable<String, Hashtable<String, String>> versaoEsquema = new Hashtable<String, Hashtable<String, String>>();
	/**
	 * This table and the next three hold per-CNPJ values copied from the group, so every CNPJ in a
	 * group gets the same numbers.
	 */
	private static Hashtable<String, Long> timeouts = new Hashtable<String, Long>();
	private static Hashtable<String, Long> tempoProc = new Hashtable<String, Long>();
	private static Hashtable<String, Integer> nNotas = new Hashtable<String, Integer>();
	private static Hashtable<String, Long> tamanhoLote = new Hashtable<String, Long>();
	/**
	 * Keys are arrays, which use identity equals and hashCode, so a CNPJ can only be found by
	 * scanning the arrays, as obterKeyFile does.
	 */
	private static Hashtable<String[], String> keyFiles = new Hashtable<String[], String>();
	private static Hashtable<String, String> trustFiles = new Hashtable<String, String>();
	private static Hashtable<String, String> nomesFantasia = new Hashtable<String, String>();
	private static Hashtable<String, String> eMails = new Hashtable<String, String>();
	private static Hashtable<String, String> casos = new Hashtable<String, String>();
	static {
		// Must run first, because the three initializers after it read configuracao.
		lerConfiguracao();
		lerConfiguracaoServicos();
		inicializarModoOp();
		inicializarBD();
	}

	public static void lerConfiguracaoServicos() {
		// The services file path comes from the conf section, and parse() loads the URL tables
		// that obterTodosServicos and obterUFsCadastrados return.
		senderConfig = new ConfiguracaoXML(configuracao.getConfiguracaoSistema().getConf().getArquivoServicos());
		senderConfig.parse();
		arquivoServicos = configuracao.getConfiguracaoSistema().getConf().getArquivoServicos();
	}

	public static void inicializarBD() {
		URL_BANCO_DADOS = configuracao.getConfiguracaoSistema().getConf().getUrlBancoDados();
		PASSWORD = configuracao.getConfiguracaoSistema().getConf().getPassword();
		USER_NAME = configuracao.getConfiguracaoSistema().getConf().getUsuario();
		DRIVER = configuracao.getConfiguracaoSistema().getConf().getDriver();
	}

	public static void inicializarModoOp() {
		String modo = configuracao.getConfiguracaoSistema().getConf().getModoOperacao();
		// Only "contingencia" selects CONTINGENCIA; "normal" and any other text give NORMAL.
		if (modo.equals("normal")) {
			modoOperacao = PropriedadesSistema.MODO_OP.NORMAL;
		} else if (modo.equals("contingencia")) {
			modoOperacao = PropriedadesSistema.MODO_OP.CONTINGENCIA;
		} else {
			modoOperacao = PropriedadesSistema.MODO_OP.NORMAL;
		}
	}

	public static PropriedadesSistema.MODO_OP getModoOperacao() {
		return modoOperacao;
	}

	public static void setModoOperacao(PropriedadesSistema.MODO_OP modoOperacao) {
		ConfiguracaoSys.modoOperacao = modoOperacao;
	}

	public static String getURL_CONECTION() {
		return URL_BANCO_DADOS;
	}

	public static void setURL_CONECTION(String url_conection) {
		URL_BANCO_DADOS = url_conection;
	}

	public static String getDRIVER() {
		return DRIVER;
	}

	public static void setDRIVER(String driver) {
		DRIVER = driver;
	}

	public static String getUSER_NAME() {
		return USER_NAME;
	}

	public static void setUSER_NAME(String user_name) {
		USER_NAME = user_name;
	}

	public static String getPASSWORD() {
		return PASSWORD;
	}

	public static void setPASSWORD(String password) {
		PASSWORD = password;
	}

	/**
	 * Compares the class's simple name with "t" plus each configured schema name, ignoring case.
	 * For example, a class TConsSitNFe matches the entry consSitNFe. Returns that entry's version,
	 * or null when no entry matches.
	 */
	public static String obterVersaoUF(Class c, String UF) {
		Hashtable<String, String> entradas = versaoEsquema.get(UF);
		Iterator iterator = entradas.keySet().iterator();
		String nomeClasse;
		while (iterator.hasNext()) {
			nomeClasse = (String) iterator.next();
			if (c.getSimpleName().toLowerCase().equals("t" + nomeClasse.toLowerCase())) {
				return entradas.get(nomeClasse);
			}
		}
		return null;
	}

	public static void lerConfiguracao() {
		try {
			XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.util.xml.sender.config");

			// The file is read line by line and the lines are joined with no separator, so all
			// line breaks are lost before unmarshalling.
			FileInputStream in = new FileInputStream(PropriedadesMain.getXml());
			DataInputStream dis = new DataInputStream(in);
			String line = dis.readLine();
			String all = new String();
			while (line != null) {
				all += line;
				line = dis.readLine();
			}
			// toObject yields a JAXBElement that wraps the root ArquivoConfiguracao.
			configuracao = (ArquivoConfiguracao) ((JAXBElement) xmls.toObject(all)).getValue();
			pastaProtocolos = configuracao.getConfiguracaoSistema().getConf().getDiretorioArquivos();
			List<Cnpjs> cadastros = configuracao.getCnpjsCadastrados().getCadastro();
			String CNPJ;
			for (Cnpjs cadastro : cadastros) {
				List<Cnpjinfo> cnpjs = cadastro.getCnpjInfo();
				Vector<String> cnpjsv = new Vector<String>();
				for (Cnpjinfo cnpjinfo : cnpjs) {
					// CNPJs are trimmed here and in obterCNPJsRegistrados, so keys from both
					// match. A non-numeric group value throws NumberFormatException, which the
					// outer catch prints, and the groups after it, the schema versions and the
					// conf fields are then not loaded.
					CNPJ = cnpjinfo.getCnpj().trim();
					nNotas.put(CNPJ, Integer.parseInt(cadastro.getNNotas()));
					timeouts.put(CNPJ, Long.parseLong(cadastro.getTimeout()));
					tempoProc.put(CNPJ, Long.parseLong(cadastro.getTempoProc()));
					tamanhoLote.put(CNPJ, Long.parseLong(cadastro.getTamanhoLote()));
					cnpjsUF.put(CNPJ, cadastro.getUF());
					cnpjsTipo.put(CNPJ, cadastro.getTipo());
					nomesFantasia.put(CNPJ, cnpjinfo.getNomeFantasia());
					// E-mails and cases are stored only when the group defines them, so lookups
					// for other CNPJs return null.
					if (cadastro.getEmails() != null) {
						eMails.put(CNPJ, cadastro.getEmails());
					}
					if (cadastro.getCasos() != null) {
						casos.put(CNPJ, cadastro.getCasos());
					}
					cnpjsv.add(CNPJ);
				}
				// All CNPJs of the group become one array key that shares the group's pfx file.
				String[] cnpjss = new String[cnpjsv.size()];
				cnpjsv.toArray(cnpjss);
				keyFiles.put(cnpjss, cadastro.getPfx());
			}
			List<ListaVersoes> esquemas = configuracao.getVersoesEsquemas().getVersao();
			for (ListaVersoes versoes : esquemas) {
				Hashtable<String, String> versoes_hash = new Hashtable<String, String>();
				List<Entrada> elementos = versoes.getElementos();
				for (Entrada entrada : elementos) {
					// Names are lower-cased so obterVersaoUF can compare them without regard to
					// case.
					versoes_hash.put(entrada.getNomeEsquema().toLowerCase(), entrada.getVersaoEsquema());
				}
				// A UF that appears in several lists keeps the table from the last one.
				for (String ufs : versoes.getUfs()) {
					versaoEsquema.put(ufs, versoes_hash);
				}

			}

			ipGerenciador = configuracao.getConfiguracaoSistema().getConf().getIpGerenciador();
			ipDramevex = configuracao.getConfiguracaoSistema().getConf().getIpDramevex();
			pfxDeTransmissao = configuracao.getConfiguracaoSistema().getConf().getPfxDeTransmissao();
			trustStore = configuracao.getConfiguracaoSistema().getConf().getTrustStore();
			tipoAmbiente = configuracao.getConfiguracaoSistema().getConf().getTipoAmbiente();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilt from configuracao on each call, in configuration order, with duplicates kept.
	 */
	public static Vector<String> obterCNPJsRegistrados() {
		Vector<String> urlsv = new Vector<String>();
		List<Cnpjs> cadastros = configuracao.getCnpjsCadastrados().getCadastro();
		for (Cnpjs cadastro : cadastros) {
			List<Cnpjinfo> cnpjs = cadastro.getCnpjInfo();
			for (Cnpjinfo cnpjinfo : cnpjs) {
				urlsv.add(cnpjinfo.getCnpj().trim());
			}
		}
		return urlsv;
	}

	public static String getIpGerenciador() {
		return ipGerenciador;
	}

	public static String getIpDramevex() {
		return ipDramevex;
	}

	// as chaves de keyFiles sao grupos de CNPJs, procura o grupo que contem o CNPJ
	public static String obterKeyFile(String cnpj) {
		// Returns the pfx of the first group in Hashtable iteration order that contains the CNPJ,
		// or null if none does.
		for (Map.Entry<String[], String> entry : keyFiles.entrySet()) {
			for (String c : entry.getKey()) {
				if (c.equals(cnpj)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	public static String obterTrustStore(String cnpj) {
		return trustFiles.get(cnpj);
	}

	/**
	 * Fixed order: production, homologation, scan. ajustarTodosServicos reads the array in that
	 * same order.
	 */
	public static Hashtable[] obterTodosServicos() {
		Hashtable<String, Hashtable<String, String>> servNormal = senderConfig.getUrlServicosNormal();
		Hashtable<String, Hashtable<String, String>> servHomologacao = senderConfig.getUrlServicosHomolgacao();
		Hashtable<String, Hashtable<String, String>> servScan = senderConfig.getUrlServicosScan();
		Hashtable[] todos = { servNormal, servHomologacao, servScan };
		return todos;
	}

	/**
	 * Each table is written into senderConfig under its environment id. The services file is then
	 * serialized and parsed again, so the in-memory tables match what was written.
	 */
	public static void ajustarTodosServicos(Hashtable[] servicos) {
		Hashtable<String, Hashtable<String, String>> servNormal = servicos[0];
		Hashtable<String, Hashtable<String, String>> servHomologacao = servicos[1];
		Hashtable<String, Hashtable<String, String>> servScan = servicos[2];
		senderConfig.ajustarServico(servNormal, PropriedadesSistema.ID_PRODUCAO);
		senderConfig.ajustarServico(servHomologacao, PropriedadesSistema.ID_HOMOLOGACAO);
		senderConfig.ajustarServico(servScan, PropriedadesSistema.ID_SCAN);
		senderConfig.serialize();
		senderConfig.parse();
	}

	public static Vector<String> obterUFsCadastrados() {
		return senderConfig.getUfs();
	}

	public static Hashtable<String, Hashtable<String, String>> getVersaoEsquema() {
		return versaoEsquema;
	}

	public static Hashtable<String[], String> getKeyFiles() {
		return keyFiles;
	}

	public static Hashtable<String, String> getTrustFiles() {
		return trustFiles;
	}

	public static Hashtable<String, Long> getTimeouts() {
		return timeouts;
	}

	public static Hashtable<String, Long> getTempoProc() {
		return tempoProc;
	}

	public static Hashtable<String, Integer> getNNotas() {
		return nNotas;
	}

	public static Hashtable<String, Long> getTamanhoLote() {
		return tamanhoLote;
	}

	public static String getPfxDeTransmissao() {
		return pfxDeTransmissao;
	}

	public static String getTrustStore() {
		return trustStore;
	}

	public static String getTipoAmbiente() {
		return tipoAmbiente;
	}

	public static void main(String[] args) {
		// The first access to the class here runs the static initializer, which loads the whole
		// configuration.
		System.out.println("->" + ConfiguracaoSys.getTipoAmbiente());
	}

	public static String getPastaProtocolos() {
		return pastaProtocolos;
	}

	public static Hashtable<String, String> getCnpjsUF() {
		return cnpjsUF;
	}

	public static String getArquivoServicos() {
		return arquivoServicos;
	}

	public static Hashtable<String, String> getNomesFantasia() {
		return nomesFantasia;
	}

	public static ConfiguracaoXML getSenderConfig() {
		return senderConfig;
	}

	public static Hashtable<String, String> getEMails() {
		return eMails;
	}

	public static Hashtable<String, String> getCasos() {
		return casos;
	}

	public static Hashtable<String, String> getCnpjsTipo() {
		return cnpjsTipo;
	}

}
