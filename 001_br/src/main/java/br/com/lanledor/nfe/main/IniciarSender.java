/*
 * Starts a sender process. It finds a gerenciador over RMI from the configured IPs, copies its
 * database configuration into PropriedadesSistema, and builds a SenderPort from the gerenciador
 * and the services file named in the gerenciador's services configuration. register then exports
 * the SenderPort, binds it locally under the dramevex name and reports it to the gerenciador.
 */
package br.com.lanledor.nfe.main;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.sender.SenderPort;
import br.com.lanledor.nfe.sender.SenderRemote;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public class IniciarSender {

	private static String OBJECTNAME = "dramevex";

	private SenderPort sender;

	private String objname = "//localhost/" + OBJECTNAME;

	private GerenciadorInterface gerenciador;

	public IniciarSender() {

		gerenciador = obterGerenciador();

		// Exits with status 100 when no IP produced a reference.
		if (gerenciador == null) {
			System.out.println("Gerenciador nao encontrado!");

			System.exit(100);

		}

		try {
			PropriedadesSistema.setBdConfig(gerenciador.obterBDConfig());
		} catch (RemoteException e1) {

			e1.printStackTrace();
		}

		try {
			// The services file path is fetched remotely from the gerenciador's services
			// configuration at construction time.
			sender = new SenderPort(gerenciador, gerenciador
					.obterServicosConfig().getArquivoServicos());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private GerenciadorInterface obterGerenciador() {

		Vector<String> ips = PropriedadesMain.getIps();

		GerenciadorInterface ger = null;

		// The first IP whose lookup does not throw wins, and the rest are skipped.
		for (String ip : ips) {

			try {
				ger = ReferenciaGerenciador.obterReferenciaGerenciador(ip);

			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			break;
		}

		return ger;

	}

	public void register() {

		SenderRemote cos = null;

		try {
			cos = (SenderRemote) UnicastRemoteObject.exportObject(sender, 0);

			Registry reg = LocateRegistry.getRegistry();

			reg.rebind(OBJECTNAME, cos);

			// The local IP address identifies this sender in the gerenciador.
			String id = InetAddress.getLocalHost().getHostAddress().toString();

			gerenciador.registrarSender(id, cos);

		} catch (Exception e) {

			e.printStackTrace();

			System.out.println("Dramevex nao registrado em gerenciador!!");

		}
	}

	public static void main(String[] argv) {

		PropriedadesMain.processarComandos(argv);

		IniciarSender i = new IniciarSender();

		i.register();

		System.out.println("Dramevex Iniciado");

	}
}
