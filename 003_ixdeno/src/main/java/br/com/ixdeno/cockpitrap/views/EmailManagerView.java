/*
 * A workbench view that edits, for one CNPJ at a time, a comma-separated list of email addresses,
 * plus a default message and subject, through the session's ManagerProxy. A typed CNPJ is either
 * looked up on the server, which fills the selected-CNPJ field and the list, or accepted locally
 * after a length check. Addresses are added through a dialog and removed by dragging them out of
 * the list. Saving joins the list into one string keyed by the selected CNPJ. The selected-CNPJ
 * field and the list are state shared by all the handlers, and clearComponets resets them after a
 * save.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.lanledor.nfe.persistence.CadastroEmail;
import br.com.ixdeno.cockpitrap.dialogs.AddEmailDialog;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;
import br.com.ixdeno.cockpitrap.util.SystemProperties;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * A visao tem como objetivo manter o cadastro dos emails de
 * determinado CNPJ e a mensagem e o assunto default dos emails.
 */
public class EmailManagerView extends ViewPart {

	/**
	 * The ID of the view.
	 */
	public static String ID = EmailManagerView.class.getCanonicalName();

	/**
	 * Typed CNPJ input, capped at 14 characters; it only feeds the search and add buttons and is
	 * never saved directly.
	 */
	private Text cnpj;
	/**
	 * Read-only CNPJ that the save button uses as the map key; only the search and add handlers
	 * fill it.
	 */
	private Text cnpjsreg;
	/**
	 * Addresses for the selected CNPJ, one item per address; multi-select so several can be
	 * dragged out at once.
	 */
	private List emailslist;

	/**
	 * Message and subject come from the "default" record when the view is built and are saved
	 * under their own fixed keys.
	 */
	private Text message;
	private Text subject;

