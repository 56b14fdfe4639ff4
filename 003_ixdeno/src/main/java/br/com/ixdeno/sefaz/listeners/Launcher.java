/*
 * Creates a RAPListener for an SWT control and exports it over RMI on an anonymous port. It binds
 * the stub in the localhost registry and hands it to the session's manager proxy. register must
 * run before stopPush, which ends the listener's server push session.
 */
package br.com.ixdeno.sefaz.listeners;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.ixdeno.cockpitrap.session.ClientSession;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.eclipse.swt.widgets.Control;

public class Launcher {

	private GerenciadorInterface manager;
	private RAPListener listener;
	/**
	 * The counter is shared by all instances, so each registration gets its own name:
	 * RAPListener0, then RAPListener1.
	 */
	private static int counter = 0;

	public Launcher() {
	}

	public void register(Control control) {

		try {
			manager = ClientSession.getInstance().getManagerproxy();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		listener = new RAPListener(control);
		try {
			System.out.println("Starting RAP Listener");
			Registry reg = LocateRegistry.getRegistry("localhost");
			GerenciadorListener stub = (GerenciadorListener) UnicastRemoteObject.exportObject(listener, 0);
			reg.rebind("RAPListener" + counter, stub);
			// The counter advances only after export and rebind succeed. A failure during
			// registrarListener still leaves the name bound.
			counter++;

			// If the proxy was not obtained, manager is null here, and the error is only logged
			// after the bind has already happened.
			manager.registrarListener(stub);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopPush() throws Exception {
		// This requires a prior register call, because listener is assigned only there.
		listener.stopPush();
	}

}
