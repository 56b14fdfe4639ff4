/*
 * Asks which file kinds to download through two checkboxes, "Incluir PDF" (unchecked) and "Incluir
 * XML" (checked at start), plus a "Baixar" button. Pressing the button sets clicoubotao, copies
 * both checkbox states into pdfb and xmlb, and closes the window. Callers then read isClicoubotao,
 * isPdfb and isXmlb. Closing any other way leaves all three false. No widget sets cceb or
 * emailsss; only their setters change them.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectDownloadlDialog extends ApplicationWindow {
	private Text emails;

	private String emailsss;
	private Button pdf;
	private Button xml;
	private Button cce;
	
	/**
	 * These flags hold the checkbox states after the window closes, when the checkboxes themselves
	 * have already been disposed.
	 */
	private boolean pdfb;
	private boolean xmlb;
	private boolean cceb;
	
	private boolean clicoubotao = false;
	
	public SelectDownloadlDialog(Shell parentShell) {
		super(parentShell);

	}
	protected Point getInitialSize() {
		return new Point(350, 150);
	}
	
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Download de Arquivos");
		setShellStyle(SWT.CLOSE| SWT.TITLE);
		
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
			      GridLayout gl1 = new GridLayout( 1, false );
			      parent.setLayout( gl1 );
			      
			      Group groupdata = new Group(parent, 0);
			      groupdata.setText("Selecione os Arquivos q deseja baixar");
				
					
			      // Three columns put both checkboxes and the button on one row.
			      GridLayout gl2 = new GridLayout( 3, false );
			      groupdata.setLayout( gl2 );
					{
						pdf = new Button(groupdata, SWT.CHECK);
						pdf.setText("Incluir PDF");
						xml = new Button(groupdata, SWT.CHECK);
						xml.setText("Incluir XML");
						// With XML preselected, pressing "Baixar" without changes gives xmlb true
						// and pdfb false.
						xml.setSelection(true);
						Button b = new Button(groupdata, SWT.BORDER);
						GridData gldown = new GridData();
						gldown.widthHint = 100;
						b.setLayoutData(gldown);
						
						b.setText("Baixar");
						
						b.addSelectionListener(new SelectionListener() {
							public void widgetSelected(SelectionEvent e) {
								
								clicoubotao = true;
								// Checkbox states are copied before close() because closing
								// disposes the checkboxes.
								pdfb = pdf.getSelection();
								xmlb = xml.getSelection();
								SelectDownloadlDialog.this.close();
							}

							@Override
							public void widgetDefaultSelected(SelectionEvent e) {}
							
						});
					}
					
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
	/**
	 * This value changes only through setCceb; no part of the window sets it.
	 */
	public boolean isCceb() {
		return cceb;
	}
	public void setCceb(boolean cceb) {
		this.cceb = cceb;
	}
	
}
