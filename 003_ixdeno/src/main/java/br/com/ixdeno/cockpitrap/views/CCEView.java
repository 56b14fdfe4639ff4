/*
 * Builds an Eclipse view for filing a correction-letter event on the NF-e currently selected in
 * ClientSession, and for listing the events already recorded for that key. createPartControl reads
 * the selected note once, fills the key, CNPJ and UF widgets from the key's parts, and loads
 * earlier events through the session's manager proxy. The visible send button runs createCCE,
 * which turns the widget values into an EventoInfo/TEvento tree, submits it and then reloads the
 * table. restart re-reads the session selection and resets the form, so it may only run after
 * createPartControl has created the widgets.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.event.xml.classes.TEvento;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.ixdeno.cockpitrap.events.SendEventEvent;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.table.EventTableContentProvider;
import br.com.ixdeno.cockpitrap.table.EventTableLabelProvider;
import br.com.ixdeno.cockpitrap.util.LoadImages;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class CCEView extends ViewPart {

	public CCEView() {
		// Must run here, before createPartControl, because that method iterates tabelaUF to fill
		// the UF combo and would fail on a null table.
		initUF();
	}

	public static String ID = CCEView.class.getCanonicalName();

	private Text keyXml;

	private EstadoNFe xmldata;

	private Text description;

	private Combo cnpj;

	/**
	 * Maps a two-letter state abbreviation to its two-digit code. Hashtable iteration order is not
	 * insertion order, so the combo lists states in hash order, not in the order they were put.
	 */
	private Hashtable<String, String> tabelaUF;

	private Combo ufcombo;

	/**
	 * Index of the UF combo entry to select, shared by createPartControl, setUpUF and restart.
	 * restart reselects it even when no note is selected, so it then keeps its last value.
	 */
	private int selectionIndex;

	private Button eventocce;
	private Button eventooutro;

	private TableViewer tableviewer;

	public void createPartControl(Composite parent) {

		FillLayout pp = new FillLayout(SWT.VERTICAL | SWT.WRAP);
		parent.setLayout(pp);

		Composite grid = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		grid.setLayout(gl);

		GridData gd = new GridData();
		gd.horizontalSpan = 2;

		Label label = new Label(grid, SWT.CENTER);
		label.setText("CC-e Carta de Correção Eletrônica");
		label.setLayoutData(gd);

		// Read only once here. restart uses a local variable of the same name, so this field and
		// the button handlers' null checks keep the note seen when the view was built.
		xmldata = ClientSession.getInstance().getXmlSel();

		// <GRUPO DADOS>
		Group groupDados = new Group(grid, SWT.NONE);
		groupDados.setText("Dados da NF-e");
		GridLayout ggl1 = new GridLayout(2, false);
		groupDados.setLayout(ggl1);

		GridData gd1 = new GridData();
		gd1.grabExcessVerticalSpace = true;
		gd1.verticalAlignment = GridData.FILL;

		groupDados.setLayoutData(gd1);

		Label labeltipo1 = new Label(groupDados, SWT.NONE);
		labeltipo1.setText("Chave NF-e");

		keyXml = new Text(groupDados, SWT.BORDER);

		GridData gdd = new GridData();
		gdd.widthHint = 300;
		keyXml.setLayoutData(gdd);
		if (xmldata != null) {
			// Removes every "NFe" occurrence from the id; the remaining text is what the key field
			// shows and what the event queries use.
			keyXml.setText(xmldata.getId().replace("NFe", ""));
		}

		// kk stays null when no note is selected, and each later use is guarded by a null check.
		GerenciadorChavesNota kk = xmldata != null ? new GerenciadorChavesNota(xmldata.getId()) : null;

		int poscnpj = 0;
		Label labeltipo2 = new Label(groupDados, SWT.NONE);
		labeltipo2.setText("CNPJ ");
		cnpj = new Combo(groupDados, SWT.READ_ONLY);
		Vector<String> cnpjUser = ClientSession.getInstance().getCnpjs();
		// The selected CNPJ ends up as the last entry that starts with the key's CNPJ, or 0 if
		// none matches. On an empty list, select(0) is out of range, which SWT ignores.
		for (int i = 0; i < cnpjUser.size(); i++) {
			String cnpj1 = cnpjUser.get(i);
			cnpj.add(cnpj1);
			if (kk != null && cnpj1.startsWith(kk.getCnpj())) {
				poscnpj = i;
			}
		}
		cnpj.select(poscnpj);

		Label labeltipo3 = new Label(groupDados, SWT.NONE);
		labeltipo3.setText("Codigo Orgão Receptor");
		ufcombo = new Combo(groupDados, SWT.READ_ONLY);
		selectionIndex = -1;
		// Items read "code - abbreviation", e.g. "35 - SP". selectionIndex points at the item
		// whose code equals the key's UF code.
		for (String uf : tabelaUF.keySet()) {
			ufcombo.add(tabelaUF.get(uf) + " - " + uf);
			if (kk != null && tabelaUF.get(uf).equals(kk.getUF())) {
				selectionIndex = ufcombo.getItemCount() - 1;
			}
		}
		// With no code match, selectionIndex falls back to 0 unless an item equals "SP" exactly.
		if (selectionIndex == -1) {
			for (String uf : ufcombo.getItems()) {
				if (uf.equals("SP")) {
					selectionIndex = ufcombo.getItemCount() - 1;
				}
			}
			if (selectionIndex == -1) {
				selectionIndex = 0;
			}

		}
		// Appended after the index is computed, so "99 - SVAN" is always the last entry and is
		// never picked automatically.
		ufcombo.add("99 - SVAN");
		ufcombo.select(selectionIndex);

		// <EVENTOS
		Label labeleventos = new Label(groupDados, SWT.NONE);
		labeleventos.setText("Tipo de Evento");
		Group groupeventos = new Group(groupDados, SWT.NONE);
		GridLayout glevent = new GridLayout(4, false);
		groupeventos.setLayout(glevent);
		// createCCE sets the event type and description only while this radio is selected. "Outro
		// Evento" leaves both unset.
		eventocce = new Button(groupeventos, SWT.RADIO);
		eventocce.setText("Carta de Correção");
		eventocce.setSelection(true);
		eventooutro = new Button(groupeventos, SWT.RADIO);
		eventooutro.setText("Outro Evento");

		// Empty labels fill the two remaining cells of the four-column event grid.
		Label place4 = new Label(groupeventos, SWT.NONE);
		Label place5 = new Label(groupeventos, SWT.NONE);

		// <DESCRICAO>
		Label labelDescricao = new Label(groupDados, SWT.NONE);
		labelDescricao.setText("Descrição");
		description = new Text(groupDados, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);

		GridData griddata = new GridData();
		griddata.heightHint = 100;
		griddata.widthHint = 450;
		description.setLayoutData(griddata);

		Button enviarCCe = new Button(groupDados, SWT.BORDER);
		enviarCCe.setText("Enviar CC-e");

		SendEventEvent sendevent = new SendEventEvent(this);
		enviarCCe.addSelectionListener(sendevent);

		// Hidden straight away. The user sees saveCCe below, which has the same caption and its
		// own listener.
		enviarCCe.setVisible(false);

		Button saveCCe = new Button(groupDados, SWT.BORDER);
		saveCCe.setText("Enviar CC-e");

		saveCCe.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				// Submits first, then reloads the list so the new event can appear. An empty
				// result only shows a dialog and leaves the table as it was.
				createCCE();

				List<EventoInfo> list = new ArrayList<EventoInfo>();
				if (xmldata != null) {
					try {
						GerenciadorInterface manager = ClientSession.getInstance().getManagerproxy();
						list = manager.obterEventos(xmldata.getId().replace("NFe", ""), ClientSession
								.getInstance().getAmbiente(), null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if ((list != null) && (!list.isEmpty())) {
					EventTableContentProvider provider = new EventTableContentProvider(list);
					tableviewer.setContentProvider(provider);
					tableviewer.getTable().redraw();
				} else {
					MessageDialog.openInformation(null, "Geração de Evento",
							"Nenhum evento encontrado para a NF-e ");

				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// Initial rows for the table built below. Any failure is printed and leaves the list
		// empty.
		List<EventoInfo> list = new ArrayList<EventoInfo>();
		if (xmldata != null) {
			try {
				GerenciadorInterface manager = ClientSession.getInstance().getManagerproxy();
				list = manager.obterEventos(xmldata.getId().replace("NFe", ""), ClientSession
						.getInstance().getAmbiente(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		new Label(groupDados, SWT.NONE);
		Button procurarCCe = new Button(groupDados, SWT.BORDER);
		procurarCCe.setText("Procurar CC-e");
		procurarCCe.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				List<EventoInfo> list = new ArrayList<EventoInfo>();
				if (xmldata != null) {
					try {
						GerenciadorInterface manager = ClientSession.getInstance().getManagerproxy();
						// Searches with whatever text is in the key field, which may have been
						// edited, but only while a note was selected at build time. An empty
						// result also clears the table.
						list = manager.obterEventos(keyXml.getText(), ClientSession.getInstance()
								.getAmbiente(), null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if ((list != null) && (!list.isEmpty())) {
					EventTableContentProvider provider = new EventTableContentProvider(list);
					tableviewer.setContentProvider(provider);
					tableviewer.getTable().redraw();
				} else {
					MessageDialog.openInformation(null, "Geração de Evento",
							"Nenhum evento encontrado para a NF-e");
					tableviewer.setContentProvider(new EventTableContentProvider(
							new ArrayList<EventoInfo>()));
					tableviewer.getTable().redraw();
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Label labelAnteriores = new Label(groupDados, SWT.NONE);
		labelAnteriores.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		labelAnteriores.setText("CC-e Anteriores");

		tableviewer = new TableViewer(groupDados, SWT.BORDER);

		EventTableContentProvider provider = new EventTableContentProvider(list);
		IBaseLabelProvider labelProvider = new EventTableLabelProvider();

		tableviewer.setContentProvider(provider);
		tableviewer.setLabelProvider(labelProvider);

		GridData gdtable = new GridData();
		gdtable.verticalAlignment = GridData.FILL;
		gdtable.grabExcessVerticalSpace = true;
		gdtable.widthHint = 600;

		Table table = tableviewer.getTable();
		table.setLayoutData(gdtable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// initColumnProp creates the columns on the table and returns their property names.
		tableviewer.setColumnProperties(provider.initColumnProp(tableviewer.getTable()));

		// The view itself is passed as input. The handlers change rows by swapping in a provider
		// built on a new list.
		tableviewer.setInput(this);

		new Label(groupDados, SWT.NONE);

		Button visualizarCCe = new Button(groupDados, SWT.NONE);
		visualizarCCe.setText("Detalhes CC-e");

		new Label(grid, SWT.NONE);

		visualizarCCe.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The table is created without SWT.MULTI, so at most one row is selected and one
				// dialog is shown.
				TableItem[] selecteds = tableviewer.getTable().getSelection();
				for (TableItem item : selecteds) {
					EventoInfo info = (EventoInfo) item.getData();
					String messagem = "";
					messagem = messagem + "Chave:               "
							+ info.getEvent().getInfEvento().getChNFe() + "\n";
					messagem = messagem + "CNPJ:                 "
							+ info.getEvent().getInfEvento().getCNPJ() + "\n";
					messagem = messagem + "Data Gerada:     " + info.getDataGerada() + "\n";
					messagem = messagem + "Mensagem:   "
							+ info.getEvent().getInfEvento().getDetEvento().getXCorrecao();
					MessageDialog.openInformation(null, "Geração de Evento", messagem);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("CARTA_CORRECAO.gif")));

		// </GRUPO DADOS>

	}

	/**
	 * Fills the abbreviation-to-code table that createPartControl, setUpUF and createCCE's code
	 * parsing depend on.
	 */
	public void initUF() {
		tabelaUF = new Hashtable<String, String>();
		tabelaUF.put("RO", "11");
		tabelaUF.put("AC", "12");
		tabelaUF.put("AM", "13");
		tabelaUF.put("RR", "14");
		tabelaUF.put("PA", "15");
		tabelaUF.put("TO", "17");
		tabelaUF.put("MA", "21");
		tabelaUF.put("PI", "22");
		tabelaUF.put("CE", "23");
		tabelaUF.put("RN", "24");
		tabelaUF.put("PB", "25");
		tabelaUF.put("PE", "26");
		tabelaUF.put("AL", "27");
		tabelaUF.put("SE", "28");
		tabelaUF.put("BA", "29");
		tabelaUF.put("MG", "31");
		tabelaUF.put("ES", "32");
		tabelaUF.put("RJ", "33");
		tabelaUF.put("SP", "35");
		tabelaUF.put("PR", "41");
		tabelaUF.put("SC", "42");
		tabelaUF.put("RS", "43");
		tabelaUF.put("MS", "50");
		tabelaUF.put("MT", "51");
		tabelaUF.put("GO", "52");
		tabelaUF.put("DF", "53");

	}

	@Override
	public void setFocus() {

	}

	/**
	 * Re-reads the session's selected note and resets the key, CNPJ, UF, table, event type and
	 * description. Without a note it clears the key and shows an empty table.
	 */
	public void restart() {

		EstadoNFe xmldata = ClientSession.getInstance().getXmlSel();
		List<EventoInfo> elems = new ArrayList<EventoInfo>();
		if (xmldata != null) {
			keyXml.setText(xmldata.getId().replace("NFe", ""));

			if (xmldata != null) {
				try {
					GerenciadorInterface manager = ClientSession.getInstance().getManagerproxy();
					elems = manager.obterEventos(xmldata.getId().replace("NFe", ""), ClientSession
							.getInstance().getAmbiente(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Splits the key again to reselect the matching CNPJ and rebuild the UF combo around
			// the key's UF code.
			GerenciadorChavesNota chave = new GerenciadorChavesNota(xmldata.getId());
			setUpCNPJ(chave.getCnpj());
			setUpUF(chave.getUF());

		} else {
			keyXml.setText("");

		}
		EventTableContentProvider provider = new EventTableContentProvider(elems);
		tableviewer.setContentProvider(provider);
		tableviewer.refresh();
		// Reapplies the index that setUpUF chose; when no note is selected, the previous index is
		// reused.
		ufcombo.select(selectionIndex);

		eventocce.setSelection(true);

		description.setText("");

	}

	/**
	 * Unlike createPartControl, this picks the first entry starting with the given CNPJ, and falls
	 * back to 0 when none does.
	 */
	private void setUpCNPJ(String cnpj) {
		String[] items = this.cnpj.getItems();
		String clienttoSel = cnpj;
		int position = 0;

		for (int i = 0; i < items.length; i++) {
			String s = items[i];
			if (s.startsWith(clienttoSel)) {
				position = i;
				break;
			}
		}
		this.cnpj.select(position);
		this.cnpj.redraw();

	}

	/**
	 * Clears and refills the combo. The "SP" entry sets selectionIndex, and so does the entry
	 * whose code equals ufToSel. "99 - SVAN" is again appended last.
	 */
	private void setUpUF(String ufToSel) {
		ufcombo.removeAll();
		for (String uf : tabelaUF.keySet()) {
			ufcombo.add(tabelaUF.get(uf) + " - " + uf);
			if (uf.equals("SP")) {
				selectionIndex = ufcombo.getItemCount() - 1;
			}
			if (tabelaUF.get(uf).equals(ufToSel)) {
				selectionIndex = ufcombo.getItemCount() - 1;
			}
		}
		ufcombo.add("99 - SVAN");
		ufcombo.select(selectionIndex);

		ufcombo.redraw();
	}

	/**
	 * Builds the event from the form and submits it; success and failure are both reported in a
	 * dialog.
	 */
	private void createCCE() {

		EventoInfo evento = new EventoInfo();
		TEvento tevento = new TEvento();
		TEvento.InfEvento infevento = new TEvento.InfEvento();
		TEvento.InfEvento.DetEvento detevento = new TEvento.InfEvento.DetEvento();

		evento.setIdUsuario(ClientSession.getInstance().getUser().getId());
		evento.setEvent(tevento);
		tevento.setInfEvento(infevento);

		infevento.setDetEvento(detevento);

		infevento.setChNFe(keyXml.getText());

		// If the combo has no selection, getSelectionIndex returns -1 and getItem throws. The CNPJ
		// is the text before the first colon, e.g. "12345678000199:Loja" gives "12345678000199".
		String cnpjtext = this.cnpj.getItem(this.cnpj.getSelectionIndex());
		String[] splitsnpjtext = cnpjtext.split(":");
		String cnpj = splitsnpjtext[0];

		infevento.setChNFe(keyXml.getText());
		infevento.setCNPJ(cnpj);

		if (eventocce.getSelection()) {
			infevento.setTpEvento("110110");
			detevento.setDescEvento("Carta de Correcao");
		}
		// The code is the text before the first hyphen, trimmed: "35 - SP" gives "35" and "99 -
		// SVAN" gives "99".
		String corgaotext = ufcombo.getItem(ufcombo.getSelectionIndex());
		String[] splitsnpjtext1 = corgaotext.split("-");
		String corgao = splitsnpjtext1[0].trim();
		infevento.setCOrgao(corgao);
		infevento.setVerEvento("1.00");

		// Newlines and tabs are removed without inserting a space, so "troca\ndo item" becomes
		// "trocado item". The result is then trimmed.
		String descript = description.getText();
		descript = descript.replace("\n", "");
		descript = descript.replace("\t", "");
		detevento.setXCorrecao(descript.trim());
		detevento.setVersao("1.00");

		// Stored in the session before sending, so it is set even if the submission fails.
		ClientSession.getInstance().setCurrentevento(evento);

		GerenciadorInterface manager = null;

		try {
			// The manager is looked up for "localhost" here, while the queries elsewhere use the
			// session's manager proxy.
			manager = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			String result = manager.adicionarEvento(evento.getEvent().getInfEvento().getChNFe(),
					ClientSession.getInstance().getAmbiente(), evento, null, ClientSession
							.getInstance().getUser().getId());
			MessageDialog.openInformation(null, "Geração de Evento", "Resultado do processamento: "
					+ result);

			// Clears the session selection only on success, so a later restart shows an empty key.
			// On an exception the selection is kept.
			ClientSession.getInstance().setXmlSel(null);
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(null, "Geração de Evento", "Erro no processamento: "
					+ e.getLocalizedMessage());
		}

	}

	/**
	 * These accessors return the widget and note fields themselves. The setters only replace the
	 * fields and do not change what the layout shows.
	 */
	public Text getKeyXml() {
		return keyXml;
	}

	public void setKeyXml(Text keyXml) {
		this.keyXml = keyXml;
	}

	public EstadoNFe getXmldata() {
		return xmldata;
	}

	public void setXmldata(EstadoNFe xmldata) {
		this.xmldata = xmldata;
	}

	public Text getDescription() {
		return description;
	}

	public void setDescription(Text description) {
		this.description = description;
	}

}
