/*
 * Starts the server-side manager process and publishes a manager object through Java RMI so other
 * processes can look it up by name. main first checks that the dispatch library loads, then parses
 * the command line into PropriedadesMain and MainParameters. It can set up an HTTPS proxy from the
 * "proxy" resource bundle and start an in-process RMI registry. It then registers either a
 * GerenciadorOnce in local mode, through IniciarGerenciadorOnce, or a Gerenciador through
 * registrar here.
 */
package br.com.lanledor.nfe.main;

import br.com.lanledor.nfe.gerenciador.Gerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.sender.util.MyAuthenticator;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.ixdeno.sefaz.sender.dispatch.SenderDispatchController;
import br.com.ixdeno.sefaz.util.MainParameters;

import java.net.Authenticator;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ResourceBundle;

public class IniciarGerenciador {

	/**
	 * Name under which registrar binds the exported manager stub in the registry.
	 */
	private static String OBJECTNAME = "gerenciador";
	private Gerenciador gerenciador;

	private String host = System.getProperty("java.rmi.server.hostname",
			"localhost");
	private String objname = "//" + host + "/" + OBJECTNAME;

	public IniciarGerenciador() {
		this.gerenciador = new Gerenciador();

	}

	public void registrar() {
		try {
			// Exports on PropriedadesMain.getPorta() and looks up the registry on that same port
			// of host. With a port of 0 or less, export picks an anonymous port and getRegistry
			// falls back to the default 1099. rebind replaces any earlier binding, and a
			// RemoteException is only printed, so the process keeps running unregistered.
			GerenciadorInterface ger = (GerenciadorInterface) UnicastRemoteObject
					.exportObject(gerenciador, PropriedadesMain.getPorta());
			Registry reg = LocateRegistry.getRegistry(host, PropriedadesMain
					.getPorta());
			reg.rebind(OBJECTNAME, ger);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {

		try {
			// Touching the static field forces SenderDispatchController to load; if that class
			// cannot be loaded, the Throwable ends the process with code -222 before any other
			// setup.
			SenderDispatchController.isPaired = true;
		} catch (Throwable e) {
			System.out.println("jar TTINFePartch errado!");
			System.exit(-222);
		}

		// Both parsers must run before the proxy, registry and mode checks below, which read their
		// results.
		PropriedadesMain.processarComandos(args);

		MainParameters.processArguments(args);

		// usuario para proxy
		if (PropriedadesMain.isProxy()) {

			// Reads the keys usuario, senha, servidor and porta; the static fields keep the
			// credentials for MyAuthenticator, and https.proxyHost and https.proxyPort route later
			// HTTPS connections through that proxy.
			ResourceBundle rb = ResourceBundle.getBundle("proxy");
			MyAuthenticator.loginStatic = rb.getString("usuario");
			MyAuthenticator.passStatic = rb.getString("senha");
			MyAuthenticator.httpsHost = rb.getString("servidor");
			MyAuthenticator.httpsPort = rb.getString("porta");

			Authenticator.setDefault(new MyAuthenticator(
					MyAuthenticator.loginStatic, MyAuthenticator.passStatic));

			System.getProperties().put("proxySet", "true");
			System.getProperties().put("https.proxyHost",
					MyAuthenticator.httpsHost);
			System.getProperties().put("https.proxyPort",
					MyAuthenticator.httpsPort);
		}

		

		if (PropriedadesMain.isRmiregistry()) {
			try {
				int porta = PropriedadesMain.getPorta();
				// A port below 1, such as 0, falls back to the standard registry port 1099; if the
				// registry cannot be created the process ends with code 1.
				if (porta < 1) {
					porta = 1099;
				}
				LocateRegistry.createRegistry(porta);
				System.out.println("rmiregistry iniciado");
			} catch (RemoteException e) {
				System.out.println("Nao foi possivel iniciar o rmiregistry");
				System.exit(1);
			}
		}

		// The reported time covers only building and registering the manager, not argument
		// parsing, proxy setup or registry creation.
		long inicio = System.currentTimeMillis();
		if (PropriedadesMain.isLocal()) {
			System.out.println("Inicializando o GerenciadorOnce");
			IniciarGerenciadorOnce i = new IniciarGerenciadorOnce();
			System.out.println("GerenciadorOnce Inicializado");
			i.registrar();
			long total = System.currentTimeMillis() - inicio;
			System.out.println("Gerenciador Local Iniciado em " + total + " ms");
		} else {
			IniciarGerenciador i = new IniciarGerenciador();
			i.registrar();
			long total = System.currentTimeMillis() - inicio;
			System.out.println("Gerenciador Iniciado em " + total + " ms");
		}
		System.out.println("Versao v8.1.0" +
				" - SERVER/ACME - contingencia SVC/NFe 3.10/Sender por pfx/email/EPEC/retorno/salva boleto/XML Denegada");
	}
}
