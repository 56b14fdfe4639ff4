/*
 * Opens a blocking 800x600 window titled "Nota:" plus the key. Its browser loads the current
 * request URL with every occurrence of "ttinfe" removed. The key only affects the title, not the
 * URL.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PDFDialogOld extends ApplicationWindow {
	
	private Browser browser;
	private String key;
	
	public PDFDialogOld(Shell parent, String key) {

		super(parent);
		this.key = key;
		// Blocking makes open() return only after the window has closed.
		setBlockOnOpen(true);
	}

	protected Point getInitialSize() {
		return new Point(800, 600);
	}

	protected Point getInitialLocation(Point initialSize) {
		return new Point(200, 200);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Nota:" + key);
	}

	protected Control createContents(Composite parent) {
		
		// get current request URL
		String url = RWT.getRequest().getRequestURL().toString();
		// String.replace removes every occurrence, not just the first one.
		url = url.replace("ttinfe", "");
		
		browser = new Browser(parent, SWT.NONE);
        browser.setUrl(url);
		return parent;
	}

}
