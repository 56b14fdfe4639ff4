/*
 * A marker interface that adds nothing to GerenciadorListener's callbacks.
 */
package br.com.ixdeno.sefaz.listeners;

import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;

public interface TTIEventListener extends GerenciadorListener {

}
