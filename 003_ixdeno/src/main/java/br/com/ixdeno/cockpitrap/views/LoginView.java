/*
 * Shows the login form with user, password and environment. The three widgets themselves go to
 * LoginEvent on the Entrar button, which reads their contents when clicked.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.events.LoginEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Tela de login: usuario, senha e ambiente (Producao = tpAmb 1, Homologacao = tpAmb 2).
 */
public class LoginView extends ViewPart {

	/**
	 * A fixed view id string, unlike the views that use their class name.
	 */
	public static final String ID = "TTICockpit.view.login";

	private Text login;
	private Text password;
	private Combo ambiente;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Group group = new Group(parent, SWT.NONE);
		group.setText("TTINF-e Cockpit - Login");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

		new Label(group, SWT.NONE).setText("Usuário");
		login = new Text(group, SWT.BORDER);
		login.setLayoutData(new GridData(200, SWT.DEFAULT));

		new Label(group, SWT.NONE).setText("Senha");
		// SWT.PASSWORD masks what is typed.
		password = new Text(group, SWT.BORDER | SWT.PASSWORD);
		password.setLayoutData(new GridData(200, SWT.DEFAULT));

		new Label(group, SWT.NONE).setText("Ambiente");
		ambiente = new Combo(group, SWT.READ_ONLY);
		// LoginEvent le os 4 primeiros caracteres: "prod" vira tpAmb 1, o resto tpAmb 2.
		ambiente.setItems(new String[] { "Produção", "Homologação" });
		// Produção is the default.
		ambiente.select(0);

		// An empty label takes the left column so Entrar lines up with the inputs.
		new Label(group, SWT.NONE);
		Button entrar = new Button(group, SWT.PUSH);
		entrar.setText("Entrar");
		// The widgets rather than their text are passed, since the fields are still empty when the
		// listener is created.
		entrar.addSelectionListener(new LoginEvent(login, password, ambiente));
	}

	@Override
	public void setFocus() {
		login.setFocus();
	}
}
