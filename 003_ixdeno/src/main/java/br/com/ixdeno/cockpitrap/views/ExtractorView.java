/*
 * Collects an emitter CNPJ, an optional recipient CNPJ and a date range, then asks the manager to
 * build a file of the chosen notes and offers it for download. restart sets the defaults, both at
 * creation and on demand. extrair first asks through SelectDownloadlDialog whether XML, PDF or
 * both are wanted. It then turns the widgets into the vectors, dates and flags that process takes,
 * and opens DownloadDialog on the returned file or reports when none comes back.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.dialogs.DownloadDialog;
import br.com.ixdeno.cockpitrap.dialogs.SelectDownloadlDialog;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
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
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Extrator XML: gera no servidor um zip com o XML e/ou o PDF das notas autorizadas do periodo
 * e o baixa pelo servico "download".
 */
public class ExtractorView extends ViewPart {

	public static final String ID = ExtractorView.class.getCanonicalName();

	private Combo cnpj;
	private Text cnpjDest;
	private DateTime dInicio;
	private DateTime dFim;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Group group = new Group(parent, SWT.NONE);
		group.setText("Extrator de XML");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		new Label(group, SWT.NONE).setText("CNPJ Emitente");
		cnpj = new Combo(group, SWT.READ_ONLY);
		cnpj.add("Todos");
		if (ClientSession.getInstance().getCnpjs() != null)
			for (String c : ClientSession.getInstance().getCnpjs())
				cnpj.add(c);

		new Label(group, SWT.NONE).setText("CNPJ Destinatário");
		cnpjDest = new Text(group, SWT.BORDER);
		cnpjDest.setLayoutData(new GridData(200, SWT.DEFAULT));

		new Label(group, SWT.NONE).setText("De");
		dInicio = new DateTime(group, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		new Label(group, SWT.NONE).setText("Até");
		dFim = new DateTime(group, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);

		// An empty label fills the left column so the button lines up under the inputs.
		new Label(group, SWT.NONE);
		Button extrair = new Button(group, SWT.PUSH);
		extrair.setText("Extrair");
		extrair.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				extrair();
			}
		});

		// Called after all widgets exist, since it writes to the combo, the text field and both
		// dates.
		restart();
		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("upload2.png")));
	}

	/**
	 * Volta os filtros ao inicio: todos os CNPJs e o dia de hoje.
	 */
	public void restart() {
		cnpj.select(0);
		cnpjDest.setText("");
		Calendar hoje = Calendar.getInstance();
		for (DateTime d : new DateTime[] { dInicio, dFim })
			d.setDate(hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH));
	}

	private Date toDate(DateTime d) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the Date is local midnight of the chosen day. SWT
		// DateTime and Calendar both count months from 0, so the month passes through unchanged: 5
		// March gives month 2 and a Date of 5 March 00:00.
		c.clear();
		c.set(d.getYear(), d.getMonth(), d.getDay());
		return c.getTime();
	}

	private void extrair() {
		SelectDownloadlDialog sel = new SelectDownloadlDialog(getSite().getShell());
		sel.setBlockOnOpen(true);
		sel.open();
		// Closing the dialog without its button ends here with no message.
		if (!sel.isClicoubotao())
			return;
		if (!sel.isXmlb() && !sel.isPdfb()) {
			MessageDialog.openInformation(getSite().getShell(), "Extrator XML", "Selecione XML e/ou PDF");
			return;
		}

		Vector<String> emit = new Vector<String>();
		String item = cnpj.getText();
		if (item.equals("Todos")) {
			for (String c : ClientSession.getInstance().getUser().getPerfil().getCnpjs())
				emit.add(c);
		} else {
			// Keeps the part before the first colon, so an item "123 : Filial" sends "123"; an
			// item without a colon is sent whole.
			emit.add(item.split(":")[0].trim());
		}
		Vector<String> dest = new Vector<String>();
		if (!cnpjDest.getText().trim().isEmpty())
			dest.add(cnpjDest.getText().trim());

		Hashtable<String, String> props = new Hashtable<String, String>();
		// The flags go as the strings "true" or "false".
		props.put("xml", Boolean.toString(sel.isXmlb()));
		props.put("pdf", Boolean.toString(sel.isPdfb()));
		try {
			File zip = ClientSession.getInstance().getManagerproxy().process(ClientSession.getInstance().getAmbiente(),
					emit, dest, toDate(dInicio), toDate(dFim), props);
			// A null file is treated as no authorized note in the period.
			if (zip == null) {
				MessageDialog.openInformation(getSite().getShell(), "Extrator XML", "Nenhuma nota autorizada encontrada");
				return;
			}
			new DownloadDialog(getSite().getShell(), null, zip, "zip").open();
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(getSite().getShell(), "Extrator XML", "Problemas na extração: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void setFocus() {
		cnpj.setFocus();
	}
}
