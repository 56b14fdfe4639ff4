/*
 * A modal JFace dialog that shows a file from the application's "download" service handler, chosen
 * by key and type, in an embedded browser. Besides OK, it has two buttons. "Validar XML", visible
 * only for type "xml", fetches the XML for the key through the session's manager proxy, passes it
 * through XMLUtil.LimpaXML, and runs client-side script that posts it to an external validation
 * form in a new browser window. "Abrir em outra janela" opens the same download URL through
 * UrlLauncher and closes the dialog. The size comes from the optional Point, or 800x640 when none
 * is given.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.XMLUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.JavaScriptExecutor;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ShowFileDialog extends Dialog {
	
	private Browser browser;
	private String key;
	private String type;
	/**
	 * Null means the dialog uses the default 800x640 size.
	 */
	private Point point;
	
	public ShowFileDialog(Shell parent, String key,String filetype) {

		super(parent);
		this.key = key;
		this.type = filetype;
		setBlockOnOpen(true);
		point = null;
	}
	
	public ShowFileDialog(Shell parent, String key,String filetype,Point point) {

		super(parent);
		this.key = key;
		this.type = filetype;
		setBlockOnOpen(true);
		this.point = point;
	}

	protected Point getInitialSize() {
		if(point != null){
			return point;
		}else{
			return new Point(800, 640);
		}
		
	}
	
	protected void createButtonsForButtonBar(Composite parent) {

		// Id 0 is the JFace OK id, so pressing this default button closes the dialog through the
		// standard OK handling.
		createButton(parent, 0, IDialogConstants.get().OK_LABEL,
				true);
	}
	
	@Override
	protected void setShellStyle(int newShellStyle) {
		
		// The title, resize, wrap and maximize flags are ORed into every style that is set, so the
		// base class cannot drop them.
		super.setShellStyle(newShellStyle | SWT.TITLE| SWT.RESIZE | SWT.WRAP | SWT.MAX);
	}

	protected void configureShell(Shell newShell) {
		newShell.setText("Visualizador de Arquivos");
		super.configureShell(newShell);
		
	}

	protected Control createDialogArea(Composite parent) {
		
		GridLayout filll = new GridLayout(1, false);
		parent.setLayout(filll);
		
		String ipserver = null;
		if (ipserver == null || ipserver.isEmpty()) {

			try {
				InetAddress address = InetAddress.getLocalHost();
				ipserver = address.getHostAddress();

			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
		}
		ipserver = RWT.getRequest().getRemoteHost();
		String url = RWT.getServiceManager().getServiceHandlerUrl("download");
		   url = url+"&id="+key+"&type="+type;
		// The anonymous listener below can only capture a variable that is never reassigned; url
		// is reassigned, so this copy is what it uses.
		String url2 = url;
		System.out.println(url);
		
		browser = new Browser(parent, SWT.NONE);
        
		Composite buttonsCompo = new Composite(parent, SWT.NONE);
		buttonsCompo.setLayout(new GridLayout(2, false));
		Button b = new Button(buttonsCompo, SWT.BORDER);
		b.setText("Validar XML");
		
		b.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				
				// If fetching fails, the exception is printed and xmlContent is still null when
				// passed to XMLUtil.LimpaXML.
				String xmlContent = null;
				try {
					GerenciadorInterface ger = ClientSession.getInstance().getManagerproxy();
					xmlContent = ger.obterXml(key, ClientSession.getInstance().getAmbiente() );
					
				}catch(Exception e1) {
					e1.printStackTrace();
				}
				
				String origin = "www.sefaz.rs.gov.br";
				String host = "https://www.sefaz.rs.gov.br/";
				// This local belongs to the listener and is a different variable from the download
				// URL outside it.
				String url = "https://www.sefaz.rs.gov.br/nfe/nfe-val.aspx";
				JavaScriptExecutor executor = RWT.getClient().getService(JavaScriptExecutor.class);
				
				xmlContent = XMLUtil.LimpaXML(xmlContent);
				// opens a new window that posts the XML to the validator form
		        String pasteCmd = "// HTML dinâmico que você deseja gerar\n" + 
		        		"            const dynamicHTML = `\n" + 
		        		"                <html>\n" + 
		        		"                <body>\n" + 
		        		"                    <form name=\"aspnetForm\" method=\"post\" action=\""+url+"\" id=\"aspnetForm\">\n" + 
		        		"                        <input type=\"hidden\" id=\"txtxml\" name=\"txtxml\" value=\"\" />\n" + 
		        		"                    </form>\n" + 
		        		"                </body>\n" + 
		        		"                </html>\n" + 
		        		"\n" + 
		        		"            `;\n" + 
		        		"\n" + 
		        		"            // Abre uma nova janela e obtém uma referência à janela\n" + 
		        		"            const newWindow = window.open('', '_blank');\n" + 
		        		"\n" + 
		        		"            // Escreve o HTML dinâmico na nova janela\n" + 
		        		"            var doc = newWindow.document;\n" + 
		        		"            doc.open();\r\n" + 
		        		"            doc.write(dynamicHTML);\n" + 
		        		"            doc.close();\n" + 
		        		"\n" + 
		        		"            // Submete o formulário dinamicamente\n" + 
		        		"            doc.getElementById('txtxml').value=" + toJsString(xmlContent) + ";\n" + 
		        		"            doc.getElementById('aspnetForm').submit();\n" + 
		        		"\n";
		        // The script runs in the user's browser, so the new window and the form post
		        // happen there, not on the server. The XML goes through toJsString first so
		        // quotes, backticks or line breaks in it cannot end the string literal.
		        executor.execute(pasteCmd);

				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
		});
		
		Button btnOpen = new Button(buttonsCompo, SWT.BORDER);
		btnOpen.setText("Abrir em outra janela");
		btnOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	        	UrlLauncher launcher = RWT.getClient().getService(UrlLauncher.class);
	        	launcher.openURL(url2);
	        	ShowFileDialog.this.close();

			}
		});
				
		
		// The type must not be null, since equals is called on it here and again below.
		if (type.equals("xml")) {
			b.setVisible(true);

		} else {
			b.setVisible(false);

		}
		
		
		
		// The browser asks for a fixed 780x500 pixels, centred, even when a smaller Point is given
		// as the dialog size.
		GridData g1 = new GridData(780,500);
		g1.horizontalAlignment=SWT.CENTER;
	    
        browser.setUrl(url);
        browser.setLayoutData(g1);
		
		
		// For "logdown" the browser is hidden, but its URL has already been set above, so the
		// download request is still made.
		if (type.equals("logdown")) {
			browser.setVisible(false);
			
		}

		return parent;
	}

	private static String toJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

}
