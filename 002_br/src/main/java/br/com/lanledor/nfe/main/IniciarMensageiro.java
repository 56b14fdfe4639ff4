/*
 * Starts a messenger process that connects to a remote manager, takes its database configuration
 * and exports a Mensageiro over RMI. The manager is found during field initialization, before the
 * constructor body runs. The constructor then stores it in GerenciadorProxy, where the worker
 * threads read it. register binds the messenger in the local registry and announces it to the
 * manager under this host's IP address.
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
	
	/**
	 * Evaluated before the constructor body, so the null check there sees its result.
	 */
	private GerenciadorInterface gerenciador = obterGerenciador();
	
	public IniciarMensageiro(String idUsuario) {
		if(gerenciador == null){
			System.out.println("Gerenciador nao encontrado!");
			System.exit(100);
		}

		try {
			// A RemoteException here is only printed, leaving the database configuration unset
			// while startup continues.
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
	
	private GerenciadorInterface obterGerenciador(){
		// Tries each configured IP in order and keeps the result of the first lookup that does not
		// throw; with an empty list, or when every lookup throws, it returns null.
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

	private void register() {
		MensageiroRemote obj = null;
		try {
			obj = (MensageiroRemote) UnicastRemoteObject.exportObject(msn,0);
			// getRegistry() with no arguments reaches the registry on localhost at port 1099, and
			// rebind replaces any earlier "mensageiro" binding.
			Registry reg = LocateRegistry.getRegistry();
			reg.rebind("mensageiro", obj);
			// The id given to the manager is this machine's IP address in text form; any failure
			// in this block is printed and the messenger stays unannounced.
			String id = InetAddress.getLocalHost().getHostAddress().toString();
			gerenciador.registrarMensageiro(id, obj);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Mensageiro nao registrado em gerenciador!!");
		}
	}

	public static void main(String[] argv) {
		PropriedadesMain.processarComandos(argv);
		IniciarMensageiro i = new IniciarMensageiro(null);
		i.register();
		System.out.println("Mensageiro Iniciado");
	}
}
