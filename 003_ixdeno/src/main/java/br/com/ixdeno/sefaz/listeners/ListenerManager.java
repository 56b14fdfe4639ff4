/*
 * Creates or removes RMI listener registrations in the localhost registry. createListener fetches
 * the session's manager proxy and builds a RAPListener for a control. It exports the listener,
 * binds it under RAPListener plus a shared counter and registers the stub with the manager. It
 * then records the name in the client session. destoryListener unbinds a name from the same
 * registry.
 */
package br.com.ixdeno.sefaz.listeners;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.ixdeno.cockpitrap.session.ClientSession;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.eclipse.swt.widgets.Control;

public class ListenerManager {

	private static String LISTENER_NAME = "RAPListener";
	private static int counter = 0;

	private static void createListener(Control control) {
		GerenciadorInterface manager = null;
		try {
			manager = ClientSession.getInstance().getManagerproxy();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		GerenciadorListener listener = new RAPListener(control);
		// The name is fixed before any RMI step, so it is the one stored in the session even when
		// a later step fails.
		String listener_name = LISTENER_NAME + counter;
		try {
			System.out.println("Starting RAP Listener: " + listener_name);
			Registry reg = LocateRegistry.getRegistry("localhost");
			TTIEventListener stub = (TTIEventListener) UnicastRemoteObject.exportObject(listener, 0);
			reg.rebind(listener_name, stub);
			// The counter advances only after export and rebind succeed, so a failed attempt
			// reuses its number next time.
			counter++;
			manager.registrarListener(stub);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// This is stored in its own try, so it runs whatever the outcome of the RMI block
			// above.
			ClientSession.getInstance().setListenerName(listener_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void destoryListener(String listenerName) {
		try {
			Registry reg = LocateRegistry.getRegistry("localhost");
			// Only the registry name is removed here; the exported object is not unexported. An
			// unreachable registry or an unknown name is logged, not thrown.
			reg.unbind(listenerName);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NotBoundException e) {
			e.printStackTrace();
		}
	}
}
