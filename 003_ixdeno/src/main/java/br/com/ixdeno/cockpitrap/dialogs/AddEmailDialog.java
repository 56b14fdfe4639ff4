/*
 * Small fixed-size window that asks for one email address. Adicionar checks that the text contains
 * "@" and, if so, stores it and closes the window; Cancelar closes without storing anything.
 * Callers read the value through getEmailadded once the window has closed, where null means
 * nothing was accepted unless setEmailadded put a value there.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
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

public class AddEmailDialog extends ApplicationWindow {
	
	   private Text email;
	   /**
	    * Set only when Adicionar accepts the text; it stays null after Cancelar.
	    */
	   private String emailadded;

	 public AddEmailDialog(Shell parentShell) {
	       super(parentShell);
	       setShellStyle(SWT.CLOSE | SWT.TITLE);
	   }
	   
	   protected Point getInitialSize() {
	       return new Point(300, 120);
	   }

	   protected Point getInitialLocation(Point initialSize) {
	       return new Point(200, 200);
	   }

	   protected void configureShell(Shell shell) {
		   shell.setMenu(null);
		   shell.setMenuBar(null);
		   super.configureShell(shell);
		   shell.setText("Adicionar Email");
		   setShellStyle(SWT.TITLE);
	   }
	   
	   protected Control createContents(Composite parent) {
		  	Group groupDados = new Group(parent, SWT.NONE);
			groupDados.setText("");
			// Three columns: the label and the two-column text field fill the first row, and an
			// empty spacer label puts the two buttons under the text field.
			GridLayout ggl1 = new GridLayout(3,false);
			groupDados.setLayout(ggl1);
			
			Label l1 = new Label(groupDados, SWT.NONE);
			l1.setText("Email");
			email = new Text(groupDados, SWT.BORDER);
			GridData gd1 = new GridData();
			gd1.widthHint = 200;
			gd1.horizontalSpan = 2;
			email.setLayoutData(gd1);
			
			Label l2 = new Label(groupDados, SWT.NONE);
			l2.setText("");
			Button b1 = new Button(groupDados, SWT.NONE);
			b1.setText("Adicionar");
			b1.addSelectionListener(new SelectionListener(){

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					String emails = email.getText();
					// The only check is for "@": "abc" shows the error and keeps the window open,
					// while "a@" is accepted.
					if(!emails.contains("@")){
						MessageDialog.openError(null, "Adicionar Email", "Email invalido");
					}else{
						emailadded = email.getText();
						close();
					}
				}
			});
			Button b2 = new Button(groupDados, SWT.NONE);
			b2.setText("Cancelar");
			b2.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					close();					
				}
			});
			email.setFocus();
			return parent;
	   }

	public String getEmailadded() {
		return emailadded;
	}

	public void setEmailadded(String emailadded) {
		this.emailadded = emailadded;
	}

}
