/*
 * Reacts to a selection on a CNPJ combo. When the chosen item is "Selecionar", it asks the manager
 * proxy from ClientSession for the table of trade names and walks its values. Any other item does
 * nothing.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.ixdeno.cockpitrap.session.ClientSession;

import java.util.Collection;
import java.util.Hashtable;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;

public class TryAgainCNPJEvent implements SelectionListener
{

    private Combo cnpjcombo;

    public TryAgainCNPJEvent(Combo combo)
    {
        this.cnpjcombo = combo;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {

    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The combo must have a selection, since getItem throws on index -1.
        String item = cnpjcombo.getItem(cnpjcombo.getSelectionIndex());

        GerenciadorInterface manager = null;
        try
        {
            // A failed lookup leaves manager null, so obterNomesFantasia then throws, and the
            // catch below only prints the stack trace.
            manager = ClientSession.getInstance().getManagerproxy();
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }

        if (item.equals("Selecionar"))
        {
            try
            {
                Hashtable<String, String> fantasia = manager.obterNomesFantasia();
                Collection<String> values = fantasia.values();

                for (String s : values)
                {
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }
}
