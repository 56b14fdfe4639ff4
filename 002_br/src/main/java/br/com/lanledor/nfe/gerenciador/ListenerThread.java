/*
 * Runnable that hands one note update to one listener through atualizarNota. A listener that
 * throws any Exception is logged and added to the caller's shared removal vector, and the failure
 * is not rethrown.
 */
package br.com.lanledor.nfe.gerenciador;

import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.persistence.EstadoNFe;

import java.util.Vector;

public class ListenerThread implements Runnable {

	private GerenciadorListener lis;
	private EstadoNFe nota;
	private Vector<GerenciadorListener> removeListeners;


	public ListenerThread(GerenciadorListener lis, EstadoNFe nota,
			Vector<GerenciadorListener> removeListeners) {
		this.lis = lis;
		this.nota = nota;
                this.removeListeners = removeListeners;
	}

	public void run(){
		try {
			lis.atualizarNota(nota);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Adding listener to remove:"+lis.toString());
                        // Vector does not deduplicate, so a listener that fails in several runs is
                        // added each time.
                        removeListeners.add(lis);
		}
	}

}
