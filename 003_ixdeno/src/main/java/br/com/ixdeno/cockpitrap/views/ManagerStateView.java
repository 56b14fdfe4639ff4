/*
 * Lets the user change a CNPJ's emission mode, lists the current mode of each CNPJ in the combo
 * and shows file notifications. ChangeOpEvent gets this view and reads the combos through getCnpj
 * and getMode. updateList is public so the mode list can be reloaded, and it runs once at
 * creation. The notification table starts with today's entries and is then registered with the
 * session's UI manager under the Notificacao class name.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.ixdeno.cockpitrap.events.ChangeOpEvent;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.table.NotTableContetProvider;
import br.com.ixdeno.cockpitrap.table.NotTableLabelProvider;
import br.com.ixdeno.cockpitrap.uiupdate.UIUpdateNotifications;
import br.com.ixdeno.cockpitrap.util.LoadImages;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.ViewPart;

/**
 * Modo de operacao (TTICockpit.view.status): troca o modo de emissao de um CNPJ (ChangeOpEvent),
 * lista o modo atual de cada CNPJ do usuario e mostra as notificacoes de arquivos do gerenciador.
 */
public class ManagerStateView extends ViewPart {

	private Combo cnpj;
	private Combo mode;
	private org.eclipse.swt.widgets.List estados;
	private TableViewer notificacoes;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		Group groupModo = new Group(parent, SWT.NONE);
		groupModo.setText("Modo de Operação");
		groupModo.setLayout(new GridLayout(2, false));
		groupModo.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		new Label(groupModo, SWT.NONE).setText("CNPJ");
		cnpj = new Combo(groupModo, SWT.READ_ONLY);
		if (ClientSession.getInstance().getCnpjs() != null)
			for (String c : ClientSession.getInstance().getCnpjs())
				cnpj.add(c);
		// With no session CNPJs the combo stays empty, and so does the mode list built from it.
		cnpj.select(0);

		new Label(groupModo, SWT.NONE).setText("Modo");
		mode = new Combo(groupModo, SWT.READ_ONLY);
		// ChangeOpEvent reconhece o modo pelo texto (normal, papel, scan, dpec, svc-an, svc-rs, epec).
		mode.setItems(new String[] { "EPEC", "Normal", "Contingência Papel", "SCAN", "DPEC", "SVC-AN", "SVC-RS" });
		// Index 1 is "Normal", the default mode offered.
		mode.select(1);

		new Label(groupModo, SWT.NONE);
		Button mudar = new Button(groupModo, SWT.PUSH);
		mudar.setText("Mudar modo");
		mudar.addSelectionListener(new ChangeOpEvent(this));

		Group groupEstados = new Group(parent, SWT.NONE);
		groupEstados.setText("Modo atual por CNPJ");
		groupEstados.setLayout(new GridLayout(1, false));
		groupEstados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		estados = new org.eclipse.swt.widgets.List(groupEstados, SWT.BORDER | SWT.V_SCROLL);
		estados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Must run after the combo is filled, because the list is built from the combo's items.
		updateList();

		Group groupNot = new Group(parent, SWT.NONE);
		groupNot.setText("Notificações de arquivos");
		groupNot.setLayout(new GridLayout(1, false));
		groupNot.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		notificacoes = new TableViewer(groupNot, SWT.FULL_SELECTION | SWT.BORDER);
		Table table = notificacoes.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		NotTableLabelProvider labelProvider = new NotTableLabelProvider();
		// The label provider creates the columns on the table before it is attached.
		labelProvider.initColumnProp(table);
		notificacoes.setLabelProvider(labelProvider);
		// A failed fetch yields null, which is passed on to the provider as is.
		notificacoes.setContentProvider(new NotTableContetProvider(notificacoesDeHoje()));
		notificacoes.setInput(this);

		// Novas notificacoes chegam pelo RAPListener.notificarArquivos.
		ClientSession.getInstance().getUIManager().registerControl(Notificacao.class.getCanonicalName(),
				UIUpdateNotifications.class.getName(), parent.getDisplay(), notificacoes);

		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("MODO_OPERACAO.gif")));
	}

	private List<Notificacao> notificacoesDeHoje() {
		Calendar inicio = Calendar.getInstance();
		// Hour, minute and second are zeroed but milliseconds are not, so at 14:35:20.123 the
		// range starts at 00:00:00.123 today and ends now.
		inicio.set(Calendar.HOUR_OF_DAY, 0);
		inicio.set(Calendar.MINUTE, 0);
		inicio.set(Calendar.SECOND, 0);
		try {
			return ClientSession.getInstance().getManagerproxy().obterNotificacoes(inicio.getTime(), new Date());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Recarrega o modo de operacao atual de cada CNPJ do usuario.
	 */
	public void updateList() {
		// Cleared first so repeated calls replace the rows instead of piling them up.
		estados.removeAll();
		// One call per CNPJ; a failure marks only that row "sem conexão" and the loop goes on.
		for (String item : cnpj.getItems()) {
			String modo;
			try {
				// The CNPJ sent is the trimmed part before the first colon, while the row still
				// shows the full item text.
				modo = nomeModo(ClientSession.getInstance().getManagerproxy().estadoOperacao(item.split(":")[0].trim()));
			} catch (Exception e) {
				e.printStackTrace();
				modo = "sem conexão";
			}
			estados.add(item + " - " + modo);
		}
	}

	// Codigos devolvidos por GerenciadorInterface.estadoOperacao.
	private String nomeModo(int estado) {
		// Codes 0, 1, 3, 6, 7 and 8 have their own names; every other code, such as 2, 4 or 5,
		// shows as "SCAN".
		switch (estado) {
		case 0:
			return "CONTINGÊNCIA PAPEL";
		case 1:
			return "NORMAL";
		case 3:
			return "DPEC";
		case 6:
			return "SVC-AN";
		case 7:
			return "SVC-RS";
		case 8:
			return "EPEC";
		default:
			return "SCAN";
		}
	}

	@Override
	public void setFocus() {
		cnpj.setFocus();
	}

	public Combo getCnpj() {
		return cnpj;
	}

	public Combo getMode() {
		return mode;
	}
}
