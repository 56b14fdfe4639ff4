/*
 * Builds a 700x600 window titled for sending a reply e-mail. It holds a "Dados E-mail" group that
 * contains a bold "De:" label. The constructor accepts keyxml but does not store it. Two private
 * text helpers are defined: splitLine wraps words into lines, and splitText turns a
 * comma-separated list into trimmed entries.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import java.util.Vector;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SendEmailDialog extends ApplicationWindow {
	/**
	 * Holds the class's canonical name; the field is public, static and not final.
	 */
	public static String ID = SendEmailDialog.class.getCanonicalName();

	
	public SendEmailDialog(String keyxml,Shell parentShell) {
		super(parentShell);
	
	}
	
	protected Point getInitialSize() {
		return new Point(700, 600);
	}
	
	protected Point getInitialLocation(Point initialSize) {
		return new Point(200, 0);
	}
	
	protected void configureShell(Shell shell) {
		// Clears any shell menu and menu bar before the inherited configuration runs.
		shell.setMenu(null);
		shell.setMenuBar(null);
		super.configureShell(shell);
		shell.setText("Enviar e-mail de resposta");
		
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
		GridLayout glp = new GridLayout(1, true);
		parent.setLayout(glp);
		
		GridData dg = new GridData();
		dg.widthHint = 20;
		
		GridData dg1 = new GridData();
		dg1.widthHint = 300;
		
		GridData dg2 = new GridData();
		dg2.widthHint = 400;
		
	
	      
	    GridLayout gl1 = new GridLayout(2, false);
	      
	      Group info = new  Group(parent, SWT.BORDER); 

	      
	      info.setLayout(gl1);
	      info.setLayoutData(new GridData(256, 2, true, false));
	      info.setText("Dados E-mail");
	      
	      // The bold font comes from the JFace font registry, which owns it, so it is not disposed
	      // here.
	      Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	     
	      Label l1 = new Label(info, SWT.WRAP);
	      l1.setText("De:");
	      l1.setFont(boldFont);


	    
		return parent;
	}
	
	
	

	/**
	 * Appends each word with a trailing space and counts its length plus 1. A newline is added
	 * once the count reaches 100, then the count resets. Example: twenty 4-letter words add 5
	 * each, so a newline follows the 20th word. A null line gives "". Double spaces produce empty
	 * tokens, and each of them still counts 1.
	 */
	private String splitLine(String line){
		if(line == null) return "";
		StringBuffer sb = new StringBuffer();
		String[] tokens = line.split(" ");
		int linesize = 0;
		for(String word : tokens){
			sb.append(word+" ");
			linesize = linesize+ word.length()+1;
			if(linesize >=100){
				sb.append('\n');
				linesize = 0;
			}
		}
		
		return sb.toString();
	}
	
	
	
	/**
	 * Splits on commas and trims each piece: "a@x, b@y" gives [a@x, b@y]. Empty pieces between
	 * commas are kept ("a,,b" gives three entries), while String.split drops trailing empty
	 * pieces. Null text throws.
	 */
	private Vector<String> splitText(String text){
		Vector<String> mails = new Vector<String>();
		String[] emails = text.split(",");
		
		for(String email : emails){
			mails.add(email.trim());
		}
		
		return mails;
	}

	
	
}
