/*
 * Opens a modal PDF preview dialog over the active workbench window on selection, passing a fixed
 * string; setBlockOnOpen(true) makes open() return only after the dialog closes.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.ixdeno.cockpitrap.dialogs.PDFDialogOld;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PreviewEvent implements SelectionListener {

	public void widgetDefaultSelected(SelectionEvent e) {
		

	}

	public void widgetSelected(SelectionEvent arg0) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		
			PDFDialogOld dialog = new PDFDialogOld(window.getShell(),"12345676879");
			dialog.setBlockOnOpen(true);
				dialog.open();
	}

}
