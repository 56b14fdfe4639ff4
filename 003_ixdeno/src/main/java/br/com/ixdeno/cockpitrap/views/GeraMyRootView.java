/*
 * Starts building the SEFAZ truststore for the chosen environment and shows its progress. Each
 * click clears the log, stores the session's manager proxy in manager and hands this view and the
 * environment code to a new GenerateSefazWSCerts. addLogMessage and showMessage are the calls this
 * view offers for reporting back.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.GenerateSefazWSCerts;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Gera JKS (TTICockpit.view.myroot_gera): monta o truststore com os certificados dos web services
 * da SEFAZ listados no myroot.xml (GenerateSefazWSCerts) e mostra o andamento.
 */
public class GeraMyRootView extends ViewPart {

	/**
	 * Public and refreshed on every click, so it holds the current session proxy when the
	 * generator starts.
	 */
	public ManagerProxy manager;

	private Combo ambiente;
	private Text log;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(3, false));

		new Label(parent, SWT.NONE).setText("Ambiente");
		ambiente = new Combo(parent, SWT.READ_ONLY);
		// null = os dois ambientes, "1" = producao, "2" = homologacao
		ambiente.setItems(new String[] { "Todos", "Produção", "Homologação" });
		ambiente.select(0);

		Button gerar = new Button(parent, SWT.PUSH);
		gerar.setText("Gerar JKS");
		gerar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				log.setText("");
				manager = ClientSession.getInstance().getManagerproxy();
				int pos = ambiente.getSelectionIndex();
				// The index is the code: 0 gives null, 1 gives "1", 2 gives "2".
				new GenerateSefazWSCerts(GeraMyRootView.this, pos == 0 ? null : String.valueOf(pos));
			}
		});

		log = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		log.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
	}

	public void addLogMessage(String message) {
		// Each message becomes one line of the log.
		log.append(message + "\n");
	}

	public void showMessage(String message, String title) {
		// Only the exact title "Erro" opens an error dialog; any other title, null included, opens
		// an information dialog.
		if ("Erro".equals(title))
			MessageDialog.openError(getSite().getShell(), title, message);
		else
			MessageDialog.openInformation(getSite().getShell(), title, message);
	}

	@Override
	public void setFocus() {
		ambiente.setFocus();
	}
}
