/*
 * Configures each workbench window. The action bars come from ApplicationActionBarAdvisor, and
 * preWindowOpen sets size, bars, shell style and title before the shell exists. postWindowOpen
 * then maximizes the active window. preWindowShellClose asks the user to confirm; on yes it ends
 * the HTTP session and redirects the browser to the same URL.
 */
package br.com.ixdeno.cockpitrap;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
    	return new ApplicationActionBarAdvisor(configurer);
    }

    @Override
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // This is only the starting size, because postWindowOpen maximizes the window right after
        // it opens.
        configurer.setInitialSize(new Point(980,700));
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(false);
        configurer.setShowProgressIndicator(true);
        // The style leaves out SWT.MIN, so the window gets no minimize button.
        int shellStyle = SWT.MAX | SWT.CLOSE | SWT.RESIZE | SWT.TITLE;

        configurer.setShellStyle(shellStyle);
        configurer.setTitle("TTINF-e Cockpit");
    }

    @Override
    public boolean preWindowShellClose() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
    	boolean answer = openExitConfirm(configurer.getWindow().getShell(), "Saida do TTINF-e Cockpit", "Deseja sair do TTINF-e Cockpit?, será necessário se logar novamente");
    	// The session is invalidated before the redirect, so the reloaded page starts a fresh
    	// session and the user must log in again; returning true lets the shell close.
    	if(answer){
    		HttpServletResponse response = RWT.getResponse();
    		try {
    			System.out.println(RWT.getRequest().getRequestURL());
    			RWT.getRequest().getSession().invalidate();
    			response.sendRedirect(response.encodeRedirectURL(RWT.getRequest().getRequestURL().toString()));
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		return true;
    	}
    	// Returning false keeps the window open when the user cancels.
    	return false;
    }
    @Override
    public void postWindowOpen() {
    	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setMaximized(true);
    }
    
    public static boolean openExitConfirm(Shell parent, String title, String message) {
	    MessageDialog dialog = new MessageDialog(
	        parent,
	        title,
	        null,
	        message,
	        MessageDialog.QUESTION,
	        new String[] { "Confirmar",
	            "Cancelar" }, 0);
	    // open() returns the index of the pressed button, so 0 is "Confirmar", which is also the
	    // default; "Cancelar" (1) or any other result gives false.
	    if (dialog.open() == 0)
	      return true;
	    return false;
	  }
}
