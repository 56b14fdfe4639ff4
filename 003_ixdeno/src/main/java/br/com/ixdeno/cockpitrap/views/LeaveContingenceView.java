/*
 * Offers one send button per contingency mode for the CNPJ picked in the combo. Each button has
 * its own SendXMLEvent carrying this view and the mode code, and getCnpj exposes the combo to it.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.events.SendXMLEvent;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * Saida de contingencia (TTICockpit.view.contigence): envia as notas emitidas em DPEC, EPEC ou
 * papel do CNPJ escolhido (SendXMLEvent).
 */
public class LeaveContingenceView extends ViewPart {

	private Combo cnpj;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Group group = new Group(parent, SWT.NONE);
		group.setText("Envio de notas em contingência");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		new Label(group, SWT.NONE).setText("CNPJ");
		cnpj = new Combo(group, SWT.READ_ONLY);
		if (ClientSession.getInstance().getCnpjs() != null)
			for (String c : ClientSession.getInstance().getCnpjs())
				cnpj.add(c);
		// With no session CNPJs the combo stays empty and select(0) has nothing to select.
		cnpj.select(0);

		// Each pair is the code given to SendXMLEvent and the button's label.
		String[][] tipos = { { "dpec", "Enviar notas DPEC" }, { "epec", "Enviar notas EPEC" },
				{ "papel", "Enviar notas Contingência Papel" } };
		for (String[] tipo : tipos) {
			// An empty label takes the left column so each button sits in the right one.
			new Label(group, SWT.NONE);
			Button b = new Button(group, SWT.PUSH);
			b.setText(tipo[1]);
			b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// A separate listener per button keeps each mode code tied to its own button.
			b.addSelectionListener(new SendXMLEvent(this, tipo[0]));
		}

		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("CONTINGENCIA.gif")));
	}

	@Override
	public void setFocus() {
		cnpj.setFocus();
	}

	public Combo getCnpj() {
		return cnpj;
	}
}
