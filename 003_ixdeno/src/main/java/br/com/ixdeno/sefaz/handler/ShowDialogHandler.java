/*
 * Opens the query view as the active part of the current workbench page when the client session
 * has a user. Without a user, the command quietly does nothing.
 */
package br.com.ixdeno.sefaz.handler;

import br.com.ixdeno.cockpitrap.session.ClientSession;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ShowDialogHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);

		// Only the user is checked here, not the login. A session with no user returns null
		// without opening anything.
		if(ClientSession.getInstance().getUser() != null){
			try {
				// The secondary ID "query" names one instance of this view, and VIEW_ACTIVATE also
				// gives it focus.
				window.getActivePage().showView("TTICockpit.view.query","query",IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e) {
				// A view that fails to open is only logged, and execute still returns null.
				e.printStackTrace();
			}
		}
		return null;
	}
}
