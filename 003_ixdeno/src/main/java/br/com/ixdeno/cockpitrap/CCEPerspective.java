/*
 * Perspective factory that adds nothing, leaving the page layout at its defaults.
 */
package br.com.ixdeno.cockpitrap;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class CCEPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
	}

}
