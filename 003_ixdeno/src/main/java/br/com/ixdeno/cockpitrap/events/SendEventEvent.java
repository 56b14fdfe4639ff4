/*
 * Sends the correction letter held in the session when its button is pressed. It takes the manager
 * proxy and the current EventoInfo from ClientSession, then calls enviarEvento with the event id
 * as text, the NF-e key from the event info, the session environment and the user id. Success and
 * any exception each end in a message dialog with no parent shell.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.views.CCEView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class SendEventEvent implements SelectionListener
{
    private CCEView view;

    public SendEventEvent(CCEView view)
    {
        this.view = view;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {

    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        try
        {
            GerenciadorInterface manager = ClientSession.getInstance().getManagerproxy();
            EventoInfo currentevent = ClientSession.getInstance().getCurrentevento();

            // The id becomes a string by concatenation with "". A null current event throws here
            // and is reported by the error dialog.
            manager.enviarEvento("" + currentevent.getId(), currentevent.getEvent().getInfEvento().getChNFe(),
                    ClientSession.getInstance().getAmbiente(), null, ClientSession.getInstance().getUser().getId());

            MessageDialog.openInformation(null, "Carta de Correção", "Envio da Carta de correcao com sucesso");

        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            MessageDialog.openError(null, "Carta de Correção", "Problemas no envio da Carta de correcao");
        }
    }
}
