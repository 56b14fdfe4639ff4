/*
 * Builds the NF-e query screen: a six-column filter group, a count label and a multi-selection
 * note table. SearchEvent is built with this view and reads the filters through the getters at the
 * end. The table receives live updates twice: the UI manager registers it for EstadoNFe changes,
 * and a Launcher bound to it is kept in ClientSession. dispose stops that Launcher. Creation ends
 * with a search driven by the default filters.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.ixdeno.cockpitrap.dialogs.BuscaEmpressas;
import br.com.ixdeno.cockpitrap.events.SearchEvent;
import br.com.ixdeno.cockpitrap.events.ShowDetailsEvent;
import br.com.ixdeno.cockpitrap.events.TableSelectionEvent;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.table.TableContentProvider;
import br.com.ixdeno.cockpitrap.table.TableLabelProvider;
import br.com.ixdeno.cockpitrap.uiupdate.UIUpdateTable;
import br.com.ixdeno.cockpitrap.util.LoadImages;
import br.com.ixdeno.sefaz.listeners.Launcher;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Consulta de NF-e (TTICockpit.view.query). SearchEvent le os filtros e enche a tabela; as
 * notas atualizadas pelo gerenciador chegam pelo RAPListener (UIUpdateTable) e a selecao da
 * tabela vai para a sessao (TableSelectionEvent), onde as acoes do menu Operacoes a leem.
 */
public class QueryView extends ViewPart {

	// Colunas na ordem dos indices de TableLabelProvider.
	private static final String[] COLUNAS = { "Série - Número", "CNPJ Emitente", "CNPJ Destino", "Data Envio",
			"Data Autorização", "Estado", "Valor", "Motivo", "Situação", "Mini DANFE", "Origem", "Email Dest.",
			"Email Transp.", "CC-e", "Modo", "Chave" };
	/**
	 * Widths match COLUNAS index by index; both hold 16 entries, and createColumns walks COLUNAS
	 * while indexing this array, so their lengths must stay equal.
	 */
	private static final int[] LARGURAS = { 90, 120, 120, 130, 130, 120, 80, 250, 110, 70, 120, 70, 80, 50, 90, 320 };

	private Combo cnpj;
	private ComboViewer comboDest;
	private Vector<Object> destinos = new Vector<Object>();
	private Text serie;
	private Text nInicial;
	private Text nFinal;
	private Button rHoje;
	private Button rPeriodo;
	private DateTime dInicio;
	private DateTime dFim;
	private Combo estado;
	private Combo modocomb;
	private Label lbl_quantidade;
	private TableViewer tableviewer;
	private SearchEvent search;
	/**
	 * Set while reCreateListener runs, so a nested call made during registration returns at once.
	 */
	private boolean recreating;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Group filtros = new Group(parent, SWT.NONE);
		filtros.setText("Consulta de NF-e");
		// Each row fills six cells; the empty label after the search button completes the first
		// row.
		filtros.setLayout(new GridLayout(6, false));

		new Label(filtros, SWT.NONE).setText("CNPJ Emitente");
		cnpj = new Combo(filtros, SWT.READ_ONLY);
		cnpj.add("Todos");
		if (ClientSession.getInstance().getCnpjs() != null)
			for (String c : ClientSession.getInstance().getCnpjs())
				cnpj.add(c);
		cnpj.select(0);

