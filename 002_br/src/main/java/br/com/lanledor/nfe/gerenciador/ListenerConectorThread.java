/*
 * Runnable that passes one note to one listener's connector notification method. If that call
 * throws any Exception, the stack trace is printed and the listener is appended to a removal
 * vector supplied by the caller instead of being rethrown.
 */
package br.com.lanledor.nfe.gerenciador;

import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.persistence.EstadoNFe;

import java.util.Vector;

/**
 * Thread utilizada para invocacao do listener de NFs associadas aos
 * conectores
 * 
 */
public class ListenerConectorThread implements Runnable {

	private GerenciadorListener lis;
	private EstadoNFe nota;
	/**
	 * Vector is synchronized, so several of these runnables can add to one shared list
	 * concurrently.
	 */
	private Vector<GerenciadorListener> removeListeners;


	public ListenerConectorThread(GerenciadorListener lis, EstadoNFe nota,
			Vector<GerenciadorListener> removeListeners) {
		this.lis = lis;
		this.nota = nota;
                this.removeListeners = removeListeners;
	}

	public void run(){
		try {
			lis.notificarNotaConnector(nota);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Adding listener to remove:"+lis.toString());
                        removeListeners.add(lis);
		}
	}

}
