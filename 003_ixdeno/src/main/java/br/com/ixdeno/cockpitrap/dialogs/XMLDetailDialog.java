/*
 * Blocking dialog that shows one EstadoNFe record: the series and number parsed from its id, its
 * state, how email sending went for the recipient and for the carrier, a status message, and the
 * record's operation history in a table. SEFAZ code names, email logs and history are fetched
 * through the session's manager proxy while the dialog area is built. The email logs and history
 * are queried by record id and the session's ambiente. The two email lines come from two separate
 * log queries, one per extract method, and each takes its result from the first matching log
 * entry.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;
import br.com.ixdeno.cockpitrap.util.SystemProperties;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class XMLDetailDialog extends Dialog {

	private EstadoNFe xmlData;

	/**
	 * xml must not be null, because configureShell reads its id for the title.
	 */
	public XMLDetailDialog(Shell parentShell, EstadoNFe xml) {
		super(parentShell);
		this.xmlData = xml;
		setBlockOnOpen(true);
	}

	protected Point getInitialSize() {
		return new Point(650, 600);
	}

	protected void configureShell(Shell shell) {
		shell.setMenu(null);
		shell.setMenuBar(null);
		super.configureShell(shell);
		shell.setText(new StringBuilder("Detalhes da MDF-e: ").append(xmlData.getId()).toString());
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.MAX);
	}

	/**
	 * Any exception raised while building is printed and swallowed, so the dialog still opens with
	 * whatever widgets were created before the failure.
	 */
	protected Control createDialogArea(Composite parent) {
		try {
			Composite grid = new Composite(parent, 0);
			// Two columns, with the data group spanning both, which puts the history group alone
			// on the next row.
			GridLayout gl = new GridLayout(2, false);
			grid.setLayout(gl);
			Group groupDados = new Group(grid, 0);
			groupDados.setText("Dados da MDF-e");
			GridLayout ggl1 = new GridLayout(1, false);
			groupDados.setLayout(ggl1);
			GridData gdda = new GridData();
			gdda.horizontalSpan = 2;
			gdda.horizontalAlignment = SWT.CENTER;
			groupDados.setLayoutData(gdda);

			// Series and number are parsed from the record id rather than read from the record.
			GerenciadorChavesNota chave = new GerenciadorChavesNota(xmlData.getId());

			Label label = new Label(groupDados, 0);
			label.setText(new StringBuilder("Serie - Numero: ").append(chave.getSerie()).append(" - ")
					.append(chave.getNumeroNota()).toString());
			label.setFont(SystemProperties.FONT_BOLD);

			Label label1 = new Label(groupDados, 0);
			label1.setFont(SystemProperties.FONT_BOLD);
			label1.setText(new StringBuilder("Estado: ").append(xmlData.getEstado()).toString());

			Label label01 = new Label(groupDados, 0);
			label01.setFont(SystemProperties.FONT_BOLD);
			label01.setText(new StringBuilder("Email Dest: ").append(this.extractEmailDest()).toString());
			GridData g11 = new GridData();
			g11.widthHint = 600;
			label01.setLayoutData(g11);

			Label label02 = new Label(groupDados, 0);
			label02.setFont(SystemProperties.FONT_BOLD);
			label02.setText(new StringBuilder("Email Transp: ").append(this.extractEmailTransp()).toString());
			GridData g12 = new GridData();
			g12.widthHint = 600;
			label02.setLayoutData(g12);

			Label label2 = new Label(groupDados, 0);
			label2.setFont(SystemProperties.FONT_BOLD);
			label2.setText("Mensagem ");

			Text description = new Text(groupDados, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
			GridData griddata = new GridData();
			griddata.widthHint = 600;
			griddata.heightHint = 50;
			description.setLayoutData(griddata);
			// Validation errors and DPEC problems show the stored error reason; any other state
			// shows the SEFAZ code kept in estadoNFe.
			if (xmlData.getEstado().equals(EstadoNFe.ESTADO_NFE.ERRO_VALIDACAO)) {
				description.setText(xmlData.getMotivoErro());

			} else if (xmlData.getEstado().equals(EstadoNFe.ESTADO_NFE.PROBLEMAS_DPEC_ENVIADO)) {
				description.setText(xmlData.getMotivoErro());
			} else {
				ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
				CodigoNFe codigo = null;
				// Code 124 gets a fixed description instead of a lookup; any other non-null code
				// is looked up through the manager by its integer value, and a null code leaves
				// codigo null.
				if (xmlData.getEstadoNFe() != null && xmlData.getEstadoNFe().longValue() == 124)
					codigo = new CodigoNFe(124, "DPEC recebido pelo Sistema de Contingencia Eletronica");
				else if (xmlData.getEstadoNFe() != null) {
					codigo = manager.obterCodigo(Integer.parseInt(xmlData.getEstadoNFe().toString()));
				}
				// Example: estadoNFe 100 with a found code gives "Codigo SEFAZ: 100 Mensagem: "
				// followed by the code name; if no code was found, only "Codigo SEFAZ: 100" is
				// shown, and a null estadoNFe prints as "Codigo SEFAZ: null".
				if (codigo != null)
					description.setText(new StringBuilder("Codigo SEFAZ: ").append(this.xmlData.getEstadoNFe())
							.append(" Mensagem: ").append(codigo.getName()).toString());
				else
					description.setText(new StringBuilder("Codigo SEFAZ: ").append(this.xmlData.getEstadoNFe())
							.toString());
			}

			Group groupDest = new Group(grid, 0);
			groupDest.setText("Historico de Operações");
			GridLayout ggl3 = new GridLayout(2, false);
			groupDest.setLayout(ggl3);
			GridData gddd1 = new GridData();
			gddd1.heightHint = 300;
			gddd1.widthHint = 600;
			groupDest.setLayoutData(gddd1);

			TableViewer tableviewer = new TableViewer(groupDest);
			Table table = tableviewer.getTable();
			table.setLinesVisible(true);
			table.setHeaderVisible(true);
			GridData gddd11 = new GridData();
			gddd11.verticalAlignment = SWT.FILL;
			gddd11.grabExcessVerticalSpace = true;
			gddd11.widthHint = 580;
			table.setLayoutData(gddd11);
			HistoryTableLabelProvider provider = new HistoryTableLabelProvider();
			ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
			// History is fetched once, as the dialog area is built, for the record id and session
			// ambiente; the list goes to the content provider's constructor, while setInput only
			// receives this dialog.
			List<LogNFe> logs = manager.obterHistorico(xmlData.getId(), ClientSession.getInstance().getAmbiente());
			HistoryTableContentProvider content = new HistoryTableContentProvider(logs);
			provider.initColumnProp(table);
			tableviewer.setContentProvider(content);
			tableviewer.setLabelProvider(provider);
			tableviewer.setInput(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return parent;
	}

	/**
	 * Walks the email log for this record in list order and returns at the first DESTINATARIO
	 * entry whose state is NAO_CADASTRADO, NAO_ENVIADO or ENVIADO. Those three states give, in
	 * turn, the fixed not-registered text, the entry's message1, or its destinatario address.
	 * Entries of other types or states are skipped. A null or empty list, no match, or any
	 * exception all give the not-registered text.
	 */
	public String extractEmailDest() {
		try {
			GerenciadorInterface manager = ClientSession.getInstance().getManagerproxy();
			List<LogEnvioEmail> list = manager.logemail(xmlData.getId(), ClientSession.getInstance().getAmbiente(),
					null);
			if (list != null && !list.isEmpty()) {
				for (LogEnvioEmail logEnvioEmail : list) {
					if (logEnvioEmail.getEstado().equals(LogEnvioEmail.ESTADO_EMAIL.NAO_CADASTRADO)
							&& logEnvioEmail.getTipo().equals(LogEnvioEmail.TIPO_EMAIL.DESTINATARIO)) {
						return "Email não cadastrado";
					} else if (logEnvioEmail.getEstado().equals(LogEnvioEmail.ESTADO_EMAIL.NAO_ENVIADO)
							&& logEnvioEmail.getTipo().equals(LogEnvioEmail.TIPO_EMAIL.DESTINATARIO)) {
						return logEnvioEmail.getMessage1();
					} else if (logEnvioEmail.getEstado().equals(LogEnvioEmail.ESTADO_EMAIL.ENVIADO)
							&& logEnvioEmail.getTipo().equals(LogEnvioEmail.TIPO_EMAIL.DESTINATARIO)) {
						return logEnvioEmail.getDestinatario();
					}
				}
			} else {
				return "Email não cadastrado";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Email não cadastrado";
	}

	/**
	 * Same search as extractEmailDest, but for TRANSPORTADORA entries; it runs its own log query
	 * instead of reusing the earlier result.
	 */
	public String extractEmailTransp() {
		try {
			GerenciadorInterface manager = ClientSession.getInstance().getManagerproxy();
			List<LogEnvioEmail> list = manager.logemail(xmlData.getId(), ClientSession.getInstance().getAmbiente(),
					null);
			if (list != null && !list.isEmpty()) {
				for (LogEnvioEmail logEnvioEmail : list) {
					if (logEnvioEmail.getEstado().equals(LogEnvioEmail.ESTADO_EMAIL.NAO_CADASTRADO)
							&& logEnvioEmail.getTipo().equals(LogEnvioEmail.TIPO_EMAIL.TRANSPORTADORA)) {
						return "Email não cadastrado";
					} else if (logEnvioEmail.getEstado().equals(LogEnvioEmail.ESTADO_EMAIL.NAO_ENVIADO)
							&& logEnvioEmail.getTipo().equals(LogEnvioEmail.TIPO_EMAIL.TRANSPORTADORA)) {
						return logEnvioEmail.getMessage1();
					} else if (logEnvioEmail.getEstado().equals(LogEnvioEmail.ESTADO_EMAIL.ENVIADO)
							&& logEnvioEmail.getTipo().equals(LogEnvioEmail.TIPO_EMAIL.TRANSPORTADORA)) {
						return logEnvioEmail.getDestinatario();
					}
				}
			} else {
				return "Email não cadastrado";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Email não cadastrado";
	}

}
