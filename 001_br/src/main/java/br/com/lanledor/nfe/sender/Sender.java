/*
 * Sets up the signing and transmission side of the RMI sender. The constructor reads the service
 * configuration from the manager and opens the transmission certificate, prompting for its
 * password when none is stored. It then sets the SSL properties, loads the per-CNPJ service tables
 * into NFeClientFactory and opens one signer per configured certificate file or PKCS#11 token.
 * Remote calls then sign XML, send messages through NFeClientFactory clients, report certificate
 * details or switch the factory between normal and SCAN services, recording the mode in modoAtual.
 */
package br.com.lanledor.nfe.sender;

import dramevex.DramevexInt;
import dramevex.Main;
import dramevex.pkcs11.DramevexPKCS11;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.serviceclients.ConfigurarSSLProperties;
import br.com.lanledor.nfe.serviceclients.NFeClient;
import br.com.lanledor.nfe.serviceclients.NFeClientFactory;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.GerenciadorSenhas;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.TecladoPassword;
import br.com.lanledor.nfe.util.data.ServicosConfig;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class Sender implements SenderRemote {
	/**
	 * Static, so every Sender in the JVM shares it; here it is set by usarServicosScan and
	 * usarServicosNormal.
	 */
	public static PropriedadesSistema.MODO_OP modoAtual;
	private DramevexInt dramevex;
	private GerenciadorInterface gerenciador;
	/**
	 * Maps a CNPJ to its signer; all CNPJs of one group share one signer instance.
	 */
	private Hashtable<String, DramevexInt> assinadores;
	private String pfxDeTransmissao;
	private String trustStore;
	private GerenciadorSenhas senhas;
	protected ServicosConfig servicosConfig;

	public Sender(GerenciadorInterface gerenciador) throws Exception {
		this(gerenciador, null);
	}

	/**
	 * pfx, when not null, replaces the transmission PFX named in the services configuration.
	 */
	public Sender(GerenciadorInterface gerenciador, String pfx) throws Exception {
		this.gerenciador = gerenciador;
		servicosConfig = gerenciador.obterServicosConfig();
		pfxDeTransmissao = pfx != null ? pfx : servicosConfig.getPfxDeTransmissao();
		trustStore = servicosConfig.getTrustStore();
		this.assinadores = new Hashtable<String, DramevexInt>();
		this.senhas = new GerenciadorSenhas();

		GerenciadorProxy.setGerenciador(gerenciador);
		
		Hashtable[] servicos = (Hashtable[]) null;
		// The stored password is tried first and the user is prompted only when none is stored.
		// The typed password is saved after Main is built with it, so an exception from that
		// constructor skips the save.
		String senha = senhas.obterSenha(pfxDeTransmissao);
		if (senha == null) {
			senha = TecladoPassword
					.obterPassword("Digite a senha do arquivo PFX para transmissao "
							+ pfxDeTransmissao + ":");	
			dramevex = new Main(pfxDeTransmissao, senha);
			senhas.salvarSenha(pfxDeTransmissao, senha);
		} else {
			dramevex = new Main(pfxDeTransmissao, senha);
		}
		// Sets the SSL properties from the trust store and the transmission PFX, using the
		// password that just opened it.
		ConfigurarSSLProperties.ajustarPropriedadesFwd(trustStore, pfxDeTransmissao, "pfxalias", senha);
		
		// If the manager call fails, servicos stays null and the next line throws
		// NullPointerException out of the constructor.
		try {
			servicos = gerenciador.obterTodosServicos();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Index 0 is the normal-mode table and index 1 the SCAN table, as in ajustarServicos.
		NFeClientFactory.setServicosCNPJ(servicos[0]);
		NFeClientFactory.setServicosCNPJScan(servicos[1]);
		inicializarAssinadores();
	}

	/**
	 * Each key of the PFX table is a group of CNPJs mapped to one file. A file ending in .pfx is
	 * opened as a PFX; anything else opens a PKCS#11 token from the PropriedadesMain config, whose
	 * PIN is stored under that config path. Any failure ends the loop, leaving signers only for
	 * the groups already handled.
	 */
	public void inicializarAssinadores() {
		try {
			Hashtable<String[], String> cnpjs = servicosConfig
					.getArquivosPFX();
			for (String[] grupoCnpj : cnpjs.keySet()) {
				String arquivopfx = cnpjs.get(grupoCnpj);
				DramevexInt dramevexArquivo = null;
				if (arquivopfx.endsWith(".pfx")) {
					String senha = senhas.obterSenha(arquivopfx);
					if (senha == null) {
						senha = TecladoPassword
								.obterPassword("Digite a senha do arquivo PFX para assinatura "
										+ arquivopfx + ": ");
						dramevexArquivo = new Main(arquivopfx, senha);
						senhas.salvarSenha(arquivopfx, senha);
					} else {
						dramevexArquivo = new Main(arquivopfx, senha);
					}
					for (String cnpj : grupoCnpj) {
						assinadores.put(cnpj, dramevexArquivo);
					}					
				} else {
					// The group's own value is not used in this branch; each non-.pfx group opens
					// a new signer on the same config.
					String config = PropriedadesMain.getConfig();
					String senha = senhas.obterSenha(config);
					if (senha == null) {
						senha = TecladoPassword.obterPassword("Digite o PIN:");
						dramevexArquivo = new DramevexPKCS11(config, senha);
						senhas.salvarSenha(config, senha);
					} else {
						dramevexArquivo = new DramevexPKCS11(config, senha);
					}
					for (String cnpj : grupoCnpj) {
						assinadores.put(cnpj, dramevexArquivo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the client by the class named in idServico for the CNPJ. A class that cannot be found
	 * is printed and null returned; any other failure is rethrown as RemoteException with the
	 * original message and stack trace.
	 */
	public String enviarMensagemXML(String idServico, String cnpj,
			String cabecalho, String xml, Hashtable prop, String idUsuario) throws RemoteException {
		try {
			NFeClient cliente = NFeClientFactory.criarCliente(Class.forName(
					idServico), cnpj);
			return cliente.enviarMensagem(cabecalho, xml);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			RemoteException re = new RemoteException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
		return null;
	}

	/**
	 * One entry per certificate file (the transmission PFX, then each signing PFX or PKCS#11
	 * config): "cnpjs" (Vector of the CNPJs it signs for), "senhaSalva" (Boolean) and, for a PFX
	 * that opens with the stored password, "titular" and "validade" (Date) of its certificate, or
	 * "erro" when it does not open.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable<String, Hashtable<String, Object>> readAllPFXPRoperties() throws RemoteException {
		// The transmission PFX goes in first, so its cnpjs list stays empty unless a signing group
		// names the same file; that entry is then reused and gains the group's CNPJs.
		Hashtable<String, Hashtable<String, Object>> result = new Hashtable<String, Hashtable<String, Object>>();
		result.put(pfxDeTransmissao, propriedadesPFX(pfxDeTransmissao));
		for (Map.Entry<String[], String> grupo : servicosConfig.getArquivosPFX().entrySet()) {
			Hashtable<String, Object> p = result.get(grupo.getValue());
			if (p == null) {
				p = propriedadesPFX(grupo.getValue());
				result.put(grupo.getValue(), p);
			}
			((Vector<String>) p.get("cnpjs")).addAll(Arrays.asList(grupo.getKey()));
		}
		return result;
	}

	/**
	 * Opens only a .pfx file with a stored password; PKCS#11 configs or files with no stored
	 * password get just cnpjs and senhaSalva. The first alias that has a certificate gives titular
	 * (subject in RFC 2253 form) and validade (end of validity).
	 */
	private Hashtable<String, Object> propriedadesPFX(String arquivo) {
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		p.put("cnpjs", new Vector<String>());
		String senha = senhas.obterSenha(arquivo);
		p.put("senhaSalva", senha != null);
		if (senha != null && arquivo.endsWith(".pfx")) {
			try (FileInputStream in = new FileInputStream(arquivo)) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(in, senha.toCharArray());
				for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
					X509Certificate cert = (X509Certificate) ks.getCertificate(aliases.nextElement());
					if (cert != null) {
						p.put("titular", cert.getSubjectX500Principal().getName());
						p.put("validade", cert.getNotAfter());
						break;
					}
				}
			} catch (Exception e) {
				p.put("erro", e.toString());
			}
		}
		return p;
	}

	/**
	 * Signs with the transmission certificate opened in the constructor, whatever CNPJ the XML
	 * belongs to.
	 */
	public String assinar(String xml, String tag) throws RemoteException {
		System.out.println("Assinando Nota:" + xml);
		return dramevex.assina(xml, tag);
	}

	public String assinarCNPJ(String cnpj, String xml, String tag)
			throws RemoteException {
		try {
			// The CNPJ is trimmed before lookup. An unknown CNPJ gives a null signer whose
			// NullPointerException is caught, so the caller gets null instead of an exception.
			return assinadores.get(cnpj.trim()).assina(xml, tag);			
		} catch (Exception e) {
			System.out.println("Dramevex Erro:" + cnpj);
			System.out.println(e.getMessage());
			return null;
		}
	}

	/**
	 * Ignores cnpj and signs with the transmission certificate, turning a RemoteException into
	 * null.
	 */
	private String assinarXml(String cnpj, String xml, String tag) {		
		try {
			return this.assinar(xml, tag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}		
		return null;		
	}

	public void write(String str) {
		try {
			FileWriter fw = new FileWriter("/home/usuario/.sss");
			fw.write(str);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Replaces both tables, then restarts SCAN clients for each CNPJ in index 1 and normal clients
	 * for each CNPJ in index 0. A failure stops the remaining restarts, but the new tables stay
	 * set.
	 */
	public void ajustarServicos(Hashtable<String, Hashtable<Class, String>>[] servicos) throws RemoteException{
		NFeClientFactory.setServicosCNPJ(servicos[0]);
		NFeClientFactory.setServicosCNPJScan(servicos[1]);
		try {
			for(String cnpj: servicos[1].keySet()){
				NFeClientFactory.reiniciarClientesScan(cnpj);
			}
			for(String cnpj: servicos[0].keySet()){
				NFeClientFactory.reiniciarClientesNormal(cnpj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * modoAtual changes even when the restart fails, because that exception is only printed.
	 */
	public void usarServicosScan() throws RemoteException {
		try {
			NFeClientFactory.reiniciarTodosClientesScan();
		} catch (Exception e) {
			e.printStackTrace();
		}
		modoAtual = PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN;
	}

	public void usarServicosNormal() throws RemoteException {
		try {
			NFeClientFactory.reiniciarTodosClientesNormal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		modoAtual = PropriedadesSistema.MODO_OP.NORMAL;
	}
}
