/*
 * Starts a controle process that finds a gerenciador over RMI and then publishes itself back to
 * it. The constructor takes the first gerenciador reachable from the configured IPs, stores its
 * database settings in PropriedadesSistema, hands it to GerenciadorProxy and builds the Controle
 * around it. register must run after the constructor, because it exports that Controle.
 */
package br.com.lanledor.nfe.main;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.controle.Controle;
import br.com.lanledor.nfe.controle.ControleInterface;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

public class IniciarControle {

	private static String OBJECTNAME = "controle";

	private Controle controle;

	private String objname = "//localhost/" + OBJECTNAME;

	private GerenciadorInterface gerenciador;

	public IniciarControle() {

		// Exits with status 100 when no configured IP gave a reference, since every later step
		// calls the gerenciador.
		gerenciador = obterGerenciador();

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
			controle = new Controle(gerenciador);
		} catch (RemoteException e) {

			e.printStackTrace();
		}
	}

	private GerenciadorInterface obterGerenciador() {

		Vector<String> ips = PropriedadesMain.getIps();

		GerenciadorInterface ger = null;

		// Stops at the first IP whose lookup does not throw: with IPs a then b, a failure on a
		// moves on to b, while a success on a skips b. An empty list or all failures leave the
		// result null.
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

		ControleInterface cos = null;

		try {
			// Port 0 lets RMI pick any free port for the exported Controle.
			cos = (ControleInterface) UnicastRemoteObject.exportObject(
					controle, 0);

			Registry reg = LocateRegistry.getRegistry();

			reg.rebind(OBJECTNAME, cos);

			// The host's IP address is the id the gerenciador keeps this controle under.
			String id = InetAddress.getLocalHost().getHostAddress().toString();

			gerenciador.registrarControle(id, cos);

		} catch (Exception e) {

			e.printStackTrace();

			System.out.println("Controle nao registrado em gerenciador!!");

		}

	}

	public static void main(String[] argv) {

		PropriedadesMain.processarComandos(argv);

		IniciarControle i = new IniciarControle();

		i.register();

		System.out.println("Controle Iniciado");

	}
}
