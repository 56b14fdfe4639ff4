/*
 * Hidden helper window that starts a file download. It opens at zero size and minimized, then
 * builds a URL to the "download" service handler registered in Application, with the file's
 * absolute path as id, type=down and the given file type. It loads that URL in an embedded
 * Browser, so the client requests the file from that handler.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import java.io.File;
import java.net.InetAddress;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DownloadDialog extends ApplicationWindow {
	
	   private Browser browser;
	   private String params;
	   private Shell localshell;
	   private File filedownload;
	   private String filetype;

	 public DownloadDialog(Shell parentShell, String params, File filedownload, String filetype) {
	       super(parentShell);
	       this.params = params;
	       this.filedownload = filedownload;
	       this.filetype = filetype;
	   }
	   
	   protected Point getInitialSize() {
	       // A zero size keeps the window out of sight while the browser loads.
	       return new Point(0, 0);
	   }

	   protected Point getInitialLocation(Point initialSize) {
	       return new Point(200, 200);
	   }

	   protected void configureShell(Shell shell) {
		   super.configureShell(shell);
		   super.setShellStyle(SWT.MIN);
		   shell.setMinimized(true);

		   localshell= shell;
	   }
	   
	   protected Control createContents(Composite parent) {
	        String ip = null;
	        try {
				ip= InetAddress.getLocalHost().getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        if(ip==null)ip="localhost";
	        String url = RWT.getServiceManager().getServiceHandlerUrl("download");
	        // The service handler URL already carries a query string, so parameters are added with
	        // "&"; for example, path /tmp/a.xml and type xml add
	        // "&id=/tmp/a.xml&type=down&file=xml".
	        url = url+"&id="+filedownload.getAbsolutePath()+"&type=down&file="+filetype;
	        System.out.println(url);
	        browser = new Browser(parent, SWT.NONE);
	        browser.setUrl(url.trim());
	        getShell().setMinimized(true);
			return parent;
	   }

}
