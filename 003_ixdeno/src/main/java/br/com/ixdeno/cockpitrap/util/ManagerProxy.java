/*
 * Wraps a remote manager reference as a ManagerProxyAbstract for the desktop client, forwarding
 * almost every call to the GerenciadorInterface held in the manager field. Before forwarding,
 * nearly every method runs checkManagerConection. That method probes the reference with
 * readAllPFXPRoperties, reconnects to the manager on localhost when the probe fails, and asks each
 * open QueryView to recreate its listener. Many methods also pack their arguments, in parameter
 * order, into a Vector and hand it to logger.log under the method's name before the remote call.
 * GNRE reads and writes go through one private helper that encodes them as keys of a
 * genericRemoteCall table.
 */
package br.com.ixdeno.cockpitrap.util;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.controle.ControleInterface;
import br.com.lanledor.nfe.erpinterface.InterfaceERP;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.gerenciador.ManagerProxyAbstract;
import br.com.lanledor.nfe.mensageiro.MensageiroRemote;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Perfil;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;
import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.persistence.CadastroEmail;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.persistence.GNRE;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.lanledor.nfe.sender.SenderRemote;
import br.com.lanledor.nfe.util.ParChave;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.SenderConf;
import br.com.lanledor.nfe.util.data.ServicosConfig;
import br.com.ixdeno.cockpitrap.views.QueryView;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import nfeimpressao.LanledorInt;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ManagerProxy extends ManagerProxyAbstract{

	
	/**
	 * The remote reference shared by the forwarding methods, which overwrite it with the result of
	 * checkManagerConection on every call. After a failed check it holds null, and the next check
	 * then starts with a fresh lookup instead of probing a dead reference.
	 */
	private GerenciadorInterface manager;
	/**
	 * One Logging instance per proxy, created with the object and used by every logged call below.
	 */
	private Logging logger = new Logging();
	
	/**
	 * Runs the full connection check while the object is being built. Creating the proxy can
	 * therefore open dialogs and wait about a second for each failed probe. If the check fails,
	 * manager is left null.
	 */
	public ManagerProxy(){
		this.manager = checkManagerConection();
		
	}
	// Tries the manager up to three times; on failure reconnects and recreates the listeners of every open QueryView.
	public GerenciadorInterface checkManagerConection() {
		
		// Only a missing reference triggers a lookup here; an existing but dead reference is left
		// for the probe below. A failed lookup is printed and manager stays null. The first probe
		// then throws a NullPointerException, which is caught like any other failure, so it still
		// takes the reconnect path.
		if (this.manager==null){
			try {
				this.manager = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// firsttime is a local variable, so the information dialog opens at most once per call of
		// this method. It opens again on every later call that finds the manager down.
		boolean firsttime = true;
		int i =0;
		// Trace of the retry loop. With i=0 the probe fails, the thread sleeps one second and
		// reconnects, and i=1 and i=2 repeat the same steps. After the third failure i reaches 3
		// and control falls through to the final check. A probe that succeeds breaks out at once,
		// so a healthy manager costs one probe here and one more below.
		while(i<3){
			try {
				// readAllPFXPRoperties serves only as a liveness probe here. Its return value is
				// discarded; only whether it throws matters.
				this.manager.readAllPFXPRoperties();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// The one-second pause comes before the reconnect, leaving time between
					// attempts. An interrupt only ends the pause early: it is printed, and the
					// reconnect below still runs.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					if (firsttime){
						MessageDialog.openInformation(null, "Conexão com o Gerenciador", "Tentando conexao com o gerenciador");
						firsttime = false;
					}
					// The new reference is stored before the workbench is touched. An exception
					// from the window lookup or from a view therefore keeps the reconnection and
					// only skips the remaining listener updates.
					this.manager = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
					System.out.println("creando listener...");
					// The active window and page from PlatformUI can be null, for example when
					// this runs outside the UI thread. The resulting exception is caught by the
					// handler below like any reconnect failure, and the attempt still counts
					// toward the three.
					IWorkbench workbench = PlatformUI.getWorkbench();
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					IWorkbenchPage page = window.getActivePage();
					IViewPart[] views = page.getViews();
					QueryView view = null;
					// Every QueryView open in the active page gets reCreateListener, not just the
					// first one found; views of other types are skipped.
					for (IViewPart v : views){
						if (v instanceof QueryView){
							view = (QueryView)v;
							view.reCreateListener();
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			i++;
		}
		// Reached after a success or after all three attempts. A null reference here means every
		// lookup failed, so the error dialog is shown and null goes back to the caller, which
		// stores it in manager.
		if (this.manager==null){
			MessageDialog.openError(null, "Conexão com o Gerenciador", "Não foi possivel conectar com o gerenciador");
			return null;
		}
		// A last probe decides the result, because a reference obtained on the third attempt was
		// never tested: the loop reconnects only after its probe. Only RemoteException is caught
		// here; any other exception from the call reaches the caller.
		try{
			this.manager.readAllPFXPRoperties();
		}catch (RemoteException e) {
			e.printStackTrace();
			MessageDialog.openError(null, "Conexão com o Gerenciador", "Não foi possivel conectar com o gerenciador");
			return null;
		}
		return this.manager;
		
	}
	

	/**
	 * Unlike the other forwarding methods, this overload catches every exception from the remote
	 * call, RemoteException included, and prints it. Callers therefore get null instead of an
	 * exception when the query fails, and they must check for it.
	 */
	@Override
	public Vector<EstadoNFe> obterNotas(String tpAmb, Vector<String> cnpjs,
			String serie, String n1, String n2, Date d1, Date d2)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		// The logged Vector holds seven entries in argument order, from tpAmb through d2, with
		// cnpjs logged as one Vector entry.
		Vector<Object> params = new Vector<Object>();		
		params.add(tpAmb);
		params.add(cnpjs);
		params.add(serie);
		params.add(n1);
		params.add(n2);
		params.add(d1);
		params.add(d2);
		
		logger.log("obterNotas", params);
		
		Vector<EstadoNFe> notas = null;
		try{
			notas = manager.obterNotas(tpAmb, cnpjs, serie, n1, n2, d1, d2);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return notas;
	}

	/**
	 * Shared by the logged methods from here on: refresh the reference, log a Vector of the
	 * arguments under the method name, then forward. Nothing here catches a RemoteException from
	 * the manager, so it reaches the caller unchanged.
	 */
	@Override
	public void mudarEstadoContingencia(String cnpj, String tpAmb)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		
		params.add(cnpj);
		params.add(tpAmb);
		
		logger.log("mudarEstadoContingencia", params);
		
		manager.mudarEstadoContingencia(cnpj, tpAmb);
	}

	/**
	 * Logs three entries, with idUsuario last, where the other mudarEstado calls log two.
	 */
	@Override
	public void mudarEstadoNormalEnvioContingencia(String cnpj, String tpAmb,
			String idUsuario) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(tpAmb);
		params.add(idUsuario);
		
		logger.log("mudarEstadoNormalEnvioContingencia", params);
		
		manager.mudarEstadoNormalEnvioContingencia(cnpj, tpAmb, idUsuario);
	}

	@Override
	public void mudarEstadoDpec(String cnpj, String tpAmb) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		
		params.add(cnpj);
		params.add(tpAmb);
		
		logger.log("mudarEstadoDpec", params);
		
		manager.mudarEstadoDpec(cnpj, tpAmb);
		
	}

	/**
	 * The short methods of this kind only refresh the reference and forward, with no log entry.
	 */
	@Override
	public Hashtable<String, String> obterNomesFantasia() throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterNomesFantasia();
	}

	/**
	 * The login is logged through the three-argument overload of log, with the user name both in
	 * the Vector and as the extra argument. The password is forwarded to the manager but is not
	 * added to the Vector.
	 */
	@Override
	public Usuario obterUsuario(String user, String senha) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();		
		params.add(user);
		
		logger.log("**************** Login usuario", params, user);
		
		return manager.obterUsuario(user, senha);
	}

	@Override
	public ServicosConfig obterServicosConfig() throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterServicosConfig();
	}

	/**
	 * checkManagerConection has already called readAllPFXPRoperties on the remote side, once in
	 * the loop and once in the final check. When the manager is up, one call here therefore costs
	 * at least three remote calls.
	 */
	@Override
	public Hashtable<String, Hashtable<String, Object>> readAllPFXPRoperties()
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.readAllPFXPRoperties();
	}

	@Override
	public Hashtable<String, String> obterImpressorasDefault()
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterImpressorasDefault();
	}

	public void addBoletoXML(String id, String xmlBoleto) throws RemoteException {
	}
	@Override
	public String adicionarEvento(String keyxml, String tpAmb, EventoInfo info, Hashtable<String, String> props, String idUsuario)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(keyxml);
		params.add(tpAmb);
		params.add(info);
		params.add(props);
		params.add(idUsuario);
		
		logger.log("adicionarEvento", params);
		
		return manager.adicionarEvento(keyxml, tpAmb, info, props, idUsuario);
	}

	@Override
	public void ajustarMensageiroConfig(String cnpj, MensageiroConfig conf) throws RemoteException {
		
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(conf);
		
		logger.log("ajustarMensageiroConfig", params);
		
		manager.ajustarMensageiroConfig(cnpj, conf);
		
	}

	/**
	 * The password table goes straight to the manager and gets no log entry.
	 */
	@Override
	public void ajustarSenhas(Hashtable<String, String> senhas) throws RemoteException {
		this.manager = checkManagerConection();
		manager.ajustarSenhas(senhas);
	}

	@Override
	public void ajustarServicosConfig(ServicosConfig conf) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(conf);
		
		logger.log("ajustarServicosConfig", params);
		
		manager.ajustarServicosConfig(conf);
	}

	@Override
	public void ajustarTipoServico(String cnpj, String tip) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(tip);
		
		logger.log("ajustarTipoServico", params);
		
		manager.ajustarTipoServico(cnpj, tip);
	}

	public void ajustarTodosServicos(Hashtable[] servico) throws RemoteException {
	}

	public String assinar(String cnpj, String xml, String tag) throws RemoteException {
		return null;
	}

	public void atualizarInut(String serie, String cnpj, String numero, String codigo, String something, String modo) throws RemoteException {
	}

	public void atualizarLote(EstadoLote lote) throws RemoteException {
	}

	public void atualizarNota(EstadoNFe nota) throws RemoteException {
	}

	/**
	 * Both cancelarNota overloads log under the same name. The entries are told apart by Vector
	 * size: five here against seven for the overload with model, series and number.
	 */
	@Override
	public void cancelarNota(String cnpj, String idNota, String tpAmb, String justificativa, String idUsuario)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(idNota);
		params.add(tpAmb);
		params.add(justificativa);
		params.add(idUsuario);
		
		logger.log("cancelarNota", params);
		
		manager.cancelarNota(cnpj, idNota, tpAmb, justificativa, idUsuario);
	}

	/**
	 * Logs seven entries in argument order, from cnpj through idUsuario.
	 */
	@Override
	public void cancelarNota(String cnpj, String mod, String serie, String numero, String just, String tpAmb, String idUsuario)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(mod);
		params.add(serie);
		params.add(numero);
		params.add(just);
		params.add(tpAmb);
		params.add(idUsuario);
		
		logger.log("cancelarNota", params);
		
		manager.cancelarNota(cnpj, mod, serie, numero, just, tpAmb, idUsuario);
	}

	/**
	 * Logs tpEmis between cnpj and tpAmb, matching the order in which they are forwarded.
	 */
	@Override
	public void changeOp(String cnpj, String tpEmis, String tpAmb) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(tpEmis);
		params.add(tpAmb);
		
		logger.log("changeOp", params);
		
		manager.changeOp(cnpj, tpEmis, tpAmb);
	}

	@Override
	public void checarConsistencia(Vector<String> chaves, String tpAmb, String idUsuario) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(chaves);
		params.add(tpAmb);
		params.add(idUsuario);
		
		logger.log("checarConsistencia", params);
		
		manager.checarConsistencia(chaves, tpAmb, idUsuario);
	}

	@Override
	public boolean checarSenha(String arquivo, String senha) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.checarSenha(arquivo, senha);
	}

	/**
	 * consultarNota and consultarNotaXml forward with no log entry, so only remote errors show
	 * what was asked.
	 */
	@Override
	public String consultarNota(String idNota, String tpAmb, String idUsuario) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.consultarNota(idNota, tpAmb, idUsuario);
	}

	@Override
	public String consultarNotaXml(String idNota, String tpAmb, String idUsuario) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.consultarNotaXml(idNota, tpAmb, idUsuario);
	}

	public void criarDpec(String cnpj, String tpAmb) throws RemoteException {
	}

	@Override
	public String dowloadLog(File file, Hashtable<String, String> tabela) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.dowloadLog(file, tabela);
	}

	/**
	 * The PDF bytes come back unchanged from the manager. Only the id, tpAmb and idUsuario are
	 * logged.
	 */
	@Override
	public byte[] downloadPDF(String id, String tpAmb, String idUsuario) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(id);
		params.add(tpAmb);
		params.add(idUsuario);
		
		logger.log("downloadPDF", params);
		
		return manager.downloadPDF(id, tpAmb, idUsuario);
	}

	@Override
	public void enviarEmailNota(String id, String tpAmb, Hashtable<String, String> prop) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(id);
		params.add(tpAmb);
		params.add(prop);
		
		logger.log("enviarEmailNota", params);
		
		manager.enviarEmailNota(id, tpAmb, prop);
	}

	public void enviarEmailNota(String id, String tpAmb) throws RemoteException {
	}

	@Override
	public String enviarEvento(String idevento, String keyxml, String tpAmb, Hashtable<String, String> props, String idUsuario)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(idevento);
		params.add(keyxml);
		params.add(tpAmb);
		params.add(props);
		params.add(idUsuario);
		
		logger.log("enviarEvento", params);
		
		return manager.enviarEvento(idevento, keyxml, tpAmb, props, idUsuario);
	}

	public String enviarMensagemXML(String idServico, String cnpj, String cabecalho,
			String xml, Hashtable prop, String idUsuario) throws RemoteException {
		return null;
	}

	public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb, String nota, Date data, String idUsuario)
			throws RemoteException {
	}

	public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb, String nota,
			Date data, Hashtable<String, Object> props, String idUsuario) throws RemoteException {
	}

	public void enviarNotaErro(String cnpj, String cnpjdest, String idNota, String tpAmb, String xml, 
			String erro, String idUsuario) throws RemoteException {
	}

	/**
	 * Forwarded after the connection check with no log entry, unlike the contingency state changes
	 * above.
	 */
	@Override
	public void enviarNotasDpec(String cnpj, String tpAmb, String idUsuario) throws RemoteException {
		this.manager = checkManagerConection();
		
		manager.enviarNotasDpec(cnpj, tpAmb, idUsuario);
	}

	/**
	 * The returned int is whatever the manager reports for the CNPJ; this proxy does not interpret
	 * it.
	 */
	@Override
	public int estadoOperacao(String cnpj) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		
		logger.log("estadoOperacao", params);
		
		return manager.estadoOperacao(cnpj);
	}

	/**
	 * findNota forwards a single CNPJ and one date, where obterNotas takes a CNPJ list and a date
	 * range; neither call is logged here.
	 */
	@Override
	public Vector<EstadoNFe> findNota(String tpAmb, String cnpj, String serie, String ini, 
			String fim, Date data) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.findNota(tpAmb, cnpj, serie, ini, fim, data);
	}

	@Override
	public Vector<String> findPrinters() throws RemoteException {
		this.manager = checkManagerConection();
		return manager.findPrinters();
	}

	public void findProtocol(String cnpj, String serie, String numero, String tpAmb, String idUsuario) throws RemoteException {
	}

	@Override
	public CadastroEmail getEmails(String cnpj) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		
		logger.log("getEmails", params);
		
		return manager.getEmails(cnpj);
	}

	@Override
	public EstadoNFe getEstadoNFe(String id, String tpAmb) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.getEstadoNFe(id, tpAmb);
	}

	public void imprimir(String chaveNota, String estado, String xml, Hashtable<String, String> prop) 
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(chaveNota);
		params.add(estado);
		params.add(xml);
		params.add(prop);
		
		logger.log("imprimir", params);
		
		manager.imprimir(chaveNota, estado, xml, prop);
	}

	@Override
	public String inutilizarNota(String UF, String ano, String cnpj, String mod, String serie, String ini, 
			String fim, String just, String tpAmb, String idUsuario) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.inutilizarNota(UF, ano, cnpj, mod, serie, ini, fim, just, tpAmb, idUsuario);
	}

	@Override
	public void inutilizarNumero(String idNota, String tpAmb, String justificativa, String idUsuario) throws RemoteException {
		this.manager = checkManagerConection();
		manager.inutilizarNumero(idNota, tpAmb, justificativa, idUsuario);
	}

	@Override
	public Vector<File> logList(Hashtable<String, String> tabela) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.logList(tabela);
	}

	@Override
	public List<LogEnvioEmail> logemail(String keyxml, String tpAmb, Hashtable<String, String> prop) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.logemail(keyxml, tpAmb, prop);
	}

	/**
	 * Neither the login nor the password is logged; the boolean comes straight from the manager.
	 */
	@Override
	public boolean login(String login, String senha) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.login(login, senha);
	}

	@Override
	public void mudarEstadoNormalSemEnvio(String cnpj, String tpAmb) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(tpAmb);
		
		logger.log("mudarEstadoNormalSemEnvio", params);
		
		manager.mudarEstadoNormalSemEnvio(cnpj, tpAmb);
	}

	@Override
	public void mudarEstadoScan(String cnpj, String tpAmb) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(tpAmb);
		
		logger.log("mudarEstadoScan", params);
		
		manager.mudarEstadoScan(cnpj, tpAmb);
	}

	public void notificarArquivoNaoTratado(String nomeArquivo, String motivo, String chave) throws RemoteException {
	}

	public void notificarArquivos(Notificacao notificao) throws RemoteException {
	}

	public void notificarControle(String cnpj, String idLote, String recibo, Set<String> notas, String tpAmb, String idUsuario) 
			throws RemoteException {
	}

	public void notificarNotaERP(String chave, String tpAmb, String modo, String protocolo) throws RemoteException {
	}

	public void notificarNotasCancelamentoERP(String[] idNotas, String tpAmb) throws RemoteException {
	}

	public void notificarProtocoloCancelamentoContingecia(String chaveNota, String tpAmb, String protocolo) throws RemoteException {
	}

	public void notificarProtocoloCancelamentoNormal(String chaveNota, String tpAmb, String protocolo) throws RemoteException {
	}

	public void notificarProtocoloInutilizcaoContingecia(String chaveNota, String tpAmb, String protocolo) throws RemoteException {
	}

	@Override
	public void notificarProtocoloInutilizcaoNormal(String chaveNota, String tpAmb, String protocolo) throws RemoteException {
		this.manager = checkManagerConection();
		manager.notificarProtocoloInutilizcaoNormal(chaveNota, tpAmb, protocolo);
	}

	@Override
	public BaseDadosConfig obterBDConfig() throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterBDConfig();
	}

	@Override
	public Vector<String> obterCNPJRegistrados() throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterCNPJRegistrados();
	}

	@Override
	public CodigoNFe obterCodigo(int codigo) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterCodigo(codigo);
	}

	public ControleInterface obterControlador(String id) throws RemoteException {
		return null;
	}

	@Override
	public Vector<String> obterControles() throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterControles();
	}

	@Override
	public Vector<String> obterEmails(String cnpj) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterEmails(cnpj);
	}

	@Override
	public List<EventoInfo> obterEventos(String keyxml, String tpAmb, Hashtable<String, String> props) 
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterEventos(keyxml, tpAmb, props);
	}

	/**
	 * Uses the manager reference as it stands, without the connection check that precedes the
	 * other forwarding calls. Its state depends on whatever the previous call left in the field.
	 */
	@Override
	public List<LogNFe> obterHistorico(String idNota, String tpAmb)
			throws RemoteException {
		
		Vector<Object> params = new Vector<Object>();
		params.add(idNota);
		params.add(tpAmb);
		
		logger.log("obterHistorico", params);
		
		return manager.obterHistorico(idNota, tpAmb);
	}

	@Override
	public Hashtable<String, String> obterImpressorasPermitidas()
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterImpressorasPermitidas();
	}

	public EstadoLote obterLote(String idNota, String tpAmb) throws RemoteException {
		return null;
	}

	@Override
	public Vector<EstadoLote> obterLotes(String tpAmb, Date data) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterLotes(tpAmb, data);
	}

	@Override
	public MensageiroRemote obterMensageiro(String id) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterMensageiro(id);
	}

	@Override
	public MensageiroConfig obterMensageiroConfig(String cnpj)
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterMensageiroConfig(cnpj);
	}

	@Override
	public Vector<String> obterMensageiros() throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterMensageiros();
	}

	/**
	 * The three obterNotas overloads that follow are chosen by argument list: by lot id, by date
	 * range, and by recipient CNPJ with series and number range. These let RemoteException
	 * through, unlike the logged overload with a CNPJ list.
	 */
	@Override
	public Vector<EstadoNFe> obterNotas(String idLote, String tpAmb)
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterNotas(idLote, tpAmb);
	}

	@Override
	public Vector obterNotas(String tpAmb, Date dataIni, Date dataFim)
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterNotas(tpAmb, dataIni, dataFim);
	}

	@Override
	public Vector<EstadoNFe> obterNotas(String tpAmb, String CNPJDestinatario, String serie, String n1, String n2, 
			Date dataIni, Date dataFim) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterNotas(tpAmb, CNPJDestinatario, serie, n1, n2, dataIni, dataFim);
	}

	@Override
	public List<Notificacao> obterNotificacoes(Date ini, Date fim)
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterNotificacoes(ini, fim);
	}

	@Override
	public EstadoRecibo obterRecibo(String idLote, String tpAmb) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterRecibo(idLote, tpAmb);
	}

	@Override
	public SenderConf obterSenderConfig() throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterSenderConfig();
	}

	@Override
	public String obterTipoServico(String cnpj) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterTipoServico(cnpj);
	}

	@Override
	public Hashtable<ParChave, String> obterTipoServicos()
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterTipoServicos();
	}

	@Override
	public Hashtable[] obterTodosServicos() throws RemoteException {
		this.manager = checkManagerConection();
		return manager.obterTodosServicos();
	}

	/**
	 * Logs the note id and tpAmb before the XML is fetched, so a failed fetch still leaves its
	 * entry.
	 */
	@Override
	public String obterXml(String idNota, String tpAmb) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(idNota);
		params.add(tpAmb);
		
		logger.log("obterXml", params);
		
		return manager.obterXml(idNota, tpAmb);
	}

	@Override
	public void persistPrintKey(String id, String key) throws RemoteException {
		this.manager = checkManagerConection();
		manager.persistPrintKey(id, key);
	}

	@Override
	public String obterTrustStore() throws RemoteException {
		this.manager = checkManagerConection();
		
		return manager.obterTrustStore();
	}
	/**
	 * Logs three entries here and four in the overload with tipo, both under the name
	 * reImprimirNota.
	 */
	@Override
	public void reImprimirNota(String idNota, String tpAmb, String idUsuario) 
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(idNota);
		params.add(tpAmb);
		params.add(idUsuario);		
		
		logger.log("reImprimirNota", params);
		
		manager.reImprimirNota(idNota, tpAmb, idUsuario);
	}

	@Override
	public void reImprimirNota(String idNota, String tpAmb, String tipo, String idUsuario) 
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(idNota);
		params.add(tpAmb);
		params.add(tipo);
		params.add(idUsuario);		
		
		logger.log("reImprimirNota", params);
		
		manager.reImprimirNota(idNota, tpAmb, tipo, idUsuario);
	}
	@Override
	public String obterTxtMiniDanfe(String idNota, String tpAmb, String tipo) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(idNota);
		params.add(tpAmb);
		params.add(tipo);	
		
		return manager.obterTxtMiniDanfe(idNota, tpAmb, tipo);
	}

	@Override
	public byte[] obterPdfMiniDanfe(String idNota, String tpAmb, String tipo) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(idNota);
		params.add(tpAmb);
		params.add(tipo);	
		
		return manager.obterPdfMiniDanfe(idNota, tpAmb, tipo);
	}
	/**
	 * The registrar methods pass callback objects straight to the manager without logging. On
	 * reconnect, checkManagerConection recreates only the QueryView listeners. These registrations
	 * are sent once, to the reference current at the time of the call.
	 */
	@Override
	public void registrarControle(String id, ControleInterface controle) throws RemoteException {
		this.manager = checkManagerConection();
		manager.registrarControle(id, controle);
	}

	@Override
	public void registrarImpressao(LanledorInt imp) throws RemoteException {
		this.manager = checkManagerConection();
		manager.registrarImpressao(imp);
	}

	@Override
	public void registrarInterface(String id, InterfaceERP retorno) throws RemoteException {
		this.manager = checkManagerConection();
		manager.registrarInterface(id, retorno);
	}

	@Override
	public void registrarListener(GerenciadorListener listener) throws RemoteException {
		this.manager = checkManagerConection();
		manager.registrarListener(listener);
	}

	@Override
	public void registrarMensageiro(String id, MensageiroRemote mensageiro) throws RemoteException {
		this.manager = checkManagerConection();
		manager.registrarMensageiro(id, mensageiro);
	}

	@Override
	public void registrarSender(String id, SenderRemote sender) throws RemoteException {
		this.manager = checkManagerConection();
		manager.registrarSender(id, sender);
	}

	@Override
	public void registrarUsuario(Usuario usu, Perfil perfil) throws RemoteException {
		this.manager = checkManagerConection();
		manager.registrarUsuario(usu, perfil);
	}

	@Override
	public void removerUsuario(Usuario usu) throws RemoteException {
		this.manager = checkManagerConection();
		manager.removerUsuario(usu);
	}

	@Override
	public void retornoExcecao(String chaveNFe, String tpAmb, String metodoAraujoInt, String mensagemExcecao) throws RemoteException {
		this.manager = checkManagerConection();
		manager.retornoExcecao(chaveNFe, tpAmb, metodoAraujoInt, mensagemExcecao);
	}

	/**
	 * Logs the code and both addresses in argument order before forwarding.
	 */
	@Override
	public void setEmail(String codigo, String emaildest, String emailtransp)	throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(codigo);
		params.add(emaildest);
		params.add(emailtransp);
		
		logger.log("setEmail", params);
		
		manager.setEmail(codigo, emaildest, emailtransp);
	}

	@Override
	public void setPrinter(String codigo, String printer) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(codigo);
		params.add(printer);
		
		logger.log("setPrinter", params);
		
		manager.setPrinter(codigo, printer);
	}

	/**
	 * Logs cnpj, tpAmb and idUsuario before asking the manager to retry sending, so every retry
	 * request gets its own entry.
	 */
	@Override
	public void tentarEnvioNotas(String cnpj, String tpAmb, String idUsuario)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(tpAmb);
		params.add(idUsuario);
		
		logger.log("tentarEnvioNotas", params);
		
		manager.tentarEnvioNotas(cnpj, tpAmb, idUsuario);
	}

	@Override
	public void todoEmContingencia(String tpAmb, String idUsuario)
			throws RemoteException {
		this.manager = checkManagerConection();
		manager.todoEmContingencia(tpAmb, idUsuario);
	}

	/**
	 * Only the login goes into the logged Vector; the new password is forwarded but not logged.
	 */
	@Override
	public void trocarSenha(String login, String senha) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(login);
		
		logger.log("trocarSenha", params);
		
		manager.trocarSenha(login, senha);
	}

	@Override
	public void updateEmail(Hashtable<String, String> tabela)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(tabela);
		
		logger.log("updateEmail", params);
		
		manager.updateEmail(tabela);
	}
	/**
	 * The caller's whole parameter table is logged as one Vector entry. The GNRE helper below
	 * calls manager.genericRemoteCall directly, so its requests skip this log.
	 */
	@Override
	public Hashtable<String, Object> genericRemoteCall(Hashtable<String, Object> params, String tpAmb, String idUsuario) throws RemoteException{
		this.manager = checkManagerConection();
		
		Vector<Object> params1 = new Vector<Object>();
		params1.add(params);
		params1.add(tpAmb);
		params1.add(idUsuario);
		
		logger.log("genericRemoteCall", params1);
		
		return manager.genericRemoteCall(params, tpAmb, idUsuario);
	}
	public void registerOperacao(Hashtable<String,String> props) throws RemoteException {
	}
	/**
	 * The File object is logged next to the name and props, in the same order as they are
	 * forwarded.
	 */
	@Override
	public byte[] downloadFile(String filename, File file, Hashtable<String, Object> props)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(filename);
		params.add(file);
		params.add(props);
		
		logger.log("downloadFile", params);
		
		return manager.downloadFile(filename, file, props);
	}
	/**
	 * tpAmb is forwarded but left out of the logged Vector, which holds five entries starting with
	 * cnpjsemit.
	 */
	@Override
	public File process(String tpAmb, Vector<String> cnpjsemit, Vector<String> cnpjsdest, Date d1,
			Date d2, Hashtable<String, String> props) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpjsemit);
		params.add(cnpjsdest);
		params.add(d1);
		params.add(d2);
		params.add(props);
		
		logger.log("process", params);
		
		return manager.process(tpAmb, cnpjsemit, cnpjsdest, d1, d2, props);
	}
	/**
	 * Casting null to Hashtable selects the Hashtable overload. Passing contexto, typed Object,
	 * would choose this same method again and recurse without end. The context is dropped either
	 * way.
	 */
	public Vector<String> getUFGNREList(Object contexto) throws RemoteException {
		return getUFGNREList((Hashtable<String, Object>) null);
	}
	/**
	 * Goes straight to the helper with an empty id and the list, which is the same request the
	 * Hashtable overload sends.
	 */
	public void setupUFGNREList(Vector<String> list, Object contexto) throws RemoteException {
		gnre("", null, list);
	}
	/**
	 * The same cast as above, selecting the Hashtable overload of findGNREInfo rather than calling
	 * this method again.
	 */
	public GNRE findGNREInfo(String id, Object contexto) throws RemoteException {
		return findGNREInfo(id, (Hashtable<String, Object>) null);
	}
	// The manager has no GNRE methods: its genericRemoteCall "gnre" reads and writes the GNRE rows
	// and the states under GNRE print control.
	private Hashtable<String, Object> gnre(String id, GNRE info, Vector<String> ufs) throws RemoteException {
		// Each GNRE request is a fresh connection check followed by one genericRemoteCall with
		// tpAmb and idUsuario both null.
		this.manager = checkManagerConection();
		// Request layout: key gnre carries the id, which is empty for the state-list calls.
		// setinfo and setufs are present only when a record or a list is written. Hashtable
		// rejects null keys and values, so the optional entries are guarded, and id itself must
		// not be null or put throws.
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("gnre", id);
		if (info != null)
			params.put("setinfo", info);
		if (ufs != null)
			params.put("setufs", ufs);
		// The reply table is returned as is; each caller picks out the entry it needs, info or
		// ufs.
		return manager.genericRemoteCall(params, null, null);
	}
	public Vector<EstadoNFe> findXMLDocument(Object contexto, Object filtro,
			Hashtable<String, String> params) throws RemoteException {
		return null;
	}
	public File createRelatorio(Hashtable<String, String> info,
			Vector<EstadoNFe> params) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.createRelatorio(info, params);
	}

	public Vector<EstadoNFe> findXMLDocument(String filtro,
			Hashtable<String, Object> data, Hashtable<String, String> params)
			throws RemoteException {
		this.manager = checkManagerConection();
		return manager.findXMLDocument(filtro, data, params);
	}
	public File process(String tpAmb, Vector<String> xmls) throws RemoteException {
		this.manager = checkManagerConection();
		return manager.process(tpAmb, xmls);
	}
	/**
	 * The XML body is forwarded but not logged; the Vector holds only id and the params table.
	 */
	public String saveXMLDocument(String id, String xml, Hashtable<String, String> params) throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params1 = new Vector<Object>();
		params1.add(id);
		params1.add(params);
		
		logger.log("saveXMLDocument", params1);
		
		return manager.saveXMLDocument(id, xml, params);
	}
	/**
	 * Logs id and number only; tpAmb is forwarded without being logged.
	 */
	@Override
	public String xmlCCe(String id, String tpAmb, int number)
			throws RemoteException {
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(id);
		params.add(number);
		
		logger.log("xmlCCe", params);
		
		return manager.xmlCCe(id, tpAmb, number);
	}

	/**
	 * The context is ignored. For id "A" the request is {gnre: "A"}, and the info entry of the
	 * reply is cast to GNRE. A reply without that key yields null.
	 */
	public GNRE findGNREInfo(String id, Hashtable<String, Object> context)
			throws RemoteException {
		return (GNRE) gnre(id, null, null).get("info");
	}
	/**
	 * The context is ignored. The request holds only an empty id, and the ufs entry of the reply
	 * is cast to Vector<String>; a missing entry gives null.
	 */
	public Vector<String> getUFGNREList(Hashtable<String, Object> context)
			throws RemoteException {
		return (Vector<String>) gnre("", null, null).get("ufs");
	}
	/**
	 * The params table is not sent. For id "A" and a record g the request is {gnre: "A", setinfo:
	 * g}. The parameter named gnre does not hide the helper, since Java looks up method names
	 * separately from variables.
	 */
	public void registerGNREInfo(String id, GNRE gnre, Hashtable<String, Object> params)
			throws RemoteException {
		gnre(id, gnre, null);
	}
	/**
	 * Writes the list under setufs with an empty id. A null list sends {gnre: ""} alone, the same
	 * request as getUFGNREList.
	 */
	public void setupUFGNREList(Vector<String> list, Hashtable<String, Object> context)
			throws RemoteException {
		gnre("", null, list);
	}
	/**
	 * The logged Vector is named params1 because params already names the caller's table. The mode
	 * value op is the second of its three entries.
	 */
	@Override
	public void changeModeTo(String cnpj, PropriedadesSistema.MODO_OP op,
			Hashtable<String, Object> params)  throws RemoteException{
		
		this.manager = checkManagerConection();
		
		Vector<Object> params1 = new Vector<Object>();
		params1.add(cnpj);
		params1.add(op);
		params1.add(params);
		
		logger.log("changeModeTo", params1);
		
		manager.changeModeTo(cnpj, op, params);
		
	}
	/**
	 * Logs tpAmb and the login before the list of companies is fetched.
	 */
	@Override
	public List<Empresa> empresasLFU(String tpAmb, String login) throws RemoteException {
		
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(tpAmb);
		params.add(login);
		
		logger.log("empresasLFU", params);
		
		return manager.empresasLFU(tpAmb, login);
	}
	/**
	 * Logs tpAmb, cnpj, the company name and the extra table as four entries in argument order.
	 */
	@Override
	public List<Empresa> findEmpresa(String tpAmb, String cnpj, String razaosocial,
			Hashtable<String, Object> params) throws RemoteException {
		
		this.manager = checkManagerConection();
		
		Vector<Object> params1 = new Vector<Object>();
		
		params1.add(tpAmb);
		params1.add(cnpj);
		params1.add(razaosocial);
		params1.add(params);
		
		logger.log("findEmpresa", params1);
		
		return manager.findEmpresa(tpAmb, cnpj, razaosocial, params);
	}
	/**
	 * Logs the Empresa object itself as the third entry, after tpAmb and login.
	 */
	@Override
	public void registerEmpresaLFU(String tpAmb,String login, Empresa empresa)
			throws RemoteException {
		
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(tpAmb);
		params.add(login);
		params.add(empresa);
		
		logger.log("registerEmpresaLFU", params);
		
		manager.registerEmpresaLFU(tpAmb, login, empresa);
		
	}
	/**
	 * The whole EstadoNFe object is the only logged entry, placed in the Vector before it is
	 * forwarded.
	 */
	@Override
	public void notificarNotaConector(EstadoNFe estado) throws RemoteException {
		
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(estado);
		
		logger.log("notificarNotaConector", params);
		
		manager.notificarNotaConector(estado);
		
	}
	@Override
	public void enviarNotasEPEC(String cnpj, String tpAmb, String idUsuario)
			throws RemoteException {
		
		this.manager = checkManagerConection();
		
		Vector<Object> params = new Vector<Object>();
		params.add(cnpj);
		params.add(tpAmb);
		params.add(idUsuario);
	
		manager.enviarNotasEPEC(cnpj, tpAmb, idUsuario);
	}
	public void notificarEventoCCe(String keyxml, String response)
			throws RemoteException {}
	
}
