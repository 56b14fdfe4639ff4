/*
 * Exports a GerenciadorOnce on an anonymous port and hands the binding to an RMIRebindThread,
 * which keeps rebinding it under the shared name. It can run on its own through main, or
 * IniciarGerenciador can start it in local mode.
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

	private String objname = "//localhost/" + OBJECTNAME;

	public IniciarGerenciadorOnce() {

		gerenciador = new GerenciadorOnce();
	}

	public void registrar() {

		try {

			GerenciadorInterface ger = (GerenciadorInterface) UnicastRemoteObject
					.exportObject(gerenciador, 0);

			// Binding runs on a separate thread, so registrar returns at once while the rebind
			// loop goes on.
			RMIRebindThread rebinder = new RMIRebindThread(ger);
			Thread t = new Thread(rebinder);
			t.start();

		} catch (RemoteException ex) {
			ex.printStackTrace();

			System.out.println("Problemas no registro com o RMI");

			// Exits with status 1001 if the object cannot be exported.
			System.exit(1001);

		}

	}

	public static void main(String[] args) {

		MainParameters.processArguments(args);

		PropriedadesMain.processarComandos(args);

		IniciarGerenciadorOnce i = new IniciarGerenciadorOnce();

		i.registrar();

		System.out.println("Gerenciador Once Iniciado");

	}

}