	/**
	 * Builds the widgets of the view and loads the default message and subject.
	 */
	public void createPartControl(Composite parent) {

		FillLayout pp = new FillLayout(576);
		parent.setLayout(pp);

		Composite grid = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		grid.setLayout(gl);

		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		Label label = new Label(grid, SWT.CENTER);
		label.setText("Cadastro de Emails");
		label.setLayoutData(gd);

		Group groupDados = new Group(grid, SWT.NONE);
		groupDados.setText("Registro de Email");
		GridLayout ggl1 = new GridLayout(2, false);
		groupDados.setLayout(ggl1);
		GridData gd1 = new GridData();
		gd1.verticalAlignment = SWT.TOP;
		groupDados.setLayoutData(gd1);

		new Label(groupDados, SWT.NONE).setText("CNPJ Dest/Transp");
		cnpj = new Text(groupDados, SWT.BORDER);
		GridData gd12 = new GridData();
		gd12.widthHint = 200;
		cnpj.setLayoutData(gd12);
		cnpj.setTextLimit(14);

		new Label(groupDados, SWT.NONE).setText("");

		Group groupop = new Group(groupDados, SWT.NONE);
		GridLayout glgroupop = new GridLayout(3, false);
		groupop.setLayout(glgroupop);

		Button search = new Button(groupop, SWT.BORDER);
		search.setText("Procurar CNPJ");
		search.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
					String cnpjs = cnpj.getText();
					// A null result means the CNPJ has no record, so the selected field and the
					// list are left untouched.
					CadastroEmail cad = manager.getEmails(cnpjs);
					if (cad == null) {
						MessageDialog.openInformation(null, "Cadastro de Emails", "CNPJ não registrado");
						return;
					} else {
						cnpjsreg.setText(cad.getCnpj());
						// A blank or whitespace-only emails string is skipped, so the list never
						// gets a single empty item from split.
						if (!cad.getEmails().trim().isEmpty()) {
							String[] emails = cad.getEmails().split(",");
							for (String em : emails) {
								emailslist.add(em);
							}
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Button clear = new Button(groupop, SWT.BORDER);
		clear.setText("Limpar");
		clear.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				clearComponets();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Button add = new Button(groupop, SWT.BORDER);
		add.setText("Adicionar CNPJ");
		add.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				String cnpjinput = cnpj.getText();
				// The literal keys "exporta" and "default" are refused, the latter being the
				// record read at the end of this method; otherwise only lengths 14 or 12 pass, so
				// "123" is rejected.
				if ("exporta".equals(cnpjinput) || "default".equals(cnpjinput) || (cnpjinput.length() != 14 && cnpjinput.length() != 12)) {
					MessageDialog.openInformation(null, "Cadastro de Emails", "CNPJ invalido");
				} else {
					cnpjsreg.setText(cnpjinput);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		new Label(groupDados, SWT.NONE).setText("CNPJ Selecionado");
		cnpjsreg = new Text(groupDados, SWT.BORDER | SWT.READ_ONLY);
		cnpjsreg.setFont(SystemProperties.FONT_BOLD);
		GridData gd11 = new GridData();
		gd11.widthHint = 200;
		gd11.heightHint = 90;
		cnpjsreg.setLayoutData(gd12);

		new Label(groupDados, SWT.NONE).setText("");

		Group groupop1 = new Group(groupDados, SWT.NONE);
		GridLayout glgroupop1 = new GridLayout(3, false);
		groupop1.setLayout(glgroupop1);

		Button addemail = new Button(groupop1, SWT.BORDER);
		addemail.setText("Adicionar Email");
		addemail.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				Shell shell = window.getShell();

				AddEmailDialog d = new AddEmailDialog(shell);
				// Blocking makes open() return only after the dialog closes, so getEmailadded is
				// read once the user has finished.
				d.setBlockOnOpen(true);
				d.open();
				String emailadded = d.getEmailadded();
				// A null or empty result, for example when the dialog is cancelled, adds nothing.
				if (emailadded != null && !emailadded.isEmpty())
					emailslist.add(emailadded);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		new Label(groupDados, SWT.NONE).setText("Emails Cadastrados");
		emailslist = new List(groupDados, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		emailslist.setLayoutData(gd11);

		new Label(groupDados, SWT.NONE).setText("");
		Button save = new Button(groupDados, SWT.BORDER);
		save.setText("Salvar Cadastro");
		save.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				try {
					ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
					Hashtable<String, String> e = new Hashtable<String, String>();
					// joins the emails with commas, without a trailing separator
					String alls = "";
					// Each item is prepended with a comma after it, so the stored order is
					// reversed: items [a, b] give "a," then "b,a,".
					String[] emailss = emailslist.getItems();
					for (String em : emailss) {
						alls = em + "," + alls;
					}
					// The marker turns the trailing comma into ",@", which the replace deletes:
					// "b,a,@" becomes "b,a".
					alls += "@";
					alls = alls.replace(",@", "");
					// An empty list leaves just "@", which holds no ",@", so it is reset here to
					// an empty string.
					if (alls.endsWith("@"))
						alls = "";
					// The map holds one entry, selected CNPJ to joined addresses; this is the same
					// updateEmail call that the message button sends its two fixed keys to.
					e.put(cnpjsreg.getText(), alls);
					manager.updateEmail(e);
					MessageDialog.openInformation(null, "Cadastro de Emails", "Cadastro efetuado com sucesso");
					// Clearing after a successful save empties both CNPJ fields and the list, so
					// the next edit starts from a fresh search or add.
					clearComponets();
				} catch (Exception e) {
					e.printStackTrace();
					MessageDialog.openError(null, "Cadastro de Emails", "Problemas no cadastro do Email");
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});

		new Label(groupDados, SWT.NONE).setText("");
		Label label1 = new Label(groupDados, SWT.NONE);
		label1.setFont(SystemProperties.TINY_FONT_BOLD);
		label1.setText("Observação: Para eliminar emails arrastrar e soltar fora da lista");

		Group groupMsg = new Group(grid, SWT.NONE);
		groupMsg.setText("Registro de Mensagens");
		GridLayout ggl12 = new GridLayout(2, false);
		ggl12.marginTop = 0;
		groupMsg.setLayout(ggl12);
		GridData gg11 = new GridData();
		gg11.verticalAlignment = SWT.TOP;
		groupMsg.setLayoutData(gg11);

		new Label(groupMsg, SWT.NONE).setText("Mensagem Emails");

		message = new Text(groupMsg, SWT.BORDER | SWT.MULTI);

		new Label(groupMsg, SWT.NONE).setText("Assunto Emails");

		subject = new Text(groupMsg, SWT.BORDER | SWT.MULTI);

		GridData gd123 = new GridData();
		gd123.widthHint = 300;
		gd123.heightHint = 100;

		message.setLayoutData(gd123);
		subject.setLayoutData(gd123);

		CadastroEmail defaultcad = null;
		try {
			ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
			// A failed fetch is only printed and leaves defaultcad null, so the view still opens
			// with empty message and subject.
			defaultcad = manager.getEmails("default");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The defaults are applied only when both texts are present; if either is null, both
		// fields stay empty.
		if (defaultcad != null && defaultcad.getMessage() != null && defaultcad.getSubject() != null) {
			message.setText(defaultcad.getMessage());
			subject.setText(defaultcad.getSubject());
		}

		new Label(groupMsg, SWT.NONE).setText("");
		Button updatemessage = new Button(groupMsg, SWT.BORDER);
		updatemessage.setText("Alterar Mensagem e Assunto default");
		updatemessage.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
					Hashtable<String, String> props = new Hashtable<String, String>();
					// Both values go in one map under fixed keys rather than a CNPJ; Text.getText
					// does not return null, so Hashtable accepts them.
					props.put("default_mensagem", message.getText());
					props.put("default_assunto", subject.getText());

					manager.updateEmail(props);
					MessageDialog.openInformation(null, "Cadastro de Emails", "Cadastro efetuado com sucesso");

					// This also clears the CNPJ fields and the list, though the message and
					// subject keep their text.
					clearComponets();
				} catch (Exception e1) {
					e1.printStackTrace();
					MessageDialog.openError(null, "Cadastro de Emails", "Problemas no cadastro do Email");
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// dragging emails out of the list removes them
		int operations = DND.DROP_MOVE | DND.DROP_LINK;
		// Only move and link drags are offered, with the payload typed as text.
		DragSource source = new DragSource(emailslist, operations);
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		source.setTransfer(types);
		source.addDragListener(new DragSourceListener() {

			@Override
			public void dragStart(DragSourceEvent event) {

			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				// Removal happens as soon as a drop target asks for data, which is what deletes an
				// address dropped outside the list.
				int[] selectedindex = emailslist.getSelectionIndices();
				// Indices are removed from highest to lowest because each removal shifts later
				// items down: with [1,3] selected, 3 goes first, whereas removing 1 first would
				// move the old item 3 to index 2.
				for (int i = selectedindex.length - 1; i >= 0; --i) {
					emailslist.remove(selectedindex[i]);
				}
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				// Removes whatever is still selected when the drag ends, using the same reverse
				// order as dragSetData.
				int[] selectedindex = emailslist.getSelectionIndices();
				for (int i = selectedindex.length - 1; i >= 0; --i) {
					emailslist.remove(selectedindex[i]);
				}
			}
		});

		this.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("EMAIL.gif")));
	}

	/**
	 * Resets the typed CNPJ, the selected CNPJ and the address list, but not the message or
	 * subject fields.
	 */
	public void clearComponets() {
		cnpjsreg.setText("");
		cnpj.setText("");
		emailslist.removeAll();
	}

	public void setFocus() {
	}

	public void restart() {

	}

}
