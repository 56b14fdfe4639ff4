/*
 * Holds the process-wide configuration in static fields, loaded once when the class is first
 * touched. The static block unmarshals the XML file named by PropriedadesMain.getXml() into an
 * ArquivoConfiguracao. It spreads each registered CNPJ's settings into Hashtables keyed by the
 * trimmed CNPJ and builds per-UF schema version tables. It then parses the services file through
 * ConfiguracaoXML and sets the operating mode and database settings. Getters hand out the live
 * tables, so a change made by one caller is seen by all others; ajustarTodosServicos writes
 * service URLs back to the services file and reloads them.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.sender.util.ConfiguracaoXML;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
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
import java.util.Vector;

import javax.xml.bind.JAXBElement;

public class ConfiguracaoSys {

	/**
	 * Filled by lerConfiguracao; stays null if that read fails, and the other initializers
	 * dereference it.
	 */
	public static ArquivoConfiguracao configuracao;
	
	private static String tipoAmbiente;
	private static String ipGerenciador, ipDramevex;
	private static String pfxDeTransmissao = null;
	private static String trustStore = null;
	private static MODO_OP modoOperacao = MODO_OP.NORMAL;
	
	/**
	 * Parses the services file named in the configuration; senderConfig then supplies the URL
	 * tables for obterTodosServicos and the UF list for obterUFsCadastrados.
	 */
	public static void lerConfiguracaoServicos(){
		senderConfig = new ConfiguracaoXML(ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getArquivoServicos());
		senderConfig.parse();
		arquivoServicos = ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getArquivoServicos();
	}
	
	public static void inicializarBD(){
		URL_BANCO_DADOS = ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getUrlBancoDados();
		PASSWORD= ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getPassword();
		TOPLINK_PROP = ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getToplinkProp();
		// A missing or blank value falls back to "update", the same as the field's default.
		if (TOPLINK_PROP==null || TOPLINK_PROP.trim().isEmpty()) TOPLINK_PROP = "update"; 
		USER_NAME = ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getUsuario();
		DRIVER = ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getDriver();
		ConfiguracaoSys.urlxmldb = ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getUrlXMLDB();
		ConfiguracaoSys.senhaxmldb = ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getSenhaXMLDB();
	}
	
	public static void inicializarModoOp(){
		String modo = ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getModoOperacao();
		// The match is case-sensitive, so "Contingencia" or any unknown text yields NORMAL; a null
		// value throws here.
		if (modo.equals("normal"))
			modoOperacao = MODO_OP.NORMAL;
		else if (modo.equals("contingencia"))
			modoOperacao = MODO_OP.CONTINGENCIA;
		else
			modoOperacao = MODO_OP.NORMAL;
	}
	
	public static MODO_OP getModoOperacao() {
		return modoOperacao;
	}

	public static void setModoOperacao(MODO_OP modoOperacao) {
		ConfiguracaoSys.modoOperacao = modoOperacao;
	}

	private static String URL_BANCO_DADOS;
	private static String USER_NAME;
	private static String DRIVER;
	private static String PASSWORD;
	private static String TOPLINK_PROP = "update";
	
	public static String getURL_CONECTION()
	{
		return URL_BANCO_DADOS;
	}

	public static void setURL_CONECTION(String url_conection) {
		ConfiguracaoSys.URL_BANCO_DADOS = url_conection;
	}

	public static String getDRIVER()
	{
		return DRIVER;
	}
	public static void setDRIVER(String driver) {
		ConfiguracaoSys.DRIVER = driver;
	}
	public static String getUSER_NAME() {
		return USER_NAME;
	}
	public static void setUSER_NAME(String user_name) {
		ConfiguracaoSys.USER_NAME = user_name;
	}
	public static String getPASSWORD() {
		return PASSWORD;
	}
	public static void setPASSWORD(String password) {
		ConfiguracaoSys.PASSWORD = password;
	}
	public static String getToplinkProp() {
		return TOPLINK_PROP;
	}
	public static void setToplinkProp(String toplinkProp) {
		ConfiguracaoSys.TOPLINK_PROP = toplinkProp;
	}
	
	/**
	 * Matches the class's simple name against "t" plus each schema name, ignoring case; for
	 * example class TNFe matches entry "nfe" and returns that entry's version. An unknown UF
	 * leaves entradas null and throws; no matching name returns null.
	 */
	public static String obterVersaoUF(Class c, String UF){
		Hashtable<String, String> entradas = versaoEsquema.get(UF);
		for(Iterator<String> it = entradas.keySet().iterator(); it.hasNext();){
			String nomeClasse = it.next();
			if (c.getSimpleName().toLowerCase().equals("t"+nomeClasse.toLowerCase())) return entradas.get(nomeClasse);
		}
		return null;
	}
	
	private static Hashtable<String, String> cnpjsUF = new Hashtable<String, String>(); 
	/**
	 * The key pairs the CNPJ with the normalized "producao" or "homologacao"; the value keeps the
	 * raw tipo text from the file.
	 */
	private static Hashtable<ParChave, String> cnpjsTipo = new Hashtable<ParChave, String>();
	
	private static String pastaWrapper;
	private static String arquivoServicos;
	private static String urlxmldb;
	private static String senhaxmldb;
	
	private static ConfiguracaoXML senderConfig;
	/**
	 * UF to (lowercased schema name to version); every UF listed in one ListaVersoes shares the
	 * same inner table instance.
	 */
	private static Hashtable<String, Hashtable<String, String>> versaoEsquema = new Hashtable<String, Hashtable<String, String>>();
	private static Hashtable<String, Long> timeouts = new Hashtable<String, Long>();
	private static Hashtable<String, String> tipoenvio = new Hashtable<String, String>();
	private static Hashtable<String, Long> tempoProc = new Hashtable<String, Long>();
	private static Hashtable<String, Integer> nNotas = new Hashtable<String, Integer>();
	private static Hashtable<String, Long> tamanhoLote = new Hashtable<String, Long>();
	/**
	 * Keys are arrays, which hash and compare by identity, so get with a newly built array finds
	 * nothing; obterKeyFile scans the groups instead.
	 */
	private static Hashtable<String[], String> keyFiles = new Hashtable<String[], String>();
	private static Hashtable<String, String> trustFiles = new Hashtable<String, String>();
	private static Hashtable<String, String> nomesFantasia = new Hashtable<String, String>();
	private static Hashtable<String, String> eMails = new Hashtable<String, String>();
	private static Hashtable<String, String> casos = new Hashtable<String, String>();
	
	static {
		// Placed after the field initializers, which would otherwise reset what it loads.
		// The order matters: lerConfiguracao fills the configuracao field, and every later step
		// dereferences it. If that read fails, its exception is only printed, so the next step
		// throws and class initialization fails.
		lerConfiguracao();
		lerConfiguracaoServicos();
		inicializarModoOp();
		inicializarBD();
	}
	
	
	/**
	 * Lines are joined with no separator between them before unmarshalling. Any exception, such as
	 * a missing file or non-numeric text, is only printed and stops the load midway, leaving the
	 * tables partly filled.
	 */
	public static void lerConfiguracao(){
		try{
			XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.util.xml.sender.config");
			FileInputStream in = new FileInputStream(PropriedadesMain.getXml());
			DataInputStream dis = new DataInputStream(in);
			String line = dis.readLine();
			String all = new String();
			while(line!=null){
				all += line;
				line = dis.readLine();
			}
			configuracao = (ArquivoConfiguracao) ((JAXBElement)xmls.toObject(all)).getValue();
			pastaWrapper = configuracao.getConfiguracaoSistema().getConf().getDiretorioArquivos();
			
			List<Cnpjs> cadastros = configuracao.getCnpjsCadastrados().getCadastro();
			
			for(Cnpjs cadastro : cadastros){
				List<Cnpjinfo> cnpjs = cadastro.getCnpjInfo();
				Vector<String> cnpjsv = new Vector<String>();
				
				for(Cnpjinfo cnpjinfo : cnpjs){
					String CNPJ = cnpjinfo.getCnpj().trim();
					
					// Each value of the cadastro is copied to every CNPJ in it; a CNPJ repeated in
					// a later cadastro overwrites the earlier entries.
					nNotas.put(CNPJ, Integer.parseInt(cadastro.getNNotas()));
					timeouts.put(CNPJ, Long.parseLong(cadastro.getTimeout()));
					// A missing envio is stored as "" so every loaded CNPJ has an entry.
					tipoenvio.put(CNPJ, cadastro.getEnvio()==null?"":cadastro.getEnvio());
					tempoProc.put(CNPJ, Long.parseLong(cadastro.getTempoProc()));
					tamanhoLote.put(CNPJ, Long.parseLong(cadastro.getTamanhoLote()));
					cnpjsUF.put(CNPJ, cadastro.getUF());
					String tipo = cadastro.getTipo();
					// Any tipo starting with "producao" in any case counts as production; for
					// example "Producao-SP" gives key type "producao" with value "Producao-SP",
					// and everything else becomes "homologacao".
					if (tipo.toLowerCase().startsWith("producao"))
						tipo = "producao";
					else
						tipo="homologacao";
					cnpjsTipo.put(new ParChave(CNPJ, tipo), cadastro.getTipo());
					nomesFantasia.put(CNPJ, cnpjinfo.getNomeFantasia());
					// E-mails and casos are stored only when present, so an absent key means none
					// were configured.
					if (cadastro.getEmails()!=null) eMails.put(CNPJ, cadastro.getEmails());
					if (cadastro.getCasos()!=null) casos.put(CNPJ, cadastro.getCasos());
					cnpjsv.add(CNPJ);
				}
				// One array per cadastro, holding all its CNPJs, maps to that cadastro's pfx file.
				String[] cnpjss = new String[cnpjsv.size()];
				cnpjsv.toArray(cnpjss);
				keyFiles.put(cnpjss, cadastro.getPfx());
			}
			
			List<ListaVersoes> esquemas = configuracao.getVersoesEsquemas().getVersao();
			for(ListaVersoes versoes : esquemas){
				Hashtable<String, String> versoes_hash = new Hashtable<String, String>();
				List<Entrada> elementos = versoes.getElementos();
				for(Entrada entrada : elementos){
					versoes_hash.put(entrada.getNomeEsquema().toLowerCase(), entrada.getVersaoEsquema());
				}
				String[] ufs = versoes.getUfs();
				// A UF listed in several ListaVersoes keeps the table of the last one.
				for(String uf : ufs)
					versaoEsquema.put(uf, versoes_hash);
			}
			ipGerenciador = configuracao.getConfiguracaoSistema().getConf().getIpGerenciador();
			ipDramevex = configuracao.getConfiguracaoSistema().getConf().getIpDramevex();
			pfxDeTransmissao = configuracao.getConfiguracaoSistema().getConf().getPfxDeTransmissao();
			trustStore = configuracao.getConfiguracaoSistema().getConf().getTrustStore();
			tipoAmbiente = configuracao.getConfiguracaoSistema().getConf().getTipoAmbiente();
		}catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * Reads from the parsed configuration rather than the tables, so it keeps file order and
	 * repeats duplicate CNPJs.
	 */
	public static Vector<String> obterCNPJsRegistrados() {
		Vector<String> urlsv = new Vector<String>();
		List<Cnpjs> cadastros = configuracao.getCnpjsCadastrados().getCadastro();
		for(Cnpjs cadastro : cadastros){
			List<Cnpjinfo> cnpjs = cadastro.getCnpjInfo();
			for(Cnpjinfo cnpjinfo : cnpjs){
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

	/**
	 * Returns the pfx of the first group holding exactly this CNPJ, or null. Hashtable iteration
	 * order is unspecified, so a CNPJ in two groups may get either pfx.
	 */
	public static String obterKeyFile(String cnpj){
		// as chaves da tabela sao grupos de CNPJs que compartilham o mesmo pfx
		for(String[] grupo : keyFiles.keySet()){
			for(String chave : grupo){
				if (chave.equals(cnpj)) return keyFiles.get(grupo);
			}
		}
		return null;
	}

        public static String obterTrustStore(String cnpj){
                return trustFiles.get(cnpj);
        }
	
	/**
	 * Array order is normal, homologacao, scan; ajustarTodosServicos reads its argument in that
	 * same order.
	 */
	public static Hashtable[] obterTodosServicos(){
		Hashtable<String, Hashtable<String, String>> servNormal = senderConfig.getUrlServicosNormal();				
		Hashtable<String, Hashtable<String, String>> servHomologacao = senderConfig.getUrlServicosHomolgacao();
		Hashtable<String, Hashtable<String, String>> servScan = senderConfig.getUrlServicosScan();
		Hashtable[] todos = {servNormal, servHomologacao, servScan};
		return todos;
	}
	
	/**
	 * Stores each table under its environment ID, serializes the services file, then parses it
	 * again so the in-memory tables match what was saved.
	 */
	public static void ajustarTodosServicos(Hashtable[] servicos){
		Hashtable<String, Hashtable<String, String>> servNormal = servicos[0];				
		Hashtable<String, Hashtable<String, String>> servHomologacao = servicos[1];
		Hashtable<String, Hashtable<String, String>> servScan = servicos[2];
		senderConfig.ajustarServico(servNormal, PropriedadesSistema.ID_PRODUCAO);
		senderConfig.ajustarServico(servHomologacao, PropriedadesSistema.ID_HOMOLOGACAO);
		senderConfig.ajustarServico(servScan, PropriedadesSistema.ID_SCAN);
		senderConfig.serialize();
		senderConfig.parse();
	}
	
	public static Vector<String> obterUFsCadastrados(){
		return senderConfig.getUfs();
	}
	
	/**
	 * This getter and those below return the live static tables, not copies.
	 */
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
	
	/**
	 * Calling the getter triggers the whole static load first, so this prints tipoAmbiente as read
	 * from the file.
	 */
	public static void main(String[] args){
		System.out.println("->"+getTipoAmbiente());
	}

	public static Hashtable<String, String> getCnpjsUF() {
		return cnpjsUF;
	}
	
	public static String getArquivoServicos(){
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

	public static Hashtable<ParChave, String> getCnpjsTipo() {
		return cnpjsTipo;
	}

	public static Hashtable<String, String> getTipoEnvio() {
		return tipoenvio;
	}

	public static String getPastaWrapper() {
		return pastaWrapper;
	}

	public static String getUrlxmldb() {
		return urlxmldb;
	}

	public static String getSenhaxmldb() {
		return senhaxmldb;
	}

	public static void setPastaWrapper(String pastaWrapper) {
		ConfiguracaoSys.pastaWrapper = pastaWrapper;
	}
}
