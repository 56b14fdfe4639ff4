/*
 * Starts the gerenciador process. It parses the command-line options, can set a default HTTPS
 * proxy with credentials read from a resource bundle, and can start an RMI registry. It then
 * exports and binds a gerenciador. The local flag chooses between the once variant, which a
 * background thread keeps rebinding, and the plain Gerenciador, which is bound once on the
 * configured port.
 */
package br.com.lanledor.nfe.main;

import br.com.lanledor.nfe.gerenciador.Gerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.sender.util.MyAuthenticator;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.ixdeno.sefaz.util.MainParameters;

import java.net.Authenticator;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ResourceBundle;

public class IniciarGerenciador {

	private static String OBJECTNAME = "gerenciador";

	private Gerenciador gerenciador;

	private String objname = "//localhost/" + OBJECTNAME;

	public IniciarGerenciador() {
		// cria o gerenciador
		gerenciador = new Gerenciador();
	}

	public void registrar() {
		try {

			// The object is exported on the configured port, and the registry is looked up on that
			// same port on localhost.
			GerenciadorInterface ger = (GerenciadorInterface) UnicastRemoteObject
					.exportObject(gerenciador, PropriedadesMain.getPorta());

			Registry reg = LocateRegistry.getRegistry("localhost", PropriedadesMain
					.getPorta());
			
			reg.rebind(OBJECTNAME, ger);

		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

	}

	public static void main(String[] args) {

		PropriedadesMain.processarComandos(args);

		MainParameters.processArguments(args);
		
		// The proxy bundle supplies the user, password, host and port. The authenticator answers
		// credential requests, and the https.proxy properties send HTTPS connections through that
		// host.
		if (PropriedadesMain.isProxy()) {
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

				// Creates the registry inside this JVM on port 1099. If that fails, the process
				// exits with status 1.
				LocateRegistry.createRegistry(1099);

				System.out.println("rmiregistry iniciado");

			} catch (RemoteException e) {
				System.out
						.println("Nao foi possivel iniciar o rmiregistry");
				System.exit(1);
			}

		}

		// cria uma instancia do servidor
		if (PropriedadesMain.isLocal()) {

			IniciarGerenciadorOnce i = new IniciarGerenciadorOnce();

			i.registrar();

			System.out.println("Gerenciador Local Iniciado");

		} else {

			IniciarGerenciador i = new IniciarGerenciador();

			i.registrar();

			System.out.println("Gerenciador Iniciado");

		}

	}

}
