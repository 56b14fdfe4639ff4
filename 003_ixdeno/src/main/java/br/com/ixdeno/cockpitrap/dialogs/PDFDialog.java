/*
 * Opens an 800x600 window with an embedded browser that loads the application's "download" service
 * handler. The key, type and file are passed to it as query parameters. The title reads
 * "Relatorio: " plus the key when type is "down", and "NF-e: " plus the key otherwise.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import java.net.InetAddress;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PDFDialog extends ApplicationWindow  {
	
	private Browser browser;
	private String key;
	private String type;
	private String file;
	
	
	public PDFDialog(Shell parent, String key,String type,String file) {

		super(parent);
		this.key = key;
		this.type = type;
		this.file = file;
	}

	protected Point getInitialSize() {
		return new Point(800, 600);
	}

	protected Point getInitialLocation(Point initialSize) {
		return new Point(200, 0);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if("down".equals(type)){
			shell.setText("Relatorio: " + key);
		}else{
			shell.setText("NF-e: " + key);
		}
		
	}

	protected Control createContents(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		
		String ip = null;
		try {
			InetAddress IP = InetAddress.getLocalHost();
			ip = IP.getHostAddress();
		} catch (Exception  e) {
			e.printStackTrace();
		}
		
		if(ip == null){
			ip = "localhost";
		}
		
		
		String url = RWT.getServiceManager().getServiceHandlerUrl("download");
        		 // The handler URL already carries a query string, so each parameter is appended
        		 // with "&"; the values go in exactly as given.
        		 url = url+"&id="+key+"&type="+type+"&file="+file;
		
		System.out.println("url: "+url);

		browser = new Browser(parent, SWT.NONE);
		
        browser.setUrl(url.trim());
		
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		// Filling and grabbing in both directions lets the browser take all the space of the
		// single-column layout.
		browser.setLayoutData(gd);

		return parent;
	}

}
