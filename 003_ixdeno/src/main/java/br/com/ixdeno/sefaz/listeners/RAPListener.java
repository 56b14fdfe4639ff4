/*
 * Receives NF-e manager callbacks over RMI and carries them to the RAP user interface. The control
 * constructor starts a server push session so that work queued from RMI threads reaches the
 * browser; stopPush ends it. Note and file-notification events are routed through the session's
 * UIUpdateManager, keyed by the event's class name. That manager supplies the control, the display
 * and an update runnable queued with asyncExec. changeOp shows an information dialog on the stored
 * control, and several other callbacks have empty bodies.
 */
package br.com.ixdeno.sefaz.listeners;

import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.uiupdate.UIUpdateAbstractThread;
import br.com.ixdeno.cockpitrap.uiupdate.UIUpdateManager;
import br.com.ixdeno.cockpitrap.views.ManagerStateView;
import br.com.ixdeno.cockpitrap.views.QueryView;

import java.rmi.RemoteException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rap.rwt.service.ServerPushSession;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class RAPListener implements GerenciadorListener {

	private static final long serialVersionUID = 1L;
	/**
	 * A session-wide lookup that maps an event class name to its control, display and updater.
	 */
	private UIUpdateManager manager;
	/**
	 * Started in the control constructor. Without an active push session, asyncExec work queued
	 * from the RMI thread would not reach the client until its next request.
	 */
	private ServerPushSession s;
	/**
	 * Used only by changeOp, for its display and shell.
	 */
	private Control control;

	public RAPListener(Control control) {
		manager = ClientSession.getInstance().getUIManager();
		this.control = control;
		s = new ServerPushSession();
		s.start();
	}

	/**
	 * This constructor assigns no field, so such an instance supports only the callbacks that
	 * touch no field.
	 */
	public RAPListener(QueryView queryv, ManagerStateView statev) {
	}

	public void processEvent(EstadoNFe event) throws RemoteException {
	}

	@Override
	public void atualizarInut(String cnpj, String ano, String modelo, String serie, String numInicial, String numFinal) throws RemoteException {

	}

	@Override
	public void atualizarLote(EstadoLote lote) throws RemoteException {

	}

	@Override
	public void atualizarNota(EstadoNFe event) throws RemoteException {
		System.out.println("Updating UIManager: " + event.getClass().toString());
		System.out.println("ID:" + event.getId() + " " + "ESTADO: " + event.getEstado());

		// The key is the runtime class's canonical name, so a subclass of EstadoNFe is looked up
		// under its own name.
		Object control = manager.findControl(event.getClass().getCanonicalName());
		Display display = manager.findDisplay(event.getClass().getCanonicalName());
		UIUpdateAbstractThread updater = manager.createThread(event.getClass().getCanonicalName(), event, control);

		// asyncExec queues the update on the UI thread and returns at once, so the remote caller
		// does not wait for the UI.
		display.asyncExec(updater);

	}

	@Override
	public void atualizarTudo() throws RemoteException {

	}

	@Override
	public void caiuServicos() throws RemoteException {

	}

	@Override
	public void changeOp(String cnpj, String tpEmis, String tpAmb) throws RemoteException {
		try {
			System.out.println("Notification: " + cnpj + " " + "contigencia: " + tpEmis);
			// An exception while getting the display or queuing is logged here. Errors inside the
			// runnable happen later, on the UI thread, outside this catch.
			Display display = control.getDisplay();
			display.asyncExec(new Runnable() {
				
				public void run() {
					String tpEmiss = "";
					// The contingency mode gets a fixed Portuguese label, and any other mode
					// string is shown as received. A null tpEmis throws here, inside the runnable.
					if (tpEmis.equals(PropriedadesSistema.MODO_OP.CONTINGENCIA.toString())){
						tpEmiss = "CONTINGÊNCIA PAPEL MOEDA";
					}else{
						tpEmiss = tpEmis;
					}
					MessageDialog.openInformation(control.getShell(), "Estado de Operação","Operação efetuada com sucesso. O estado do CNPJ " + cnpj + " foi mudado para: " + tpEmiss);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void mostrarRetardoLote(String mensagem) throws RemoteException {

	}

	@Override
	public void notificarNotaConnector(EstadoNFe nota) throws RemoteException {

	}

	@Override
	public String tipoListener() throws RemoteException {
		// Tells the remote side which kind of listener this is, as a constant string.
		return "TTINFE_COCKPIT";
	}

	public void stopPush() throws Exception {
		// After this, updates queued by asyncExec wait for the next client request to reach the
		// browser.
		s.stop();
		System.out.println("push stoped");
	}

	@Override
	public void notificarArquivos(Notificacao event) throws RemoteException {
		System.out.println("Updating notification: " + event.getClass().toString());
		System.out.println("ID:" + event.getId() + " " + "ESTADO: " + event.getArquivo());

		// This uses the same routing as atualizarNota, keyed by the notification's canonical class
		// name.
		Object control = manager.findControl(event.getClass().getCanonicalName());
		Display display = manager.findDisplay(event.getClass().getCanonicalName());
		UIUpdateAbstractThread updater = manager.createThread(event.getClass().getCanonicalName(), event, control);

		display.asyncExec(updater);
	}

	@Override
	public void notificarEventoCCE(String chave, String evento) throws RemoteException {

	}

}
