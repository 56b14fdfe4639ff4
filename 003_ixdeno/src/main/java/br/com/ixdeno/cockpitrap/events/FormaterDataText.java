/*
 * SWT Listener whose handleEvent ignores every event, so registering it changes nothing.
 */
package br.com.ixdeno.cockpitrap.events;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class FormaterDataText implements Listener{
	public void handleEvent(Event e) {
	}
}
