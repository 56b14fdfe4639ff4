/*
 * Starts a sender process that connects to a remote manager and registers one sender per CNPJ
 * given on the command line. Each sender is chosen by the suffix of that CNPJ's entry in
 * ConfiguracaoSys, exported on an anonymous port and registered with the manager under the CNPJ.
 * All senders share the single manager reference and the pfx path from MainParameters. The manager
 * reference is obtained during field initialization, and a null result ends the process.
 */
package br.com.lanledor.nfe.main;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.sender.SenderPort;
import br.com.lanledor.nfe.sender.SenderRemote;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.ParChave;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.ServicosConfig;
import br.com.ixdeno.sefaz.util.MainParameters;
import br.com.ixdeno.sefaz.wrapper.WrapperSender;
import br.com.ixdeno.sefaz.wrapper.WrapperSenderV310;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public class IniciarSender {


	private static String OBJECTNAME = "dramevex";
	private String objname = "//localhost/" + OBJECTNAME;

	/**
	 * Evaluated before the constructor body; obterGerenciador tries the configured IPs in order
	 * and keeps the first lookup that does not throw.
	 */
	private GerenciadorInterface gerenciador = obterGerenciador();

	private ServicosConfig servicosConfig;

	public IniciarSender() {
		
		
		if(gerenciador == null){
			System.out.println("nao foi possivel conectar com o gerenciador!");
			System.exit(-1001);
		}
		
		try {
			PropriedadesSistema.setBdConfig(gerenciador.obterBDConfig());
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		
		if(gerenciador == null){
			System.out.println("Gerenciador nao encontrado!");
			System.exit(100);
		}
		

		Object o = null;
		for (String cnpj : PropriedadesMain.getCnpjs()) {
			System.out.println("Iniciando Sender para CNPJ: " + cnpj);
			// the configuration keys each CNPJ with its environment (ParChave cnpj/producao|homologacao)
			ParChave chave = new ParChave(cnpj, ConfiguracaoSys.getCnpjsTipo().containsKey(new ParChave(cnpj, "producao")) ? "producao" : "homologacao");
			if (!ConfiguracaoSys.getCnpjsTipo().containsKey(chave)) {
				System.out.println("CNPJ nao cadastrado no configuracao.xml: "
						+ cnpj);
				System.exit(-1000);
			}
			
			// A value ending in v200 selects WrapperSender and one ending in v310 selects
			// WrapperSenderV310; any other value falls through to SenderPort, which also receives
			// the services file from ConfiguracaoSys.
			if (ConfiguracaoSys.getCnpjsTipo().get(chave).endsWith("v200")) {
				try {
					o = new WrapperSender(gerenciador, MainParameters.getPfx());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (ConfiguracaoSys.getCnpjsTipo().get(chave).endsWith("v310")) {
				try {
					o = new WrapperSenderV310(gerenciador, MainParameters.getPfx());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				try {
					o = new SenderPort(gerenciador, ConfiguracaoSys
							.getArquivoServicos(), MainParameters.getPfx());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			System.out.println("Sender: " + o);
			
			try {
				// A failure in export or registration is printed and the loop moves on to the next
				// CNPJ.
				SenderRemote senderStub = (SenderRemote) UnicastRemoteObject
						.exportObject((Remote) o,0);
				gerenciador.registrarSender(cnpj, senderStub);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private GerenciadorInterface obterGerenciador() {
		Vector<String> ips = PropriedadesMain.getIps();
		GerenciadorInterface ger = null;
		for (String ip : ips) {
			try {
				ger = ReferenciaGerenciador.obterReferenciaGerenciador(ip);
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ger;
	}

	public static void main(String[] argv) {
		

		// The SSL key store properties are set before the arguments are parsed and the senders are
		// built, so they are in place for connections made during startup.
		System.setProperty("javax.net.ssl.keyStore",
				"C:\\TTINFE2.0\\certificados\\empresa_exemplo.pfx");
		System.setProperty("javax.net.ssl.keyStorePassword", "<KEYSTORE_PASSWORD>");
		System.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
		PropriedadesMain.processarComandos(argv);
		MainParameters.processArguments(argv);

		
		
		new IniciarSender();
		System.out.println("Sender Iniciado");
	}
}
