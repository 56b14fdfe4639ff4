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

import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Hashtable;

public class Sender implements SenderRemote {
	public static PropriedadesSistema.MODO_OP modoAtual;
	private DramevexInt dramevex;
	private GerenciadorInterface gerenciador;
	private Hashtable<String, DramevexInt> assinadores;
	private String pfxDeTransmissao;
	private String trustStore;
	private GerenciadorSenhas senhas;
	protected ServicosConfig servicosConfig;

	public Sender(GerenciadorInterface gerenciador) throws Exception {
		this.gerenciador = gerenciador;
		servicosConfig = gerenciador.obterServicosConfig();
		pfxDeTransmissao = servicosConfig.getPfxDeTransmissao();
		trustStore = servicosConfig.getTrustStore();
		this.assinadores = new Hashtable<String, DramevexInt>();
		this.senhas = new GerenciadorSenhas();

		GerenciadorProxy.setGerenciador(gerenciador);
		
		Hashtable[] servicos = (Hashtable[]) null;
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
		ConfigurarSSLProperties.ajustarPropriedadesFwd(trustStore, pfxDeTransmissao, "pfxalias", senha);
		
		try {
			servicos = gerenciador.obterTodosServicos();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		NFeClientFactory.setServicosCNPJ(servicos[0]);
		NFeClientFactory.setServicosCNPJScan(servicos[1]);
		inicializarAssinadores();
	}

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
	
	public String enviarMensagemXML(String idServico, String cnpj,
			String cabecalho, String xml, Hashtable prop) throws RemoteException {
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

	public String assinar(String xml, String tag) throws RemoteException {
		System.out.println("Assinando Nota:" + xml);
		return dramevex.assina(xml, tag);
	}

	public String assinarCNPJ(String cnpj, String xml, String tag)
			throws RemoteException {
		try {
			return assinadores.get(cnpj.trim()).assina(xml, tag);			
		} catch (Exception e) {
			System.out.println("Dramevex Erro:" + cnpj);
			System.out.println(e.getMessage());
			return null;
		}
	}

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