		new Label(filtros, SWT.NONE).setText("Destinatário");
		comboDest = new ComboViewer(filtros, SWT.READ_ONLY);
		comboDest.getCombo().setLayoutData(new GridData(250, SWT.DEFAULT));
		comboDest.setContentProvider(ArrayContentProvider.getInstance());
		comboDest.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Empresa)
					return ((Empresa) element).getCnpj() + " - " + ((Empresa) element).getNome();
				return String.valueOf(element);
			}
		});
		carregarDestinos();

		Button buscaDest = new Button(filtros, SWT.PUSH);
		buscaDest.setText("Buscar destinatário");
		buscaDest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarDestinatario();
			}
		});
		// Empty filler cell that completes the first six-cell row.
		new Label(filtros, SWT.NONE);

		new Label(filtros, SWT.NONE).setText("Série");
		serie = new Text(filtros, SWT.BORDER);
		serie.setTextLimit(3);
		new Label(filtros, SWT.NONE).setText("Número Inicial");
		nInicial = new Text(filtros, SWT.BORDER);
		new Label(filtros, SWT.NONE).setText("Número Final");
		nFinal = new Text(filtros, SWT.BORDER);

		rHoje = new Button(filtros, SWT.RADIO);
		rHoje.setText("Hoje");
		// Both radios share the filtros parent, so SWT keeps exactly one selected; today's date is
		// the default range.
		rHoje.setSelection(true);
		rPeriodo = new Button(filtros, SWT.RADIO);
		rPeriodo.setText("Período");
		new Label(filtros, SWT.NONE).setText("De");
		dInicio = new DateTime(filtros, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		new Label(filtros, SWT.NONE).setText("Até");
		dFim = new DateTime(filtros, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);

		new Label(filtros, SWT.NONE).setText("Estado");
		estado = new Combo(filtros, SWT.READ_ONLY);
		// Indices lidos por SearchEvent.convertToString (9 = cartas de correcao).
		estado.setItems(new String[] { "Todos", "Em processamento", "Enviadas", "Autorizadas", "Rejeitadas",
				"Canceladas", "Inutilizadas", "Erro de validação", "Erro de cancelamento/inutilização",
				"Carta de correção", "Mini DANFE", "Uso denegado" });
		estado.select(0);
		new Label(filtros, SWT.NONE).setText("Modo");
		modocomb = new Combo(filtros, SWT.READ_ONLY);
		// Indices lidos por SearchEvent.convertToStringModo.
		modocomb.setItems(new String[] { "Todos", "Normal", "Contingência Papel", "DPEC", "SCAN", "SVC-AN", "SVC-RS" });
		modocomb.select(0);

		// Kept in a field because estadoNFeInTable and the initial search both delegate to this
		// same instance.
		search = new SearchEvent(this);
		Button buscar = new Button(filtros, SWT.PUSH);
		buscar.setText("Buscar");
		buscar.addSelectionListener(search);
		Button detalhes = new Button(filtros, SWT.PUSH);
		detalhes.setText("Detalhes");
		detalhes.addSelectionListener(new ShowDetailsEvent());

		lbl_quantidade = new Label(parent, SWT.NONE);
		lbl_quantidade.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		tableviewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tableviewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createColumns(tableviewer);
		tableviewer.setContentProvider(new TableContentProvider());
		// The view itself is the input handed to TableContentProvider.
		tableviewer.setInput(this);

		final TableSelectionEvent selectionEvent = new TableSelectionEvent();
		tableviewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Forwards each selection change together with this view.
				selectionEvent.selectionChanged(QueryView.this, event.getSelection());
			}
		});
		// Publishes the table selection to the workbench site.
		getSite().setSelectionProvider(tableviewer);

		// Notas atualizadas pelo gerenciador entram no topo da tabela.
		ClientSession.getInstance().getUIManager().registerControl(EstadoNFe.class.getCanonicalName(),
				UIUpdateTable.class.getName(), parent.getDisplay(), tableviewer);
		// Must follow the tableviewer assignment, since reCreateListener returns early while it is
		// null.
		reCreateListener();

		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("CONUSULTA2.gif")));

		// Consulta inicial das notas de hoje; sem resultado nao mostra aviso (ClientSession.firsttime).
		try {
			// A null event starts the search directly; failures are only printed, so the view
			// still opens.
			search.widgetSelected(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cria as colunas da tabela de notas com o TableLabelProvider (tambem usado pela busca avancada).
	 */
	static void createColumns(TableViewer viewer) {
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Each column takes its title and width from the same index of the two arrays.
		for (int i = 0; i < COLUNAS.length; i++) {
			TableColumn tc = new TableColumn(table, SWT.LEFT);
			tc.setText(COLUNAS[i]);
			tc.setWidth(LARGURAS[i]);
		}
		viewer.setLabelProvider(new TableLabelProvider());
	}

	private void carregarDestinos() {
		destinos.clear();
		destinos.add("Todos");
		try {
			ClientSession s = ClientSession.getInstance();
			// The most-used companies are fetched for the session's environment and login.
			java.util.List<Empresa> lfu = s.getManagerproxy().empresasLFU(s.getAmbiente(), s.getLogin());
			if (lfu != null)
				destinos.addAll(lfu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		comboDest.setInput(destinos);
		comboDest.setSelection(new StructuredSelection(destinos.get(0)));
	}

	/**
	 * Abre a busca de empresas; as escolhidas entram no combo e na lista das mais usadas.
	 */
	private void buscarDestinatario() {
		// Starts with an empty preselection and restricts the search to destination companies.
		BuscaEmpressas dialog = new BuscaEmpressas(getSite().getShell(), new ArrayList<Empresa>(), Empresa.TIPO_EMPRESA.DEST);
		dialog.open();
		Vector<Empresa> escolhidas = dialog.getEmpresas();
		if (escolhidas == null || escolhidas.isEmpty())
			return;
		ClientSession s = ClientSession.getInstance();
		for (Empresa emp : escolhidas) {
			// Duplicates are skipped through Empresa's equals, but every chosen company is still
			// registered as used; one failed registration does not stop the rest.
			if (!destinos.contains(emp))
				destinos.add(emp);
			try {
				s.getManagerproxy().registerEmpresaLFU(s.getAmbiente(), s.getLogin(), emp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The Vector was changed in place, so the viewer needs a refresh before the first chosen
		// company can be selected.
		comboDest.refresh();
		comboDest.setSelection(new StructuredSelection(escolhidas.get(0)));
	}

	/**
	 * Registra de novo o listener RMI desta sessao no gerenciador (depois de uma reconexao).
	 */
	public void reCreateListener() {
		// O registro passa pelo ManagerProxy, que numa falha de conexao chama este metodo de novo.
		if (recreating || tableviewer == null)
			return;
		// The finally block clears the flag even when register throws, so a later reconnection can
		// try again.
		recreating = true;
		try {
			// The previous launcher is stopped first, so the session holds only one at a time.
			stopListener();
			Launcher launcher = new Launcher();
			launcher.register(tableviewer.getTable());
			ClientSession.getInstance().setListenerLaucher(launcher);
		} finally {
			recreating = false;
		}
	}

	/**
	 * A failing stopPush is only printed; the session's launcher reference is cleared either way.
	 */
	private void stopListener() {
		Launcher old = ClientSession.getInstance().getListenerLaucher();
		if (old != null) {
			try {
				old.stopPush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ClientSession.getInstance().setListenerLaucher(null);
		}
	}

	public Vector<EstadoNFe> estadoNFeInTable() {
		return search.estadoNFeInTable();
	}

	@Override
	public void dispose() {
		// The RMI listener is stopped before the widgets are disposed.
		stopListener();
		super.dispose();
	}

	@Override
	public void setFocus() {
		tableviewer.getControl().setFocus();
	}

	/**
	 * Filter widgets are exposed so that SearchEvent, which holds this view, can read the current
	 * values.
	 */
	public Combo getCnpj() {
		return cnpj;
	}

	public ComboViewer getComboDest() {
		return comboDest;
	}

	public Text getnInicial() {
		return nInicial;
	}

	public Text getnFinal() {
		return nFinal;
	}

	public Text getSerie() {
		return serie;
	}

	public DateTime getdInicio() {
		return dInicio;
	}

	public DateTime getdFim() {
		return dFim;
	}

	public Button getrHoje() {
		return rHoje;
	}

	public Button getrPeriodo() {
		return rPeriodo;
	}

	public TableViewer getTableviewer() {
		return tableviewer;
	}

	public Combo getEstado() {
		return estado;
	}

	public Combo getModocomb() {
		return modocomb;
	}

	public Label getLbl_quantidade() {
		return lbl_quantidade;
	}
}
