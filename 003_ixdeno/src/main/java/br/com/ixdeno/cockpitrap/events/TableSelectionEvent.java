/*
 * Copies a workbench table selection into ClientSession. The first element becomes the selected
 * NF-e, and every element goes into a vector stored as the multi-selection, which other handlers
 * such as ShowDetailsEvent read.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.ixdeno.cockpitrap.session.ClientSession;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public class TableSelectionEvent implements ISelectionListener
{

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        IStructuredSelection sselection = (IStructuredSelection) selection;
        Object firstElement = sselection.getFirstElement();

        // A selection whose first element is not an EstadoNFe leaves the session unchanged. An
        // empty selection gives null here and is ignored too.
        if (firstElement instanceof EstadoNFe)
        {
            EstadoNFe ev = (EstadoNFe) firstElement;
            ClientSession.getInstance().setXmlSel(ev);
            Vector<EstadoNFe> selecteds = new Vector<EstadoNFe>();
            Iterator iterator = sselection.iterator();
            while (iterator.hasNext())
            {
                // Each element is cast, so a mixed selection throws at the first element that is
                // not an EstadoNFe. The same vector is stored on every pass, so after the loop the
                // session holds all elements.
                EstadoNFe ev1 = (EstadoNFe) iterator.next();
                selecteds.add(ev1);
                ClientSession.getInstance().setXmlselecteds(selecteds);
            }
        }


    }

}
