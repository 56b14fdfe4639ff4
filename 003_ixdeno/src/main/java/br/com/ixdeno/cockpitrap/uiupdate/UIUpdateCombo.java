/*
 * A UI task that shows an operating mode by selecting the matching entry in a Combo.
 */
package br.com.ixdeno.cockpitrap.uiupdate;

import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;

import org.eclipse.swt.widgets.Combo;

public class UIUpdateCombo implements UIUpdateAbstractThread {
	private Combo viewer;
	private ChangeModeOpEvent event;
	
	public UIUpdateCombo(ChangeModeOpEvent event, Object control) {
		this.viewer = (Combo) control;
		this.event = event;
	}
	
	@Override
	public void run() {
		MODO_OP modo = event.getModo();
		if (modo == MODO_OP.NORMAL)
			viewer.select(1);
		else if (modo == MODO_OP.CONTINGENCIA)
			viewer.select(2);
		else if (modo == MODO_OP.CONTINGENCIA_SCAN)
			viewer.select(3);
		else if (modo == MODO_OP.CONTINGENCIA_DPEC)
			viewer.select(4);
		else if (modo == MODO_OP.SVC_AN)
			viewer.select(5);
		else if (modo == MODO_OP.SVC_RS)
			viewer.select(6);
		else 
			viewer.select(0);
	}

}
