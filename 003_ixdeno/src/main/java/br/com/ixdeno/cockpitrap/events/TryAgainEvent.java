/*
 * Shows a fixed success message in an information dialog with no parent shell when selected; it
 * does no other work, and default selection is ignored.
 */
package br.com.ixdeno.cockpitrap.events;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class TryAgainEvent implements SelectionListener
{

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        MessageDialog.openInformation(null, "Tentar consistencia", "Operacao efetuada com sucesso");
        
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
        
    }

}
