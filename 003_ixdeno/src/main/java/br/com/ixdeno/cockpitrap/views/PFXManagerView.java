/*
 * Lists the manager's PFX files with their properties and saves a password for the selected one.
 * carregar fills the table at creation and again after each saved password. salvarSenha checks the
 * typed password against the selected file with checarSenha, and only on a match sends it through
 * ajustarSenhas.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;

import java.util.Hashtable;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Gerenciamento de certificados: lista os arquivos PFX do gerenciador com suas propriedades e
 * grava a senha de um deles (ajustarSenhas) se conferir com o arquivo (checarSenha).
 */
public class PFXManagerView extends ViewPart {

	public static final String ID = PFXManagerView.class.getCanonicalName();

	private Table table;
	private Text senha;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Group group = new Group(parent, SWT.NONE);
		group.setText("Certificados");
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// SWT.SINGLE allows one selected row, so salvarSenha works on one file at a time.
		table = new Table(group, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		new TableColumn(table, SWT.LEFT).setText("Arquivo");
		new TableColumn(table, SWT.LEFT).setText("Propriedades");
		table.getColumn(0).setWidth(350);
		table.getColumn(1).setWidth(500);

		new Label(group, SWT.NONE).setText("Senha");
		senha = new Text(group, SWT.BORDER | SWT.PASSWORD);
		senha.setLayoutData(new GridData(200, SWT.DEFAULT));
		Button salvar = new Button(group, SWT.PUSH);
		salvar.setText("Salvar senha");
		salvar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				salvarSenha();
			}
		});

		carregar();
		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("CERTIFICACAO.gif")));
	}

	private void carregar() {
		// Cleared first so a reload replaces rows rather than adding to them.
		table.removeAll();
		try {
			Hashtable<String, Hashtable<String, Object>> pfxs = ClientSession.getInstance().getManagerproxy().readAllPFXPRoperties();
			// A null answer leaves the table empty with no message.
			if (pfxs == null)
				return;
			// Copying into a TreeMap sorts the rows by file name, so b.pfx and a.pfx show as a.pfx
			// then b.pfx.
			for (String arquivo : new TreeMap<String, Hashtable<String, Object>>(pfxs).keySet()) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(0, arquivo);
				Hashtable<String, Object> props = pfxs.get(arquivo);
				// Properties print as a sorted map, for example {alias=x, tipo=y}, or blank when
				// the entry is null.
				item.setText(1, props == null ? "" : new TreeMap<String, Object>(props).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getSite().getShell(), "Certificados", "Problemas ao ler os certificados: " + e.getLocalizedMessage());
		}
	}

	private void salvarSenha() {
		int pos = table.getSelectionIndex();
		// An index of -1 means no row is selected.
		if (pos < 0) {
			MessageDialog.openInformation(getSite().getShell(), "Certificados", "Selecione um certificado");
			return;
		}
		String arquivo = table.getItem(pos).getText(0);
		// A one-entry map keyed by the file name, the form ajustarSenhas takes.
		Hashtable<String, String> senhas = new Hashtable<String, String>();
		senhas.put(arquivo, senha.getText());
		try {
			ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
			// confere antes de gravar: ajustarSenhas refaz os senders com a senha gravada
			if (!manager.checarSenha(arquivo, senha.getText())) {
				MessageDialog.openError(getSite().getShell(), "Certificados", "A senha não confere com o certificado " + arquivo);
				return;
			}
			// Reached only when checarSenha accepts the password.
			manager.ajustarSenhas(senhas);
			MessageDialog.openInformation(getSite().getShell(), "Certificados", "Senha salva com sucesso");
			// The field is cleared and the table reloaded only after a successful save; on any
			// failure the typed password stays.
			senha.setText("");
			carregar();
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getSite().getShell(), "Certificados", "Problemas ao salvar a senha: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}
}
