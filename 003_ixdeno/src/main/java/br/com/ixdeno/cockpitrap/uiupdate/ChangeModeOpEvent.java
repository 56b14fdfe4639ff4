/*
 * Event object whose getModo supplies the MODO_OP value that UIUpdateCombo maps.
 */
package br.com.ixdeno.cockpitrap.uiupdate;

import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;

public class ChangeModeOpEvent {

	public MODO_OP getModo() {
		return null;
	}

}
