/*
 * Sends the contingency notes of one CNPJ when its LeaveContingenceView button is pressed. The
 * type given at construction picks the contingency mode, and the user must confirm in a dialog. A
 * manager call matching the mode then runs with the CNPJ, the session environment and the user id.
 * Success or failure is reported through UIWindows dialogs.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.UIWindows;
import br.com.ixdeno.cockpitrap.views.LeaveContingenceView;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class SendXMLEvent implements SelectionListener
{

    private LeaveContingenceView view;
    private String type;

    public SendXMLEvent(LeaveContingenceView view, String type)
    {
        this.view = view;
        this.type = type;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {

    }

    /**
     * Returns the text before the first colon, or the whole string when there is none; for
     * example, "123:Loja" gives "123".
     */
    private String obterCNPJ(String cnpj)
    {
        {
            String[] split = cnpj.split(":");
            return split[0];
        }

    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {

        GerenciadorInterface manager = null;
        try
        {
            // If getting the proxy fails, manager stays null, and the send below throws into its
            // catch, which shows the error dialog.
            manager = ClientSession.getInstance().getManagerproxy();
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }

        int pos1 = view.getCnpj().getSelectionIndex();
        String cnpj = view.getCnpj().getItem(pos1);
        cnpj = obterCNPJ(cnpj);

        int pos2 = view.getCnpj().getSelectionIndex();
        String nome = view.getCnpj().getItem(pos2);


        // type is matched against "dpec", "epec" and "papel". Any other value leaves mode null,
        // and the confirm line below throws when it calls toString on it.
        MODO_OP mode = null;
        if (type.equals("dpec"))
            mode = MODO_OP.CONTINGENCIA_DPEC;
        if(type.equals("epec")){
        	mode = MODO_OP.CONTINGENCIA_EPEC;
        }
        if (type.equals("papel"))
            mode = MODO_OP.CONTINGENCIA;
        final boolean res = UIWindows.openMyConfirm(view.getCnpj().getShell(), "Envio de notas", "Deseja enviar as notas geradas em " + mode.toString() + " do CNPJ " + cnpj + "?");
        if (res)
        {
        	String error = ""; 
        	try
        	{
	        	// Only the branch whose mode matches runs; "papel" calls
	        	// mudarEstadoNormalEnvioContingencia rather than a send method.
	        	if(mode == MODO_OP.CONTINGENCIA_DPEC)
	        	{
	        		manager.enviarNotasDpec(cnpj, ClientSession.getInstance().getAmbiente(), ClientSession.getInstance().getUser().getId());
	        	}
	        	if(mode == MODO_OP.CONTINGENCIA_EPEC)
	        	{
	        		manager.enviarNotasEPEC(cnpj, ClientSession.getInstance().getAmbiente(), ClientSession.getInstance().getUser().getId());
	        	}
	        	if(mode == MODO_OP.CONTINGENCIA)
	        	{
	        		manager.mudarEstadoNormalEnvioContingencia(cnpj, ClientSession.getInstance().getAmbiente(), ClientSession.getInstance().getUser().getId());
	        	}
		        	
        		UIWindows.openMyInformation(view.getCnpj().getShell(), "Envio de notas", "Operação efetuada com sucesso");
        	}
        	catch(Exception ex)
        	{
        		// The exception's localized message is appended to the error text, and this dialog
        		// is parented on the view site's shell.
        		error = ex.getLocalizedMessage();
        		ex.printStackTrace();
        		UIWindows.openMyError(view.getViewSite().getShell(), "Envio de notas", "Problemas no envio de notas:" + error);
        	}
        }
    }
}
