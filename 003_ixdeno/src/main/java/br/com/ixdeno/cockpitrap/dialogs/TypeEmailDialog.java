/*
 * Window that asks for a comma-separated list of email addresses and for which of PDF, XML and CCe
 * to send. The results are stored in fields only when the Enviar button is pressed, and the
 * address text is kept exactly as typed, with no splitting or checking. Callers read the results
 * through the getters after the window closes. clicoubotao tells a press of Enviar apart from any
 * other way of closing the window, in which case the fields keep their defaults of null and false.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TypeEmailDialog extends ApplicationWindow {

	private Text emails;
	private String emailsss;
	private boolean clicoubotao = false;
	private Button pdf;
	private Button xml;
	private boolean pdfb;
	private boolean xmlb;
	private boolean cceb;
	private Button cce;

	public TypeEmailDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Point getInitialSize() {
		return new Point(600, 200);
	}

	/**
	 * Fixed screen position that does not depend on where the parent shell is.
	 */
	protected Point getInitialLocation(Point initialSize) {
		return new Point(200, 200);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Envio de Email XML/PDF/CCe");
		setShellStyle(SWT.TITLE | SWT.CLOSE);

	}

	protected Control createContents(Composite parent) {
		GridLayout gl1 = new GridLayout(1, false);
		parent.setLayout(gl1);
		Group groupdata = new Group(parent, 0);
		groupdata.setText("Digite os Emails para envio, separe por virgula");
		// Three columns: the label and the two-column text field fill row one, the three
		// checkboxes fill row two, and the button starts row three.
		GridLayout gl2 = new GridLayout(3, false);
		groupdata.setLayout(gl2);

		Label label1 = new Label(groupdata, 0);
		label1.setText("Emails");

		emails = new Text(groupdata, SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = 380;
		gd.horizontalSpan = 2;
		emails.setLayoutData(gd);

		pdf = new Button(groupdata, SWT.CHECK);
		pdf.setText("Enviar PDF");

		xml = new Button(groupdata, SWT.CHECK);
		xml.setText("Enviar XML");

		cce = new Button(groupdata, SWT.CHECK);
		cce.setText("Enviar CCe");

		Button b = new Button(groupdata, SWT.BORDER);
		b.setText("Enviar");
		b.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Widget values are copied into fields before close(), because close disposes the
				// shell and its widgets could no longer be read.
				emailsss = emails.getText();
				clicoubotao = true;
				pdfb = pdf.getSelection();
				xmlb = xml.getSelection();
				cceb = cce.getSelection();
				close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return parent;
	}

	public String getEmailsss() {
		return emailsss;
	}

	public void setEmailsss(String emailsss) {
		this.emailsss = emailsss;
	}

	public boolean isClicoubotao() {
		return clicoubotao;
	}

	public void setClicoubotao(boolean clicoubotao) {
		this.clicoubotao = clicoubotao;
	}

	public boolean isPdfb() {
		return pdfb;
	}

	public void setPdfb(boolean pdfb) {
		this.pdfb = pdfb;
	}

	public boolean isXmlb() {
		return xmlb;
	}

	public void setXmlb(boolean xmlb) {
		this.xmlb = xmlb;
	}

	public boolean isCceb() {
		return cceb;
	}

	public void setCceb(boolean cceb) {
		this.cceb = cceb;
	}

}
