/*
 * Starts a mensageiro process. It finds a gerenciador over RMI from the configured IPs, loads that
 * gerenciador's database configuration into PropriedadesSistema, gives it to GerenciadorProxy and
 * wraps it in a Mensageiro. register, called after construction, exports the Mensageiro, binds it
 * as mensageiro in the default local registry and reports it to the gerenciador.
 */
package br.com.lanledor.nfe.main;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.mensageiro.Mensageiro;
import br.com.lanledor.nfe.mensageiro.MensageiroRemote;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public class IniciarMensageiro {

	private static String OBJECTNAME = "mensageiro";

	private Mensageiro msn;

	private String objname = "//localhost/" + OBJECTNAME;

	private GerenciadorInterface gerenciador;

	public IniciarMensageiro() {

		gerenciador = obterGerenciador();

		// Exits with status 100 when no IP gave a reference, since every later step depends on the
		// gerenciador.
		if (gerenciador == null) {
			System.out.println("Gerenciador nao encontrado!");

			System.exit(100);

		}

		try {
			PropriedadesSistema.setBdConfig(gerenciador.obterBDConfig());
		} catch (RemoteException e1) {

			e1.printStackTrace();
		}

		GerenciadorProxy.setGerenciador(gerenciador);

		try {
			msn = new Mensageiro(gerenciador);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
	}

	private GerenciadorInterface obterGerenciador() {

		Vector<String> ips = PropriedadesMain.getIps();

		GerenciadorInterface ger = null;

		// Returns the first reference whose lookup does not throw. Each failure is printed and the
		// next IP is tried. An empty list or all failures give null.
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

	private void register() {
		MensageiroRemote obj = null;
		try {

			obj = (MensageiroRemote) UnicastRemoteObject.exportObject(msn, 0);

			Registry reg = LocateRegistry.getRegistry();

			reg.rebind("mensageiro", obj);

			// This host's IP address is the id the gerenciador stores the mensageiro under.
			String id = InetAddress.getLocalHost().getHostAddress().toString();

			gerenciador.registrarMensageiro(id, obj);

		} catch (Exception e) {

			e.printStackTrace();

			System.out.println("Mensageiro nao registrado em gerenciador!!");
		}

	}

	public static void main(String[] argv) {

		PropriedadesMain.processarComandos(argv);

		IniciarMensageiro i = new IniciarMensageiro();

		i.register();

		System.out.println("Mensageiro Iniciado");

	}
}
