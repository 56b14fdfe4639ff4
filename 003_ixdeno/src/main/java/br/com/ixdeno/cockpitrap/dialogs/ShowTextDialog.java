/*
 * Shows a string in a blocking dialog through an SWT Browser, so the text appears as the browser
 * renders it, with a single OK button. Its size comes from a Point given by the caller, or falls
 * back to 800 by 640.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ShowTextDialog extends Dialog {

	private Browser browser;
	private Point point;
	private String txt;

	/**
	 * Leaves point null, so getInitialSize falls back to its default size.
	 */
	public ShowTextDialog(Shell parent, String txt) {
		super(parent);
		setBlockOnOpen(true);
		this.point = null;
		this.txt = txt;
		// This call goes through the override below, so the shell also gets RESIZE and MAX.
		setShellStyle(SWT.TITLE | SWT.CLOSE);
	}
	
	public ShowTextDialog(Shell parent, String txt, Point point) {
		super(parent);
		setBlockOnOpen(true);
		this.point = point;
		this.txt = txt;
		setShellStyle(SWT.TITLE | SWT.CLOSE);
	}

	public String getTxt() {
		return txt;
	}
	
	/**
	 * Takes effect only if called before the dialog area is built, since txt is read once in
	 * createDialogArea.
	 */
	public void setTxt(String txt) {
		this.txt = txt;
	}
	
	protected Point getInitialSize() {
		if (point != null)
			return point;
		else
			return new Point(800, 640);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.get().OK_LABEL, true);
	}

	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle | SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.MAX);
	}

	protected void configureShell(Shell newShell) {
		newShell.setText("Visualizador de Textos");
		super.configureShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		GridLayout filll = new GridLayout(1, false);
		parent.setLayout(filll);
		browser = new Browser(parent, 0);
		GridData g1 = new GridData(780, 500);
		g1.horizontalAlignment = SWT.CENTER;
		browser.setText(txt);
		browser.setLayoutData(g1);
		super.setShellStyle(SWT.TITLE | SWT.CLOSE);
		return parent;
	}

}
