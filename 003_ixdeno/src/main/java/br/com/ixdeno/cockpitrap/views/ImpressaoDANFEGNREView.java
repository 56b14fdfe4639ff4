/*
 * Filters authorized notes by CNPJ, GNRE status, state, series, number range and date. It lists
 * them with their GNRE situation and opens the PDF of the selected row. A single SearchGNREvent,
 * given this view, serves both the Buscar button and the search run when the view opens. The
 * getters expose every filter widget and the table viewer to it, while the Visualizar PDF button
 * reads only the table's current selection.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.dialogs.PDFDialog;
import br.com.ixdeno.cockpitrap.events.SearchGNREvent;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.table.GNRETableContentProvider;
import br.com.ixdeno.cockpitrap.table.GNRETableLabelProvider;
import br.com.ixdeno.cockpitrap.table.NFeGNREpair;

import org.eclipse.jface.viewers.IStructuredSelection;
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
 * Impressao DANFE/GNRE: consulta as notas autorizadas com a situacao da GNRE (SearchGNREvent) e
 * abre o PDF da nota escolhida.
 */
public class ImpressaoDANFEGNREView extends ViewPart {

	private static final String[] UFS = { "AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT",
			"PA", "PB", "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO" };

	private Combo cnpj;
	private Text serie;
	private Text nInicial;
	private Text nFinal;
	private Button rHoje;
	private Button rPeriodo;
	private DateTime dInicio;
	private DateTime dFim;
	private Combo status;
	private Combo listaufs;
	private TableViewer tableviewer;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Group filtros = new Group(parent, SWT.NONE);
		filtros.setText("Impressão DANFE/GNRE");
		filtros.setLayout(new GridLayout(6, false));

		new Label(filtros, SWT.NONE).setText("CNPJ");
		cnpj = new Combo(filtros, SWT.READ_ONLY);
		cnpj.add("Todos");
		if (ClientSession.getInstance().getCnpjs() != null)
			for (String c : ClientSession.getInstance().getCnpjs())
				cnpj.add(c);
		cnpj.select(0);
		new Label(filtros, SWT.NONE).setText("Situação GNRE");
		status = new Combo(filtros, SWT.READ_ONLY);
		// Indices lidos por SearchGNREvent.convertToString.
		status.setItems(new String[] { "Todos", "Sem PDF", "Completo", "Não impresso" });
		status.select(0);
		new Label(filtros, SWT.NONE).setText("UF");
		listaufs = new Combo(filtros, SWT.READ_ONLY);
		listaufs.add("Todos");
		for (String uf : UFS)
			listaufs.add(uf);
		listaufs.select(0);

		new Label(filtros, SWT.NONE).setText("Série");
		serie = new Text(filtros, SWT.BORDER);
		// Series accepts at most three characters.
		serie.setTextLimit(3);
		new Label(filtros, SWT.NONE).setText("Número Inicial");
		nInicial = new Text(filtros, SWT.BORDER);
		new Label(filtros, SWT.NONE).setText("Número Final");
		nFinal = new Text(filtros, SWT.BORDER);

		// SWT radio buttons sharing one parent exclude each other, so selecting one clears the
		// other; Hoje starts selected.
		rHoje = new Button(filtros, SWT.RADIO);
		rHoje.setText("Hoje");
		rHoje.setSelection(true);
		rPeriodo = new Button(filtros, SWT.RADIO);
		rPeriodo.setText("Período");
		new Label(filtros, SWT.NONE).setText("De");
		dInicio = new DateTime(filtros, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		new Label(filtros, SWT.NONE).setText("Até");
		dFim = new DateTime(filtros, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);

		// Kept in a local so the same instance can also be called directly at the end of this
		// method.
		SearchGNREvent search = new SearchGNREvent(this);
		Button buscar = new Button(filtros, SWT.PUSH);
		buscar.setText("Buscar");
		buscar.addSelectionListener(search);
		Button pdf = new Button(filtros, SWT.PUSH);
		pdf.setText("Visualizar PDF");
		pdf.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no selection getFirstElement returns null, which fails the instanceof
				// check, so the click does nothing.
				Object sel = ((IStructuredSelection) tableviewer.getSelection()).getFirstElement();
				if (sel instanceof NFeGNREpair) {
					String id = ((NFeGNREpair) sel).getEstado().getId();
					new PDFDialog(getSite().getShell(), id, "pdf", "pdf").open();
				}
			}
		});

		// Without SWT.MULTI only one row can be selected, which matches the single-element read in
		// the PDF button.
		tableviewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
		Table table = tableviewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// Colunas nos indices de GNRETableLabelProvider (o indice 2 fica vazio).
		String[] colunas = { "Série - Número", "CNPJ", "", "Situação GNRE", "Data Impressão", "Chave" };
		int[] larguras = { 90, 130, 10, 120, 130, 320 };
		// Headers and widths are parallel arrays of six entries; index i of each describes column
		// i.
		for (int i = 0; i < colunas.length; i++) {
			TableColumn tc = new TableColumn(table, SWT.LEFT);
			tc.setText(colunas[i]);
			tc.setWidth(larguras[i]);
		}
		tableviewer.setLabelProvider(new GNRETableLabelProvider());
		tableviewer.setContentProvider(new GNRETableContentProvider());
		tableviewer.setInput(this);

		// Consulta inicial de hoje; sem resultado nao mostra aviso (ClientSession.firsttime2).
		try {
			// Runs after the viewer and its providers are set, so getTableviewer returns a ready
			// viewer. The event is null because the call does not come from a widget, and any
			// exception is only printed so the view still opens.
			search.widgetSelected(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setFocus() {
		cnpj.setFocus();
	}

	public Combo getCnpj() {
		return cnpj;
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

	public Combo getStatus() {
		return status;
	}

	public Combo getListaufs() {
		return listaufs;
	}
}
