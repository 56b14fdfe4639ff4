/*
 * Builds the menu bar and tool bar of a browser-based cockpit for NF-e records, and defines the
 * actions behind them. makeActions creates each action as an anonymous Action, gives it text, an
 * id and an icon, registers it, and publishes some of them in the ClientSession action map by
 * short keys. fillMenuBar and fillCoolBar then place some of those same instances, so they rely on
 * makeActions having filled the fields first, which ActionBarAdvisor does by calling makeActions
 * before the fill methods. Most actions first check that ClientSession holds a login, then open a
 * workbench view or act on the records selected in the session. The session also receives the
 * start menu and the tool bar, so code outside this class can reach them.
 */
package br.com.ixdeno.cockpitrap;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.ixdeno.cockpitrap.dialogs.ShowFileDialog;
import br.com.ixdeno.cockpitrap.dialogs.XMLDetailDialog;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;
import br.com.ixdeno.cockpitrap.util.ReadFile;
import br.com.ixdeno.cockpitrap.util.XMLUtil;
import br.com.ixdeno.cockpitrap.views.AdvancedSearchView;
import br.com.ixdeno.cockpitrap.views.CCEView;
import br.com.ixdeno.cockpitrap.views.CancelInutView;
import br.com.ixdeno.cockpitrap.views.EmailManagerView;
import br.com.ixdeno.cockpitrap.views.ExtractorView;
import br.com.ixdeno.cockpitrap.views.PFXManagerView;
import br.com.ixdeno.cockpitrap.views.PrinterManagerView;
import br.com.ixdeno.cockpitrap.views.QueryView;
import br.com.ixdeno.cockpitrap.views.SystemManagerView;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.JavaScriptExecutor;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * Holds one Action per cockpit command as a field, because the fill methods add the very instances
 * that makeActions built.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Built from ActionFactory.QUIT and also published in the session action map under the key
	 * "exit".
	 */
	private ActionFactory.IWorkbenchAction exitAction;

	private Action addQuery;
	
	private Action addStatus;

	private Action addBrowser;
	

	private Action addCancel;

	private Action addCCe;
	
	private Action addCont;

	private Action addUsers;
	
	private Action addEmail;
	
	private Action sendXML;
	
	private Action detailNFe;
	
	private Action reprintNFe;
	
	private Action viewXML;
	
	private Action viewPDF;
	
	private Action processNFe;
	
	private Action viewPFX;
	
	private Action addPrinter;
	
	private Action viewSys;
	
	private Action extrator;
	
	private Action viewdisp;
	private Action viewval;
	
	private Action advanced;
	
	private Action excel;
	
	private Action myroot;
	private Action myroot_gera;
	
	/**
	 * Static, so the count is shared by every instance of this advisor; addQuery, addStatus,
	 * viewPFX, addBrowser and addPrinter increment it each time they run, before their login
	 * check.
	 */
	private static int index;
	
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		
	}

	// Encodes text for a single-quoted script string written inside a template literal
	private static String toScriptLiteral(String s) {
		// A null input yields the bare text null, which the script then places between quotes, so
		// the form field receives the four letters null.
		if (s == null) {
			return "null";
		}
		// Capacity is a first guess; escaped characters take seven output characters each, so the
		// builder may still grow.
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (char c : s.toCharArray()) {
			// Only ASCII letters, digits and space pass through unchanged; quotes, backslashes,
			// angle brackets, line breaks and all non-ASCII characters are escaped, so nothing in
			// the XML can end the string or the template literal.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		// Opens a fixed public status page in a new browser tab through the RAP UrlLauncher client
		// service; it has no login check.
		viewdisp = new Action() {
			public void run() {
				UrlLauncher launcher = RWT.getClient().getService(UrlLauncher.class);
				launcher.openURL("http://www.nfe.fazenda.gov.br/portal/disponibilidade.aspx");
			}
		};
		
		viewval = new Action() {
			public void run() {
				// Selection is read from the session at run time, so the result depends on what a
				// view last stored there.
				EstadoNFe xml = ClientSession.getInstance().getXmlSel();
				
				// With no selected record the validator page is simply opened empty.
				if(xml == null) {
					UrlLauncher launcher = RWT.getClient().getService(UrlLauncher.class);
					launcher.openURL("http://www.sefaz.rs.gov.br/nfe/nfe-val.aspx");
				}
				else {
					// urlStr2 and originstr are not read below; only urlStr is used as the form
					// target.
					String xmlContent = xml.getXmlString();
					String urlStr2 = "www.sefaz.rs.gov.br";
					String originstr = "https://www.sefaz.rs.gov.br/";
					
					String urlStr = "https://www.sefaz.rs.gov.br/nfe/nfe-val.aspx";
					JavaScriptExecutor executor = RWT.getClient().getService(JavaScriptExecutor.class);
					
					// The text returned by XMLUtil.LimpaXML, not the raw stored XML, is what gets
					// escaped and posted.
					xmlContent = XMLUtil.LimpaXML(xmlContent);
					
					// Opens a new window that posts the selected XML to the validator form
					String codetoExec = "// HTML dinâmico que você deseja gerar\n"+
							"            const dynamicHTML = `\n"+
							"                <html>\n"+
							"                <body>\n"+
							"                    <form name=\"aspnetForm\" method=\"post\" action=\""+urlStr+"\" id=\"aspnetForm\">\n"+
							"                        <input type=\"hidden\" id=\"txtxml\" name=\"txtxml\" value=\"\" />\n"+
							"                    </form>\n"+
							"\n"+
							"                    <script>\n"+
							"                        // Submete o formulário dinamicamente\n"+
							"                        document.getElementById('txtxml').value='"+toScriptLiteral(xmlContent)+"';\n"+
							"                        document.getElementById('aspnetForm').submit();\n"+
							"                    </script>\n"+
							"                </body>\n"+
							"                </html>\n"+
							"\n"+
							"            `;\n"+
							"\n"+
							"            // Abre uma nova janela e obtém uma referência à janela\n"+
							"            const newWindow = window.open('', '_blank');\n"+
							"\n"+
							"            // Escreve o HTML dinâmico na nova janela\n"+
							"            var doc = newWindow.document;\n"+
							"            doc.open();\r\n"+ 
							"            doc.write(dynamicHTML);\n"+
							"            doc.close();\n"+
							"\n";
					
					// Runs in the user's browser: the script writes a page holding a hidden form
					// into a blank window, and that page submits the escaped XML as field txtxml
					// to urlStr.
					executor.execute(codetoExec);
				}
			}
		};		
		
		addQuery = new Action() {
			public void run() {
				// The counter is bumped even when no one is logged in.
				index++;
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						// The second argument is a secondary id; calling again with the same one
						// brings back the same view instance rather than opening another.
						window.getActivePage().showView("TTICockpit.view.query", "query", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		addStatus = new Action() {
			public void run() {
				index++;
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						// Keeps the status part so it can be raised after the system view is
						// opened, which would otherwise take focus.
						IViewPart part = window.getActivePage().showView("TTICockpit.view.status", "query", IWorkbenchPage.VIEW_ACTIVATE);
						window.getActivePage().showView(SystemManagerView.ID, "system", IWorkbenchPage.VIEW_ACTIVATE);
						// Without this the system manager view, shown last, would stay on top.
						window.getActivePage().bringToTop(part);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		viewPFX = new Action() {
			public void run() {
				index++;
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						window.getActivePage().showView(PFXManagerView.ID, "pfx", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		detailNFe = new Action() {
			public void run() {
				// Uses the workbench's active window rather than the window passed to makeActions,
				// shadowing that parameter inside run.
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				EstadoNFe xml = ClientSession.getInstance().getXmlSel();
				// The dialog gets the session's current selection, which may be null if nothing
				// was chosen.
				XMLDetailDialog d1 = new XMLDetailDialog(window.getShell(), xml);
				// Blocking open makes run return only after the dialog is closed.
				d1.setBlockOnOpen(true);
				d1.open();
			}
		};
		
		reprintNFe = new Action() {
			public void run() {
				GerenciadorInterface manager = null;
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						manager = ClientSession.getInstance().getManagerproxy();
						 // Acts on the whole multi-selection kept in the session, not just the
						 // single record from getXmlSel.
						 Vector<EstadoNFe> list = ClientSession.getInstance().getXmlselecteds();
					     for (EstadoNFe estado : list)
					     {
					    	 // One remote call per record, each with the session's environment and
					    	 // the user id; an exception stops the loop, so records already sent
					    	 // stay reprinted while the rest are skipped.
					    	 manager.reImprimirNota(estado.getId(), ClientSession.getInstance().getAmbiente(),ClientSession.getInstance().getUser().getId());
					     }
					     // The success message appears only after every record went through; both
					     // dialogs pass a null parent shell.
					     MessageDialog.openInformation(null, "Reimpressão de NF-e", "Operação executada com sucesso");
					}
					catch(Exception e) {
						e.printStackTrace();
						MessageDialog.openError(null, "Reimpressão de NF-e", "Falha na execução");
						}
				}
			}
		};
		
		viewXML = new Action() {
			public void run() {
				// Expects a selected record; with none, selected.getId() throws a
				// NullPointerException before any dialog opens.
				EstadoNFe selected = ClientSession.getInstance().getXmlSel();
				// The type string tells ShowFileDialog which file to show for the record id;
				// viewPDF passes "pdf" instead.
				ShowFileDialog dd = new ShowFileDialog(null, selected.getId(), "xml");
				dd.setBlockOnOpen(true);
				dd.open();
			}
		};
		
		viewPDF = new Action() {
			public void run() {
				
				EstadoNFe selected = ClientSession.getInstance().getXmlSel();
				ShowFileDialog dd = new ShowFileDialog(null, selected.getId(), "pdf");
				dd.setBlockOnOpen(true);
				dd.open();
			}
		};
		
		processNFe = new Action() {
			public void run() {
				super.run();
			}
		};
		
		sendXML = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					File dir = new File("E:\\cte");
					File[] list = dir.listFiles();
					File file = list[0];
					
					try {
						String[] args = new String[4];
						args[0] = "-xml";
						args[1] = file.getAbsolutePath();
						args[2] = "-cnpj";
						args[3] = "11111111000111";
						ReadFile.readFile(file.getAbsolutePath());
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					
					int i = 0;
				}
			}
		};
		
		addBrowser = new Action() {
			public void run() {
				index++;
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						// Opens a view id from another plug-in; if it cannot be created,
						// PartInitException leads to the error dialog below.
						window.getActivePage().showView("br.com.ixdeno.ttiocrviewerweb.TTIOCRView", "canhoto", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
						MessageDialog.openError(null, "TTINF-e cockpit", "O modulo de canhoto não esta instalado nesta verão entre em contato com a TTI");
					}
				}
			}
		};

		addCancel = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						
						// Every open CancelInutView is restarted before being shown again, so
						// reopening the command resets the view instead of keeping its previous
						// state.
						IViewPart[] parts = window.getActivePage().getViews();
						for(IViewPart v : parts) {
							if(v instanceof CancelInutView) {
								CancelInutView cce = (CancelInutView)v;
								cce.restart();
							}
						}
						
						window.getActivePage().showView("TTICockpit.view.cancelinut", "query", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		viewSys = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						
						// Same restart-then-show pattern, for SystemManagerView.
						IViewPart[] parts = window.getActivePage().getViews();
						for(IViewPart v : parts) {
							if(v instanceof SystemManagerView) {
								SystemManagerView cce = (SystemManagerView)v;
								cce.restart();
							}
						}
						
						window.getActivePage().showView(SystemManagerView.ID, "system", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		addEmail = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						
						IViewPart[] parts = window.getActivePage().getViews();
						for(IViewPart v : parts) {
							if(v instanceof EmailManagerView) {
								EmailManagerView cce = (EmailManagerView)v;
								cce.restart();
							}
						}
						
						// Uses CCEView.ID as the secondary id for the email view.
						window.getActivePage().showView(EmailManagerView.ID, CCEView.ID, IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};

		addCCe = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						
						// Clears the session selection before restarting the views, so the
						// correction-letter views start without a preselected record.
						ClientSession.getInstance().setXmlSel(null);
						IViewPart[] parts = window.getActivePage().getViews();
						for(IViewPart v : parts) {
							if(v instanceof CCEView) {
								CCEView cce = (CCEView)v;
								cce.restart();
							}
						}
						
						window.getActivePage().showView(CCEView.ID, CCEView.ID, IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		extrator = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						
						// Same restart-then-show pattern, for ExtractorView.
						IViewPart[] parts = window.getActivePage().getViews();
						for(IViewPart v : parts) {
							if(v instanceof ExtractorView) {
								ExtractorView cce = (ExtractorView)v;
								cce.restart();
							}
						}
						
						window.getActivePage().showView(ExtractorView.ID, ExtractorView.ID, IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		advanced = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						
						// Same restart-then-show pattern, for AdvancedSearchView.
						IViewPart[] parts = window.getActivePage().getViews();
						for(IViewPart v : parts) {
							if(v instanceof AdvancedSearchView) {
								AdvancedSearchView cce = (AdvancedSearchView)v;
								cce.restart();
							}
						}
						
						window.getActivePage().showView(AdvancedSearchView.ID, AdvancedSearchView.ID, IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};

		
		addCont = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						window.getActivePage().showView("TTICockpit.view.contigence", "query", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};

		addUsers = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						// Opens the users view by its literal id with secondary id "users".
						window.getActivePage().showView("TTICockpit.view.users", "users", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		addPrinter = new Action() {
			public void run() {
				index++;
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						// Shown with its own secondary id, "printermanager", so it does not share
						// an instance with other views.
						window.getActivePage().showView(PrinterManagerView.ID, "printermanager", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		excel = new Action() {
			// Has no login check; the session's user and manager proxy are read directly, and any
			// failure, including a missing user, is only printed.
			public void run() {
				try {
					
					IViewPart[] parts = window.getActivePage().getViews();
					// One report request is made for each open QueryView, so with two query views
					// open two downloads may start.
					for(IViewPart v : parts) {
						if(v instanceof QueryView) {
							QueryView qq = (QueryView)v;
							 Vector<EstadoNFe> estadonfes = qq.estadoNFeInTable();
							 ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
							 
							 Hashtable<String, Object> params = new Hashtable<String, Object>();
								// A view that returns null rows is sent as an empty Vector, so the
								// remote side always receives a list under "excelreport".
								params.put("excelreport", estadonfes == null?new Vector<EstadoNFe>(): estadonfes);
								
								// genericRemoteCall is a key-based request: the input map carries
								// "excelreport" and the reply is expected to carry a File under
								// "downloadexcel".
								Hashtable<String, Object> result = manager.genericRemoteCall(params, ClientSession.getInstance().getAmbiente(), ClientSession.getInstance().getUser().getId());
							 System.out.println("result: " +  result);
							 File file = null;
							 // No "downloadexcel" entry means no download is offered and nothing
							 // is shown to the user.
							 if(result.containsKey("downloadexcel"))
							 {
								 file = (File)result.get("downloadexcel");
								 final String url = RWT.getServiceManager().getServiceHandlerUrl("download");
								 // The download service handler gets the server-side absolute path
								 // as id, plus type=downloadexcel and file=xls; the path is
								 // appended as is.
								 String downurl = url + "&id="+file.getAbsolutePath()+"&type=downloadexcel&file=xls";
								 System.out.println(downurl );
								 UrlLauncher launcher = RWT.getClient().getService(UrlLauncher.class);
								 launcher.openURL(downurl);
							 }
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		myroot = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						// myroot and myroot_gera open distinct view ids but share the secondary id
						// "query".
						window.getActivePage().showView("TTICockpit.view.myroot", "query", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		myroot_gera = new Action() {
			public void run() {
				if(ClientSession.getInstance().getLogin() != null ) {
					try {
						window.getActivePage().showView("TTICockpit.view.myroot_gera", "query", IWorkbenchPage.VIEW_ACTIVATE);
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}
		};


		

		// From here each action receives its label, id and icon; every icon is loaded through
		// LoadImages and wrapped in an ImageDescriptor.
		Image im6 = LoadImages.loadImage("CONUSULTA2.gif");
		ImageDescriptor desc1 = ImageDescriptor.createFromImage(im6);

		addQuery.setText("Consulta de NF-e");
		addQuery.setId("org.eclipse.rap.query");
		addQuery.setImageDescriptor(desc1);
		
		
		
		Image im8 = LoadImages.loadImage("MODO_OPERACAO.gif");
		ImageDescriptor desc = ImageDescriptor.createFromImage(im8);

		// The status action is labelled for the operating mode, while its run opens both the
		// status and system views.
		addStatus.setText("Modo de Operacao");
		addStatus.setId("org.eclipse.rap.status");
		addStatus.setImageDescriptor(desc);
		
		
		Image im5123 = LoadImages.loadImage("scanner.png");
		ImageDescriptor desc210 = ImageDescriptor.createFromImage(im5123);
		
		addBrowser.setText("Gerenciamento de Canhoto");
		addBrowser.setId("org.eclipse.rap.pdf.234");
		addBrowser.setImageDescriptor(desc210);

		Image im5 = LoadImages.loadImage("CANCELAR_INUTILIZACAO.gif");
		ImageDescriptor desc2 = ImageDescriptor.createFromImage(im5);

		addCancel.setText("Cancelamento e Inutilização");
		addCancel.setId("org.eclipse.rap.pdf");
		addCancel.setImageDescriptor(desc2);
		
		
		Image im512 = LoadImages.loadImage("CARTA_CORRECAO.gif");
		ImageDescriptor desc232 = ImageDescriptor.createFromImage(im512);
		
		addCCe.setText("Carta de Correção");
		addCCe.setId("org.eclipse.rap.carta");
		addCCe.setImageDescriptor(desc232);
		
		
		Image im4 = LoadImages.loadImage("CONTINGENCIA.gif");
		ImageDescriptor desc4 = ImageDescriptor.createFromImage(im4);

		addCont.setText("Contingencia");
		addCont.setId("org.eclipse.rap.pdf");
		addCont.setImageDescriptor(desc4);
		
		
		Image im2 = LoadImages.loadImage("USUARIOS.gif");
		ImageDescriptor desc5 = ImageDescriptor.createFromImage(im2);

		addUsers.setText("Usuarios");
		addUsers.setId("org.eclipse.rap.pdf");
		addUsers.setImageDescriptor(desc5);
		
		
		sendXML.setText("Enviar XML");
		sendXML.setId("org.eclipse.rap.xml");
		
		
		Image im33 = LoadImages.loadImage("EMAIL.gif");
		ImageDescriptor desc333 = ImageDescriptor.createFromImage(im33);
		// Although labelled for resending e-mail, this action runs the detail dialog defined
		// above.
		detailNFe.setText("Reenviar E-mail");
		detailNFe.setId("detail");
		detailNFe.setImageDescriptor(desc333);
		
		Image im333 = LoadImages.loadImage("IMPRESSORAS.gif");
		ImageDescriptor desc3333 = ImageDescriptor.createFromImage(im333);
		reprintNFe.setText("Reimprimir NF-e");
		reprintNFe.setId("reprint");
		reprintNFe.setImageDescriptor(desc3333);
		
		Image im12 = LoadImages.loadImage("icon_xml.gif");
		ImageDescriptor desc12 = ImageDescriptor.createFromImage(im12);
		viewXML.setText("Visualizar XML");
		viewXML.setId("viewxml");
		viewXML.setImageDescriptor(desc12);
		
        Image im123 = LoadImages.loadImage("PDF_FILE.GIF");
        ImageDescriptor desc123 = ImageDescriptor.createFromImage(im123);
		viewPDF.setText("Visualizar DANFE");
		viewPDF.setId("viewpdf");
		viewPDF.setImageDescriptor(desc123);
		
		
		// Reuses the contingency icon file, loaded a second time into a separate image.
		Image im1234 = LoadImages.loadImage("CONTINGENCIA.gif");
		ImageDescriptor desc1234 = ImageDescriptor.createFromImage(im1234);
		processNFe.setText("Reprocessar NF-e");
		processNFe.setId("repreocess");
		processNFe.setImageDescriptor(desc1234);
		
		
		Image im12344 = LoadImages.loadImage("EMAIL.gif");
		ImageDescriptor desc12344 = ImageDescriptor.createFromImage(im12344);
		addEmail.setText("Gerenciamento de Email");
		addEmail.setId("email");
		addEmail.setImageDescriptor(desc12344);
		
		
		Image im123444 = LoadImages.loadImage("IMPRESSORAS.gif");
		ImageDescriptor newImage1 = ImageDescriptor.createFromImage(im123444);
		addPrinter.setText("Gerenciamento de impressoras");
		addPrinter.setId("printermanager");
		addPrinter.setImageDescriptor(newImage1);
		
		
		Image im1234555 = LoadImages.loadImage("CERTIFICACAO.gif");
		// This descriptor is reused by myroot and myroot_gera below, so it must be created before
		// those lines run.
		ImageDescriptor newImage2 = ImageDescriptor.createFromImage(im1234555);
		viewPFX.setText("Gerenciamento Certificados");
		viewPFX.setId("managerrmanager");
		viewPFX.setImageDescriptor(newImage2);
		
		Image im12345 = LoadImages.loadImage("SYSTEM.png");
		ImageDescriptor newImage245 = ImageDescriptor.createFromImage(im12345);
		viewSys.setText("Serviços TTINFe");
		viewSys.setId("system");
		viewSys.setImageDescriptor(newImage245);
		
		Image im123456 = LoadImages.loadImage("upload2.png");
		ImageDescriptor newImageabc = ImageDescriptor.createFromImage(im123456);
		extrator.setText("Extrator XML");
		extrator.setId("extrator");
		extrator.setImageDescriptor(newImageabc);
		
		Image im12345677 = LoadImages.loadImage("advsearch.png");
		ImageDescriptor newImageadv = ImageDescriptor.createFromImage(im12345677);
		advanced.setText("Busca Avançada de NF-e");
		advanced.setId("advanced");
		advanced.setImageDescriptor(newImageadv);
		
		ImageDescriptor.createFromImage(LoadImages.loadImage("advsearch.png"));
		// viewdisp and viewval get no image descriptor, so their menu entries show text only.
		viewdisp.setText("Disponibilidade dos Serviços");
		viewdisp.setId("disponibilidade");
		
		viewval.setText("Validador NF-e");
		viewval.setId("validador");
		
		
		Image im12345678 = LoadImages.loadImage("excel.png");
		ImageDescriptor exceldescr = ImageDescriptor.createFromImage(im12345678);
		excel.setText("Gerar Planilha da Consulta");
		excel.setId("excelreport");
		excel.setImageDescriptor(exceldescr);
		
		myroot.setText("Valida JKS");
		myroot.setId("org.eclipse.rap.query");
		myroot.setImageDescriptor(newImage2);
		
		myroot_gera.setText("Gera JKS");
		myroot_gera.setId("org.eclipse.rap.query");
		myroot_gera.setImageDescriptor(newImage2);
		


		// register hands each action to the advisor, which tracks it for key bindings and disposes
		// it when the window closes.
		register(addStatus);
		
		register(addQuery);
		register(addBrowser);
		register(addCancel);
		register(addCCe);
		register(addCont);
		register(addUsers);
		register(sendXML);
		register(detailNFe);
		register(reprintNFe);
		register(viewXML);
		register(viewPDF);
		register(processNFe);
		register(addEmail);
		register(addPrinter);
		register(viewSys);
		register(viewPFX);
		register(viewdisp);
		register(viewval);
		register(excel);
		register(myroot);
		register(myroot_gera);

		

		// Other code can look up and run these actions by key through the session map; only the
		// twelve keyed here are available that way.
		ClientSession.getInstance().getActions().put("query", addQuery);
		ClientSession.getInstance().getActions().put("status", addStatus);
		ClientSession.getInstance().getActions().put("cancel", addCancel);
		ClientSession.getInstance().getActions().put("cce", addCCe);
		ClientSession.getInstance().getActions().put("cont", addCont);
		ClientSession.getInstance().getActions().put("users", addUsers);
		ClientSession.getInstance().getActions().put("exit", exitAction);
		ClientSession.getInstance().getActions().put("emails", addEmail);
		ClientSession.getInstance().getActions().put("system", viewSys);
		ClientSession.getInstance().getActions().put("printers", addPrinter);
		ClientSession.getInstance().getActions().put("pfx", viewPFX);
		ClientSession.getInstance().getActions().put("excel", excel);

	}

	protected void fillMenuBar(IMenuManager menuBar) {
		// The '&' marks the mnemonic letter in the menu label.
		MenuManager fileMenu = new MenuManager("&Inicio", "file");
		menuBar.add(fileMenu);
		
		fileMenu.add(addQuery);
		    
		MenuManager opMenu = new MenuManager("&Operações", "file");
		menuBar.add(opMenu);
		
		// Every action in this menu reads the session selection, so the selection must be set by a
		// view before these entries are useful.
		opMenu.add(reprintNFe);
		opMenu.add(processNFe);
		opMenu.add(detailNFe);
		opMenu.add(viewXML);
		opMenu.add(viewPDF);
		opMenu.add(excel);

		// Created without an id, unlike the other three menus.
		MenuManager cert = new MenuManager("Certificados");
		menuBar.add(cert);
		
		cert.add(myroot);		
		
		MenuManager other = new MenuManager("Links Úteis", "file");
		menuBar.add(other);
		
		other.add(viewdisp);
		other.add(viewval);	
		
		// Keeps the start menu in the session so code outside this advisor can reach it after the
		// menu bar is built.
		ClientSession.getInstance().setFileinicio(fileMenu);

	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		// A single tool bar named "main" is contributed to the cool bar.
		createToolBar(coolBar, "main");
	}

	private void createToolBar(ICoolBarManager coolBar, String name) {
		// SWT.RIGHT places each item's text to the right of its icon; SWT.FLAT drops the button
		// borders.
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		coolBar.add(new ToolBarContributionItem(toolbar, name));
		// Only the query action is placed on the tool bar here.
		toolbar.add(addQuery);
		// The session keeps the tool bar manager so code outside this advisor can reach it.
		ClientSession.getInstance().setToolbar(toolbar);
	}

}
