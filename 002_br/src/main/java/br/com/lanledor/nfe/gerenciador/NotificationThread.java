package br.com.lanledor.nfe.gerenciador;

import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.persistence.Notificacao;

import java.util.Vector;

/**
 * Sends one Notificacao to one listener on its own thread; a listener that fails is queued for
 * removal.
 */
public class NotificationThread implements Runnable {

	private GerenciadorListener lis;
	private Notificacao not;
	private Vector<GerenciadorListener> removeListeners;

	public NotificationThread(GerenciadorListener lis, Notificacao not,
			Vector<GerenciadorListener> removeListeners) {
		this.lis = lis;
		this.not = not;
		this.removeListeners = removeListeners;
	}

	public void run() {
		try {
			lis.notificarArquivos(not);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Adding listener to remove:" + lis.toString());
			removeListeners.add(lis);
		}
	}
}
