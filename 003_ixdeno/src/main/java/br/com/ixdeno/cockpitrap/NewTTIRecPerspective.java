/*
 * Perspective factory that hides the editor area; its ID is the canonical name of the class.
 */
package br.com.ixdeno.cockpitrap;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class NewTTIRecPerspective implements IPerspectiveFactory {

	public static String ID = NewTTIRecPerspective.class.getCanonicalName();

	public void createInitialLayout(IPageLayout layout) {
		layout.getEditorArea();
		layout.setEditorAreaVisible(false);
	}

}
