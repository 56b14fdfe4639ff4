/*
 * Publishes a GerenciadorOnce over RMI for local mode, either when called from IniciarGerenciador
 * or when run on its own through main.
 */
package br.com.lanledor.nfe.main;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.gerenciador.GerenciadorOnce;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.ixdeno.sefaz.util.MainParameters;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class IniciarGerenciadorOnce {

	public static String OBJECTNAME = "gerenciador";
	private GerenciadorOnce gerenciador;

	public IniciarGerenciadorOnce() {
		this.gerenciador = new GerenciadorOnce();

	}

	public void registrar() {
		try {
			// Port 0 lets RMI choose an anonymous port; the stub is handed to RMIRebindThread on a
			// new thread, so registrar returns without waiting. An export failure ends the process
			// with code 1001.
			GerenciadorInterface ger = (GerenciadorInterface) UnicastRemoteObject
					.exportObject(gerenciador,0);
			RMIRebindThread rebinder = new RMIRebindThread(ger);
			Thread t = new Thread(rebinder);
			t.start();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			System.out.println("Problemas no registro com o RMI");
			System.exit(1001);

		}

	}

	

	public static void main(String[] args) {
		
		MainParameters.processArguments(args);
		PropriedadesMain.processarComandos(args);

		IniciarGerenciadorOnce i = new IniciarGerenciadorOnce();
		i.registrar();
		System.out.println("Gerenciador Once Iniciado");
		System.out.println("Vers\u00e3o para NF-e 3.10");
	}
}
