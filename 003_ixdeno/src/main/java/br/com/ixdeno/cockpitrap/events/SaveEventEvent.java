/*
 * Selection listener whose two handlers both ignore the event, so selection has no effect.
 */
package br.com.ixdeno.cockpitrap.events;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class SaveEventEvent implements SelectionListener{

	public void widgetSelected(SelectionEvent arg0) {
	}
	 
	public void widgetDefaultSelected(SelectionEvent arg0) {
		
	}
}
