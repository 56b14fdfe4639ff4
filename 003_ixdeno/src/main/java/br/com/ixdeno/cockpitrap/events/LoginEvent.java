/*
 * Authenticates the user on the login button and prepares the session before switching to the main
 * perspective. A fixed support login skips the server and opens the system view. Otherwise the
 * manager proxy is obtained or created and the user is looked up and checked. The session then
 * receives the environment ("1" when the combo text starts with "prod", else "2"), the user and
 * the allowed CNPJs labelled with their fantasy names. Each permission in the user's profile adds
 * a named session action to the file menu and toolbar. Finally the perspective is switched and the
 * query view, plus the PFX view when allowed, is shown.
 */
package br.com.ixdeno.cockpitrap.events;

import br.com.lanledor.nfe.nfecockpitdesktop.data.Perfil;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;
import br.com.ixdeno.cockpitrap.NewTTIRecPerspective;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;
import br.com.ixdeno.cockpitrap.views.PFXManagerView;
import br.com.ixdeno.cockpitrap.views.SystemManagerView;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class LoginEvent implements SelectionListener{
	
	private final Text login;
	private final Text password;
	private final Combo ambiente;
	/**
	 * Set only when the profile allows notes and never reset, so it stays true for later clicks on
	 * the same listener.
	 */
	private boolean showpfxs;
	public LoginEvent(Text login, Text password, Combo ambiente)
	{
		super();
		this.login = login;
		this.password = password;
		this.ambiente = ambiente;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	

	}
	
	
	public void widgetSelected(SelectionEvent event) {
		System.out.println("login normal:"+login.getText());
		//faz um acesso de emergencia
			try
			{
				// Emergency path: opens the perspective and the system view and returns before any
				// server call, so no user, environment or CNPJs are stored in the session.
				if(login.getText().equals("suporte") && password.getText().equals("<PASSWORD>"))
				{
					IWorkbench workbench = PlatformUI.getWorkbench();
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					IWorkbenchPage page =
						window.getActivePage();
					IPerspectiveRegistry reg =
						workbench.getPerspectiveRegistry();
					IPerspectiveDescriptor pers =
						reg.findPerspectiveWithId(NewTTIRecPerspective.ID);
					page.setPerspective(pers);
					try
					{
						IViewPart part = window.getActivePage().showView(SystemManagerView.ID, "system", IWorkbenchPage.VIEW_ACTIVATE);
						window.getActivePage().bringToTop(part);
					}catch(PartInitException e1)
					{
						e1.printStackTrace();
					}
					return;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		//abre a conexao do usuario normal
		ManagerProxy manager = null;
		try
		{
			manager = ClientSession.getInstance().getManagerproxy();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		
		// The proxy is created on first login; an exception from getManagerproxy above also leaves
		// manager null and leads to creation here.
		if(manager==null)
			ClientSession.getInstance().createManagerProxy();
		manager = ClientSession.getInstance().getManagerproxy();
		// Stored before authentication, so the login text is kept even when the checks below fail.
		ClientSession.getInstance().setLogin(login.getText());//guarda o login
		
        try {
			// A null result means the login is unknown; an exception from the lookup skips the
			// rest of the setup.
			Usuario user = manager.obterUsuario(login.getText().trim(), password.getText());
			if(user==null)
			{
				MessageDialog.openError(null, "Erro de autenticacao","Usuario nao registrado:"+login.getText());
				return;
			}
			
			// The password is compared untrimmed, while the login was trimmed for the lookup.
			if(!user.getSenha().equals(password.getText()))
			{
				MessageDialog.openError(null, "Erro de autenticacao","Senha digitada errada");
				return;
			}
			
			
			//coloca o ambiente selecionado
			if(ambiente.getText().substring(0, 4).toLowerCase().equals("prod"))
				ClientSession.getInstance().setAmbiente("1");
			else
				ClientSession.getInstance().setAmbiente("2");
			
			IWorkbench workbench = PlatformUI.getWorkbench();
	        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	        Shell mainShell = window.getShell();
	        mainShell.setText("TTINF-e Cockpit / "+ambiente.getText());
	        ClientSession.getInstance().setUser(user);
	        
			//obtem as fantasias agora
			Hashtable<String, String> cnpjsfants = manager.obterNomesFantasia();
	        
			
	        //abre as views permitidas para o usuario e seta o menu bar
	        Perfil p = user.getPerfil();
	        // Only CNPJs that have a fantasy name are kept, each as "cnpj: name"; CancelEvent and
	        // ChangeOpEvent split these strings on the colon to recover the CNPJ.
	        Vector<String> cnpjv= new Vector<String>();
	        for(String cnpj : p.getCnpjs())
	        {
	        	if(cnpjsfants.get(cnpj)!=null)
	        		cnpjv.add(cnpj+": "+cnpjsfants.get(cnpj));
	        }
	        ClientSession.getInstance().setCnpjs(cnpjv);
	       
	        // Each profile flag adds the action stored under its key to both the file menu and the
	        // toolbar; isAjustarEstado adds two, "status" and "cont". The local name actioncancel
	        // is reused for every action.
	        if(p.isAjustarEstado())
	        {
	        	IAction actioncancel = (IAction) ClientSession.getInstance().getActions().get("status");
	        	ClientSession.getInstance().getFileinicio().add(actioncancel);
		        ClientSession.getInstance().getToolbar().add(actioncancel);
	        }
	        if(p.isSenhas())
	        {
	        	IAction actioncancel = (IAction) ClientSession.getInstance().getActions().get("cancel");
	        	ClientSession.getInstance().getFileinicio().add(actioncancel);
		        ClientSession.getInstance().getToolbar().add(actioncancel);
	        }	
	        if(p.isConfigurarMsn())
	        {
	        	IAction actioncancel = (IAction) ClientSession.getInstance().getActions().get("cce");
	        	ClientSession.getInstance().getFileinicio().add(actioncancel);
		        ClientSession.getInstance().getToolbar().add(actioncancel);
	        }
	        if(p.isAjustarEstado())
	        {
	        	IAction actioncancel = (IAction) ClientSession.getInstance().getActions().get("cont");
	        	ClientSession.getInstance().getFileinicio().add(actioncancel);
		        ClientSession.getInstance().getToolbar().add(actioncancel);
	        }
	        if(p.isCadastrar())
	        {
	        	IAction actioncancel = (IAction) ClientSession.getInstance().getActions().get("users");
	        	ClientSession.getInstance().getFileinicio().add(actioncancel);
		        ClientSession.getInstance().getToolbar().add(actioncancel);
	        }
	        if(p.isConfigurarServ())
	        {
	        	IAction actioncancel = (IAction) ClientSession.getInstance().getActions().get("emails");
	        	ClientSession.getInstance().getFileinicio().add(actioncancel);
		        ClientSession.getInstance().getToolbar().add(actioncancel);
	        }
	        if(p.isLotes())
	        {
	        	IAction actioncancel = (IAction) ClientSession.getInstance().getActions().get("printers");
	        	ClientSession.getInstance().getFileinicio().add(actioncancel);
		        ClientSession.getInstance().getToolbar().add(actioncancel);
	        }
	        if(p.isNotas())
	        {
	        	IAction actioncancel = (IAction) ClientSession.getInstance().getActions().get("pfx");
	        	ClientSession.getInstance().getFileinicio().add(actioncancel);
		        ClientSession.getInstance().getToolbar().add(actioncancel);
		        showpfxs=p.isNotas();
	        }
	        if(p.isConsultaNotas())
	        {
	        	IAction actioncancel = (IAction) ClientSession.getInstance().getActions().get("system");
	        	ClientSession.getInstance().getFileinicio().add(actioncancel);
		        ClientSession.getInstance().getToolbar().add(actioncancel);
	        }
	        
	       // Refreshes the toolbar once, after all allowed actions are added.
	       ClientSession.getInstance().getToolbar().update(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		
		// Reached after a successful setup and also after any exception above, since the catch
		// does not return. An environment text shorter than four characters makes substring throw
		// and also lands here.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page =
			window.getActivePage();
		IPerspectiveRegistry reg =
			workbench.getPerspectiveRegistry();
		IPerspectiveDescriptor pers =
			reg.findPerspectiveWithId(NewTTIRecPerspective.ID);
		page.setPerspective(pers);
		try
		{
			IViewPart part = window.getActivePage().showView("TTICockpit.view.query", "query", IWorkbenchPage.VIEW_ACTIVATE);
			if(showpfxs)
				window.getActivePage().showView(PFXManagerView.ID, "pfx", IWorkbenchPage.VIEW_ACTIVATE);
			// Brings the query view back in front of the PFX view opened just before it.
			window.getActivePage().bringToTop(part);
		}catch(PartInitException e)
		{
			e.printStackTrace();
		}
		
	}

}
