/*
 * Shows a small fixed-position window where the user types label numbers separated by commas and
 * presses "Enviar". The button's listener copies the typed text into emailsss, sets clicoubotao to
 * true and closes the window. A caller therefore reads getEmailsss and isClicoubotao after the
 * window has closed. Closing the window any other way leaves clicoubotao false and emailsss at
 * whatever it held before, which is null unless setEmailsss was called.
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

public class EtiquetaReImpressaoDialog extends ApplicationWindow {
	/**
	 * Text field whose content is copied out in the button listener; the widget is not usable once
	 * the window is closed.
	 */
	private Text emails;

	/**
	 * Raw text exactly as typed, with no splitting on commas and no trimming.
	 */
	private String emailsss;
	
	/**
	 * Becomes true only through the button listener or the setter, so a false value after closing
	 * means the window was dismissed without pressing "Enviar".
	 */
	private boolean clicoubotao = false;
	
	public EtiquetaReImpressaoDialog(Shell parentShell) {
		super(parentShell);
		

	}
	/**
	 * The size is fixed at 400x200 pixels, whatever content the window holds.
	 */
	protected Point getInitialSize() {
		return new Point(400, 200);
	}
	
	/**
	 * Ignores initialSize and always places the window at (400, 200).
	 */
	protected Point getInitialLocation(Point initialSize) {
		return new Point(400, 200);
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Reimpressao de Etiquetas");
		setShellStyle(SWT.CLOSE| SWT.TITLE);
		
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
			      GridLayout gl1 = new GridLayout( 1, false );
			      parent.setLayout( gl1 );
			      
			      GridData layoutData = new GridData();
					layoutData.horizontalAlignment = GridData.FILL;
					parent.setLayoutData(layoutData);
					
					  
			      Group groupdata = new Group(parent, 0);
			      groupdata.setLayoutData(layoutData);
			     
			      
			      
			      groupdata.setText("Digite os numeros de etiqueta separados por virgula");
				
					
			      // Three columns so the label, the text field and the button sit side by side on
			      // one row.
			      GridLayout gl2 = new GridLayout( 3, false );
			      groupdata.setLayout( gl2 );
					{
						
						Label label1 = new  Label(groupdata, 0);			
						label1.setText("Numeros");
						emails = new Text(groupdata, SWT.BORDER);
						GridData txtLayout = new GridData();
						txtLayout.horizontalAlignment = GridData.FILL;
						// The 200-pixel width hint sets the field's preferred width; FILL lets it
						// stretch inside its column.
						txtLayout.widthHint = 200;
						emails.setLayoutData(txtLayout);
						
						
						Button b = new Button(groupdata, SWT.BORDER);
						b.setText("Enviar");
						
						
						b.addSelectionListener(new SelectionListener() {
							public void widgetSelected(SelectionEvent e) {
								// The text is read before close() because closing the window
								// disposes its widgets, after which the field can no longer be
								// read.
								emailsss  = emails.getText();
								
								clicoubotao = true;
								EtiquetaReImpressaoDialog.this.close();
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
	
	
	
}
