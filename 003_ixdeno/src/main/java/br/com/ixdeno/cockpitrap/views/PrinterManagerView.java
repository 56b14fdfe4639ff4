/*
 * Shows which printer each code is bound to, lists the allowed printers, and binds a code to a
 * printer chosen from a read-only combo. carregar fills all three widgets from the session's
 * manager proxy. definir sends the new binding and then calls carregar again, so the table shows
 * it. Selecting a table row copies its code and printer into the form below. The combo lookup on
 * selection only works because carregar fills the combo before it adds the table rows.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Gerenciamento de impressoras: mostra a impressora definida para cada codigo (CNPJ/serie) e as
 * impressoras permitidas, e associa um codigo a uma das impressoras encontradas no servidor.
 */
public class PrinterManagerView extends ViewPart {

	/**
	 * Canonical class name, used as the view's identifier.
	 */
	public static final String ID = PrinterManagerView.class.getCanonicalName();

	private Table definidas;
	private List permitidas;
	private Text codigo;
	private Combo impressora;

	@Override
	public void createPartControl(Composite parent) {
		// Two columns: the defined table stretches both ways, while the allowed list keeps a fixed
		// width, and the form group below spans both columns.
		parent.setLayout(new GridLayout(2, false));

		Group groupDef = new Group(parent, SWT.NONE);
		groupDef.setText("Impressoras definidas");
		groupDef.setLayout(new GridLayout(1, false));
		groupDef.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		definidas = new Table(groupDef, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		definidas.setHeaderVisible(true);
		definidas.setLinesVisible(true);
		definidas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new TableColumn(definidas, SWT.LEFT).setText("Código");
		new TableColumn(definidas, SWT.LEFT).setText("Impressora");
		definidas.getColumn(0).setWidth(200);
		definidas.getColumn(1).setWidth(300);
		definidas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table is SINGLE selection, so the selected index names the one row whose
				// code and printer fill the form.
				TableItem item = definidas.getItem(definidas.getSelectionIndex());
				codigo.setText(item.getText(0));
				// If the row's printer is not among the printers found, indexOf gives -1 and SWT
				// ignores the out-of-range select, so the combo keeps its previous choice.
				impressora.select(impressora.indexOf(item.getText(1)));
			}
		});

		Group groupPerm = new Group(parent, SWT.NONE);
		groupPerm.setText("Impressoras permitidas");
		groupPerm.setLayout(new GridLayout(1, false));
		groupPerm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		permitidas = new List(groupPerm, SWT.BORDER | SWT.V_SCROLL);
		permitidas.setLayoutData(new GridData(250, 200));

		Group groupSet = new Group(parent, SWT.NONE);
		groupSet.setText("Definir impressora");
		// Five cells put the label, text, label, combo and button on one row.
		groupSet.setLayout(new GridLayout(5, false));
		groupSet.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		new Label(groupSet, SWT.NONE).setText("Código");
		codigo = new Text(groupSet, SWT.BORDER);
		codigo.setLayoutData(new GridData(200, SWT.DEFAULT));
		new Label(groupSet, SWT.NONE).setText("Impressora");
		impressora = new Combo(groupSet, SWT.READ_ONLY);
		impressora.setLayoutData(new GridData(250, SWT.DEFAULT));
		Button definir = new Button(groupSet, SWT.PUSH);
		definir.setText("Definir");
		definir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				definir();
			}
		});

		// Runs after every widget exists, because carregar clears and fills all of them.
		carregar();
		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("IMPRESSORAS.gif")));
	}

	private void carregar() {
		// Clearing first keeps the reload after definir from duplicating rows and items.
		definidas.removeAll();
		permitidas.removeAll();
		impressora.removeAll();
		try {
			ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
			Vector<String> printers = manager.findPrinters();
			if (printers != null)
				for (String p : printers)
					impressora.add(p);
			Hashtable<String, String> def = manager.obterImpressorasDefault();
			if (def != null)
				for (Map.Entry<String, String> e : new TreeMap<String, String>(def).entrySet())
					new TableItem(definidas, SWT.NONE).setText(new String[] { e.getKey(), e.getValue() });
			Hashtable<String, String> perm = manager.obterImpressorasPermitidas();
			if (perm != null)
				for (Map.Entry<String, String> e : new TreeMap<String, String>(perm).entrySet())
					permitidas.add(e.getKey() + ": " + e.getValue());
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getSite().getShell(), "Impressoras", "Problemas ao ler as impressoras: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Associa o codigo a impressora no servidor e grava a associacao.
	 */
	private void definir() {
		// The code is trimmed, so blanks alone count as empty; the read-only combo gives empty
		// text while nothing is chosen.
		String cod = codigo.getText().trim();
		String printer = impressora.getText();
		if (cod.isEmpty() || printer.isEmpty()) {
			MessageDialog.openInformation(getSite().getShell(), "Impressoras", "Informe o código e a impressora");
			return;
		}
		try {
			ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
			// setPrinter runs before persistPrintKey; if it throws, nothing is persisted and the
			// error dialog is shown.
			manager.setPrinter(cod, printer);
			manager.persistPrintKey(cod, printer);
			MessageDialog.openInformation(getSite().getShell(), "Impressoras", "Impressora definida com sucesso");
			// Reload so the table shows the new binding; the combo is refilled and loses its
			// selection, while the code text stays.
			carregar();
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getSite().getShell(), "Impressoras", "Problemas ao definir a impressora: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void setFocus() {
		codigo.setFocus();
	}
}
