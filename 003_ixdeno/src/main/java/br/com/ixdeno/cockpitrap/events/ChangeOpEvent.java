/*
 * Turns the CNPJ and operation-mode selections of ManagerStateView into a mode change on the
 * server after the user confirms. The mode text is matched by substring to a MODO_OP value. The
 * matching manager method is then called with the session's environment, or changeModeTo for the
 * SVC and EPEC modes. The view's list is refreshed on success, and any exception shows an error
 * dialog.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.UIWindows;
import br.com.ixdeno.cockpitrap.views.ManagerStateView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ChangeOpEvent implements SelectionListener {

	
	private ManagerStateView view;
	public ChangeOpEvent(ManagerStateView v)
	{
		view = v;
	}
	
	
	public void widgetDefaultSelected(SelectionEvent e) {
		

	}

	
	/**
	 * Returns the text before the first colon, the CNPJ part of a "cnpj: name" item.
	 */
	private String obterCNPJ(String data)
	{
		String[] split = data.split(":");
		return split[0];
	}
	public void widgetSelected(SelectionEvent e) {
		int pos1 = view.getCnpj().getSelectionIndex();
		String cnpj = view.getCnpj().getItem(pos1);
		cnpj = obterCNPJ(cnpj);
		
		int pos2 = view.getMode().getSelectionIndex();
		// Lowercased so the substring tests below match whatever the case of the item text.
		String modos = view.getMode().getItem(pos2).toLowerCase(); 
		PropriedadesSistema.MODO_OP modo=null;
		// Tests are not exclusive: each later match overwrites modo, so the last matching word
		// wins, e.g. an item containing both "normal" and "scan" ends as CONTINGENCIA_SCAN.
		if(modos.contains("dpec"))
			modo= PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC;
		if(modos.contains("normal"))
			modo=PropriedadesSistema.MODO_OP.NORMAL;
		if(modos.contains("papel"))
			modo=PropriedadesSistema.MODO_OP.CONTINGENCIA;
		if(modos.contains("scan"))
			modo=PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN;
		if(modos.contains("svc-an"))
			modo=PropriedadesSistema.MODO_OP.SVC_AN;
		if(modos.contains("svc-rs"))
			modo=PropriedadesSistema.MODO_OP.SVC_RS;
		if(modos.contains("epec"))
			modo=PropriedadesSistema.MODO_OP.CONTINGENCIA_EPEC;
		
		String tpEmiss = "";
		// Paper contingency gets a readable label in the prompt; other modes show their enum name.
		if(modo.equals(PropriedadesSistema.MODO_OP.CONTINGENCIA))
			tpEmiss = "CONTINGÊNCIA PAPEL MOEDA";
		else
			tpEmiss = modo.toString();
		boolean res = UIWindows.openMyConfirm(view.getMode().getShell(),"Modo Operação","Deseja mudar o estado do CNPJ "+cnpj+" para "+tpEmiss+"?");
		if(res)
		{
			String error = "";
			try
			{
				GerenciadorInterface manager = ClientSession.getInstance().getManagerproxy();
				if(modo==PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC)
				{
					manager.mudarEstadoDpec(cnpj, ClientSession.getInstance().getAmbiente());
				}
				if(modo==PropriedadesSistema.MODO_OP.CONTINGENCIA)
				{
					manager.mudarEstadoContingencia(cnpj, ClientSession.getInstance().getAmbiente());
				}
				if(modo==PropriedadesSistema.MODO_OP.NORMAL)
				{
					manager.mudarEstadoNormalSemEnvio(cnpj, ClientSession.getInstance().getAmbiente());
				}
				if(modo==PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN)
				{
					manager.mudarEstadoScan(cnpj, ClientSession.getInstance().getAmbiente());
				}
				if(modo==PropriedadesSistema.MODO_OP.SVC_AN)
				{
					manager.changeModeTo(cnpj, PropriedadesSistema.MODO_OP.SVC_AN, null);
				}
				if(modo==PropriedadesSistema.MODO_OP.SVC_RS)
				{
					manager.changeModeTo(cnpj, PropriedadesSistema.MODO_OP.SVC_RS, null);
				}
				if(modo==PropriedadesSistema.MODO_OP.CONTINGENCIA_EPEC)
				{
					manager.changeModeTo(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA_EPEC, null);
				}
				
				// Runs only if the manager call returned without throwing, so the list reflects
				// the new state.
				view.updateList();	
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
				MessageDialog.openError(view.getMode().getShell(), "Modo Operação", "Problemas na operação:"+error);
			}
				
		}
				
	}

}
