/*
 * Runs one daemon thread that, every 30 seconds, takes the listeners queued in a shared removal
 * Vector out of the live listener Vector. NotificationThread fills that queue when a call to a
 * listener fails. initChecker must be given the same two Vector instances that the notifiers use.
 */
package br.com.lanledor.nfe.gerenciador;

import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;

import java.util.Vector;

/**
 * Periodically takes out of a listener list the listeners that the notification threads queued
 * for removal (they failed a call).
 */
public class ListenerChecker implements Runnable {

	/**
	 * The value is in milliseconds: 1000 * 30 gives 30 s between sweeps, so a failed listener can
	 * stay in the list up to that long.
	 */
	private long timeout = 1000 * 30;
	private Vector<GerenciadorListener> listeners;
	private Vector<GerenciadorListener> toRemove;

	public static void initChecker(Vector<GerenciadorListener> listeners,
			Vector<GerenciadorListener> toRemove) {
		// A daemon thread, so this endless loop never keeps the JVM from exiting.
		Thread t = new Thread(new ListenerChecker(listeners, toRemove), "ListenerChecker");
		t.setDaemon(true);
		t.start();
	}

	private ListenerChecker(Vector<GerenciadorListener> listeners,
			Vector<GerenciadorListener> toRemove) {
		this.listeners = listeners;
		this.toRemove = toRemove;
	}

	void check() {
		// Vector.add locks the Vector itself, so holding this monitor blocks NotificationThread's
		// adds during the loop and until the clear. This prevents a
		// ConcurrentModificationException and an entry being lost between the loop and the clear.
		synchronized (toRemove) {
			for (GerenciadorListener lis : toRemove) {
				if (listeners.remove(lis))
					System.out.println("Listener removido: " + lis);
			}
			toRemove.clear();
		}
	}

	/**
	 * Any exception, including an interrupt during sleep, is printed and the loop continues, so
	 * the thread runs until the JVM ends.
	 */
	public void run() {
		while (true) {
			try {
				Thread.sleep(this.timeout);
				check();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
