/*
 * Opens an XMLDetailDialog over the active workbench window for the NF-e that ClientSession holds
 * as selected; TableSelectionEvent sets that value from the table selection.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.ixdeno.cockpitrap.dialogs.XMLDetailDialog;
import br.com.ixdeno.cockpitrap.session.ClientSession;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ShowDetailsEvent implements SelectionListener
{

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {

    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        System.out.println("***************** chamou telaShowDetailsEvent ");
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window1 = workbench.getActiveWorkbenchWindow();

        EstadoNFe xml = ClientSession.getInstance().getXmlSel();
        XMLDetailDialog d1 = new XMLDetailDialog(window1.getShell(), xml);
        // With blocking on, open returns only after the user closes the dialog.
        d1.setBlockOnOpen(true);
        d1.open();
    }
}
