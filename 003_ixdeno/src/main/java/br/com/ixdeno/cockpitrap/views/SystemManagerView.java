/*
 * Lists the manager's log files, shows the selected one's text, and opens a download URL for it.
 * restart fills the arquivos vector and the list widget in the same order, so one selection index
 * addresses both. mostrarLog fetches the content through the session's manager proxy. The Baixar
 * button points the client at the RAP "download" service handler.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Servicos TTINFe: lista os logs do gerenciador, mostra o escolhido e permite baixa-lo pelo
 * servico "download" (tipo logdown).
 */
public class SystemManagerView extends ViewPart {

	public static final String ID = SystemManagerView.class.getCanonicalName();

	private List logs;
	/**
	 * Parallel to the items of logs: index i is the file whose name the list shows at i.
	 */
	private Vector<File> arquivos = new Vector<File>();
	private Text conteudo;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		Group group = new Group(parent, SWT.NONE);
		group.setText("Logs do TTINFe");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));

		logs = new List(group, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		// The list spans both columns, above the Atualizar and Baixar buttons.
		logs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		logs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mostrarLog();
			}
		});

		Button atualizar = new Button(group, SWT.PUSH);
		atualizar.setText("Atualizar");
		atualizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				restart();
			}
		});
		Button baixar = new Button(group, SWT.PUSH);
		baixar.setText("Baixar");
		baixar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int pos = logs.getSelectionIndex();
				// Nothing is selected, so there is nothing to download.
				if (pos < 0)
					return;
				// RAP's handler URL already has a query part, so the parameters are appended with
				// "&"; the absolute path is URL-encoded, so "/var/log/a b.log" travels as
				// "%2Fvar%2Flog%2Fa+b.log".
				String url = RWT.getServiceManager().getServiceHandlerUrl("download") + "&id="
						+ URLEncoder.encode(arquivos.get(pos).getAbsolutePath(), StandardCharsets.UTF_8) + "&type=logdown";
				RWT.getClient().getService(UrlLauncher.class).openURL(url);
			}
		});

		conteudo = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		conteudo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		restart();
		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("SYSTEM.png")));
	}

	private void mostrarLog() {
		int pos = logs.getSelectionIndex();
		if (pos < 0)
			return;
		File file = arquivos.get(pos);
		Hashtable<String, String> props = new Hashtable<String, String>();
		// The absolute path is also sent as the "filepath" property together with the File.
		props.put("filepath", file.getAbsolutePath());
		try {
			String log = ClientSession.getInstance().getManagerproxy().dowloadLog(file, props);
			// A null result clears the text area instead of failing.
			conteudo.setText(log == null ? "" : log);
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getSite().getShell(), "Serviços TTINFe", "Problemas ao ler o log: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Recarrega a lista de logs do gerenciador.
	 */
	public void restart() {
		logs.removeAll();
		// The text is cleared too, because the reload drops the selection it belonged to.
		conteudo.setText("");
		arquivos.clear();
		try {
			Vector<File> lista = ClientSession.getInstance().getManagerproxy().logList(new Hashtable<String, String>());
			if (lista != null)
				arquivos.addAll(lista);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only names are shown; the full path stays in arquivos for display and download.
		for (File f : arquivos)
			logs.add(f.getName());
	}

	@Override
	public void setFocus() {
		logs.setFocus();
	}
}
