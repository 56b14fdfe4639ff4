/*
 * Rebinds a gerenciador reference under the shared name in the registry on the configured
 * localhost port, once every two hours, without end.
 */
package br.com.lanledor.nfe.main;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class RMIRebindThread implements Runnable {

	private GerenciadorInterface ger;

	public RMIRebindThread(GerenciadorInterface ger) {
		this.ger = ger;
	}

	public void run() {

		while (true) {

			try {

				System.out.println("Rebind Gerenciador");

				Registry reg = LocateRegistry.getRegistry("localhost",
						PropriedadesMain.getPorta());

				reg.rebind(IniciarGerenciadorOnce.OBJECTNAME, ger);

				// 2 * 60 * 60 * 1000 ms is 7,200,000 ms, which is two hours. An exception skips
				// this sleep, so the next attempt follows immediately.
				Thread.sleep(2 * 60 * 60 * 1000);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
