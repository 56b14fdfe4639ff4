/*
 * Lays out the login perspective with the login view alone, and that view cannot be closed.
 */
package br.com.ixdeno.cockpitrap;

import br.com.ixdeno.cockpitrap.views.LoginView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspectiva inicial (TTICockpit.perspective.login): so a tela de login, sem area de editores.
 */
public class LoginPerspective implements IPerspectiveFactory {

	public static final String ID = "TTICockpit.perspective.login";

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		// The view is standalone with no title, and the 0.95 ratio gives it nearly all the space
		// left of the hidden editor area.
		layout.addStandaloneView(LoginView.ID, false, IPageLayout.LEFT, 0.95f, editorArea);
		layout.getViewLayout(LoginView.ID).setCloseable(false);
	}

}
