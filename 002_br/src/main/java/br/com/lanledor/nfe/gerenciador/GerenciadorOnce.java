/*
 * Acts as the single in-process manager that remote clients call for the electronic invoice
 * service. It routes each request to a registered messenger, controller, event manager, sender or
 * the cockpit server, and fans status changes out to listeners, connectors, print clients and ERP
 * interfaces. The constructor builds all registries and binds each configured CNPJ to a sender
 * version and service type, then calls inicializar, which registers the built-in handlers under id
 * "123" and starts the background consumers. Each CNPJ's operation mode is kept in a
 * StatePersitence store; the mode-change methods update it first and then tell the handlers and
 * listeners.
 */
package br.com.lanledor.nfe.gerenciador;

import br.com.lanledor.nfe.cockpitserver.CockpitPartch;
import br.com.lanledor.nfe.controle.Controle;
import br.com.lanledor.nfe.controle.ControleInterface;
import br.com.lanledor.nfe.danfe.ImprimirThread;
import br.com.lanledor.nfe.dpec.sender.SenderDPEC;
import br.com.lanledor.nfe.email.CheckResendMail;
import br.com.lanledor.nfe.email.EmailConsomer;
import br.com.lanledor.nfe.email.ExcelCCEConsumer;
import br.com.lanledor.nfe.email.ExcelRecreateConsumer2;
import br.com.lanledor.nfe.erpinterface.InterfaceERP;
import br.com.lanledor.nfe.event.EventManagerImpl;
import br.com.lanledor.nfe.event.EventManagerInterface;
import br.com.lanledor.nfe.mensageiro.Mensageiro;
import br.com.lanledor.nfe.mensageiro.MensageiroRemote;
import br.com.lanledor.nfe.mensageiro.states.StatePersitence;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Perfil;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;
import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.persistence.CadastroEmail;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EmpresaLFU;
import br.com.lanledor.nfe.persistence.EntidadeCnpj;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EntidadeLFU;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.persistence.ExtraXMLInfo;
import br.com.lanledor.nfe.persistence.GNRE;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.lanledor.nfe.sender.SenderPort;
import br.com.lanledor.nfe.sender.SenderRemote;
import br.com.lanledor.nfe.sender.util.ConfiguracaoXML;
import br.com.lanledor.nfe.tools.ExcelDocumentGenerator;
import br.com.lanledor.nfe.util.BoletoManager;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.DBChecker;
import br.com.lanledor.nfe.util.EmailFinder;
import br.com.lanledor.nfe.util.GerenciadorSenhas;
import br.com.lanledor.nfe.util.ParChave;
import br.com.lanledor.nfe.util.PrintFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.TentarDeNovoExecutor;
import br.com.lanledor.nfe.util.XMLProtExtractor;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.SenderConf;
import br.com.lanledor.nfe.util.data.ServicosConfig;
import br.com.ixdeno.sefaz.remote.DBConfig;
import br.com.ixdeno.sefaz.systemconfig.XMLConfigSystem;
import br.com.ixdeno.sefaz.util.MainParameters;
import br.com.ixdeno.sefaz.wrapper.WrapperSender;
import br.com.ixdeno.sefaz.wrapper.WrapperSenderV310;
import br.com.ixdeno.ttinfe.printer.PSGeneratorPrinter;
import br.com.ixdeno.xmldb.XMLDBInterfaceProvider;
import br.com.ixdeno.xmldb.XMLDBProviderFactory;
import br.com.ixdeno.xmldb.exist.CreateXPathQuery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.persistence.Query;

import nfeimpressao.LanledorInt;

public class GerenciadorOnce implements GerenciadorInterface {

	public static boolean isBindJar = false;
	/**
	 * Handler registries keyed by id. The constructor path only ever stores id "123", and
	 * registrar* methods can add more. Most dispatch methods take values().iterator().next(). With
	 * several entries in a Hashtable, which one comes first follows its hashing, not the order of
	 * registration. With an empty map, next() throws NoSuchElementException.
	 */
	private Hashtable<String, MensageiroRemote> mensageiros;
	private Hashtable<String, ControleInterface> controladores;
	private Hashtable<String, EventManagerInterface> eventmanagers;
	/**
	 * Listeners and connectors are kept apart so that note updates go to listeners while
	 * connector-only events, such as CCe results, go to conectores.
	 */
	private Vector<GerenciadorListener> listeners;
	private Vector<GerenciadorListener> conectores;
	/**
	 * Each remove vector is paired with its list in ListenerChecker.initChecker, and the
	 * notification threads are handed the remove vector rather than the list itself.
	 */
	private Vector<GerenciadorListener> removeListeners;
	private Vector<GerenciadorListener> removeConectores;

	/**
	 * Maps a CNPJ to the sender chosen for its schema version in the constructor. registrarSender
	 * can overwrite one entry, and ajustarSenhas replaces the whole map with a single entry under
	 * "123".
	 */
	private Hashtable<String, SenderRemote> senders;
	/**
	 * At most one ERP interface after any registrarInterface call, because registration clears the
	 * vector first.
	 */
	private Vector<InterfaceERP> interfaces;
	private Vector<LanledorInt> impressoes;

	/**
	 * Keys are ParChave pairs: the CNPJ with the second config key, plus the CNPJ with a
	 * "v200"/"v310" suffix for versioned CNPJs. Values are the service type with that suffix
	 * removed.
	 */
	private Hashtable<ParChave, String> tipoServicos = new Hashtable<ParChave, String>();
	/**
	 * Per-CNPJ batch settings copied from ConfiguracaoSys at startup, overwritten by
	 * ajustarMensageiroConfig and read back by obterMensageiroConfig.
	 */
	private Hashtable<String, Long> timeouts = new Hashtable<String, Long>();
	private Hashtable<String, Integer> numeroNotas = new Hashtable<String, Integer>();
	private Hashtable<String, Long> tamanhoArquivos = new Hashtable<String, Long>();
	private Hashtable<String, Long> tempoProcessamento = new Hashtable<String, Long>();

	private GerenciadorSenhas senhas;

	private SenderDPEC senderDpec;

	/**
	 * Per-CNPJ operation mode (NORMAL, CONTINGENCIA, SVC_AN and so on). Every mode change writes
	 * here before any handler is notified, and enviarMensagemXML and estadoOperacao read it.
	 */
	private StatePersitence state;
	private XMLProtExtractor extractor;
	/**
	 * Length at which registerEmpresaLFU stops appending and starts rotating its recent-companies
	 * list.
	 */
	private int sizeLFU = 30;
	/**
	 * A separate V310 wrapper used only by assinar, whatever version the CNPJ is mapped to.
	 */
	private SenderRemote senderForSign;
	/**
	 * Used by logTempoEtapa: startupStart is fixed, and lastStageMark moves forward after every
	 * stage so that each log line shows only that stage's cost.
	 */
	private final long startupStart;
	private long lastStageMark;

	public GerenciadorOnce() {

		startupStart = System.currentTimeMillis();
		lastStageMark = startupStart;

		// The database settings are published to PropriedadesSistema before any sender, consumer
		// or state store below is built.
		PropriedadesSistema.setBdConfig(this.obterBDConfig());

		state = new StatePersitence("estados.txt");
		extractor = new XMLProtExtractor(ConfiguracaoSys.getTipoAmbiente());
		senderDpec = new SenderDPEC(this);
		mensageiros = new Hashtable<String, MensageiroRemote>();
		controladores = new Hashtable<String, ControleInterface>();
		eventmanagers = new Hashtable<String, EventManagerInterface>();
		this.interfaces = new Vector<InterfaceERP>();
		this.impressoes = new Vector<LanledorInt>();
		this.listeners = new Vector<GerenciadorListener>();
		this.conectores = new Vector<GerenciadorListener>();
		this.removeListeners = new Vector<GerenciadorListener>();
		this.removeConectores = new Vector<GerenciadorListener>();
		this.senders = new Hashtable<String, SenderRemote>();
		this.senhas = new GerenciadorSenhas();
		// server is declared further down the class but is assigned here. Every cockpit query,
		// user and notification method goes through it.
		this.server = new CockpitPartch();

		logTempoEtapa("Estruturas iniciais");

		SenderPort sender = null;
		WrapperSender senderv200 = null;
		WrapperSenderV310 senderv310 = null;

		// Each sender is built in its own try, so one failure only leaves that variable null and
		// startup goes on. Hashtable.put rejects null values, so a CNPJ mapped to a sender that
		// failed to build makes its put throw. Only the plain SenderPort put is wrapped in a try.
		try {
			sender = new SenderPort(this, ConfiguracaoSys.getArquivoServicos(), null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			senderv200 = new WrapperSender(this, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			senderv310 = new WrapperSenderV310(this, null);
		} catch (Exception e1) {
			e1.printStackTrace();

		}

		// A distinct V310 instance from senderv310, so that signing does not share the sending
		// wrapper.
		try {
			this.senderForSign = new WrapperSenderV310(this, null);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		logTempoEtapa("Instancia de senders");

		// For each registered CNPJ, every ParChave in getCnpjsTipo whose first key equals that
		// CNPJ decides the CNPJ's sender and its tipoServicos entries. If several pairs match, the
		// last one visited sets senders.
		for (Iterator iterator2 = ConfiguracaoSys.obterCNPJsRegistrados().iterator(); iterator2
				.hasNext();) {
			String cnpj = (String) iterator2.next();

			for (Enumeration<ParChave> chavesEnum = ConfiguracaoSys.getCnpjsTipo().keys(); chavesEnum
					.hasMoreElements();) {
				ParChave chave = (ParChave) chavesEnum.nextElement();

				if (chave == null)
					continue;
				if (!chave.getChave1().equals(cnpj))
					continue;
				// A fresh copy of the pair is used as the key, not the configuration's own object.
				ParChave chave_normal = new ParChave(chave.getChave1(), chave.getChave2());

				String tipo = (String) ConfiguracaoSys.getCnpjsTipo().get(chave);

				// Example: tipo "abcv200" maps the CNPJ to senderv200, and stores "abc" under both
				// (cnpj, k2) and (cnpj+"v200", k2). replace removes every occurrence of the suffix
				// text, not just the one at the end.
				if (tipo.endsWith("v200")) {
					((Hashtable) senders).put(cnpj, senderv200);
					ParChave chave_v200 = new ParChave(chave.getChave1() + "v200", chave
							.getChave2());
					tipoServicos.put(chave_normal, tipo.replace("v200", ""));

					tipoServicos.put(chave_v200, tipo.replace("v200", ""));
				} else if (tipo.endsWith("v310")) {
					senders.put(cnpj, senderv310);
					ParChave chave_v310 = new ParChave(chave.getChave1() + "v310", chave
							.getChave2());
					tipoServicos.put(chave_normal, tipo.replace("v310", ""));

					tipoServicos.put(chave_v310, tipo.replace("v310", ""));
				} else {
					try {
						senders.put(cnpj, sender);
					} catch (Exception e) {
						e.printStackTrace();
					}
					tipoServicos.put(chave_normal, tipo);
				}

			}

			// These four maps are Hashtables, so a registered CNPJ that is missing from any of the
			// four ConfiguracaoSys maps yields a null value and put throws NullPointerException,
			// which aborts the constructor.
			numeroNotas.put(cnpj, (Integer) ConfiguracaoSys.getNNotas().get(cnpj));
			timeouts.put(cnpj, (Long) ConfiguracaoSys.getTimeouts().get(cnpj));
			tempoProcessamento.put(cnpj, (Long) ConfiguracaoSys.getTempoProc().get(cnpj));
			tamanhoArquivos.put(cnpj, (Long) ConfiguracaoSys.getTamanhoLote().get(cnpj));

		}

		logTempoEtapa("Configuracao por CNPJ");

		// Failures in inicializar are only printed. The constructor still returns, with whatever
		// handlers were registered before the failure.
		try {
			this.inicializar();
			logTempoEtapa("Inicializar()");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void carregarModoOp() {
	}

	/**
	 * Prints the time since the previous mark and since construction began. Example: construction
	 * starts at t=1000, a stage ends at 1250 and prints "+250 ms (total 250 ms)", and the next
	 * ends at 1400 and prints "+150 ms (total 400 ms)".
	 */
	private void logTempoEtapa(String etapa) {
		long agora = System.currentTimeMillis();
		long delta = agora - lastStageMark;
		long total = agora - startupStart;
		System.out.println("Tempo etapa [" + etapa + "]:+" + delta + " ms (total " + total
				+ " ms)");
		lastStageMark = agora;
	}

	/**
	 * Registers the built-in Mensageiro, Controle and EventManagerImpl under id "123", and starts
	 * the e-mail, spreadsheet and PDF/XML consumers. It then hands the listener lists to
	 * ListenerChecker and optionally starts the retry executor. The order matters: Mensageiro and
	 * Controle receive this manager, and the consumers start only after the handlers exist.
	 */
	public void inicializar() throws Exception {

		// The fixed id "123" is the key mudarEstadoNormalEnvioContingencia reads directly.
		mensageiros.put("123", new Mensageiro(this));
		controladores.put("123", new Controle(this));
		logTempoEtapa("Mensageiro/Controle");
		eventmanagers.put("123", new EventManagerImpl());
		logTempoEtapa("EventManager");
		// The e-mail consumer singleton is created only when e-mail is enabled in
		// PropriedadesMain. getEmails and updateEmail call getInstance later regardless.
		if (PropriedadesMain.isEmail()) {
			EmailConsomer.getInstance();
			logTempoEtapa("EmailConsumer");
		}

		System.out.println("Iniciando leitura de planilha");
		ExcelCCEConsumer.getInstance(ConfiguracaoSys.getTipoAmbiente(), null);
		logTempoEtapa("ExcelCCEConsumer");

		System.out.println("Iniciando leitura de PDF/XML");
		ExcelRecreateConsumer2.getInstance(ConfiguracaoSys.getTipoAmbiente());
		logTempoEtapa("ExcelRecreateConsumer2");

		// CheckResendMail starts on its own thread after a 5-second pause, so the constructor does
		// not wait for it. An interrupt during the sleep is printed, and the check still runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				CheckResendMail.getInstance(PropriedadesSistema.tpAmb(ConfiguracaoSys.getTipoAmbiente()));
			}
		}).start();
		DBChecker.init();
		logTempoEtapa("DBChecker");
		// Passes each live list together with its remove vector, so the checker can act on the
		// entries that notification threads report as failed.
		ListenerChecker.initChecker(listeners, removeListeners);
		ListenerChecker.initChecker(conectores, removeConectores);
		logTempoEtapa("ListenerChecker");

		// The retry executor is started only when checking is enabled in PropriedadesMain.
		if (PropriedadesMain.isChecar()) {
			TentarDeNovoExecutor.init();
			logTempoEtapa("TentarDeNovoExecutor");
		}

	}

	public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota,
			String tpAmb, String nota, Date data, String idUsuario)
			throws RemoteException {

		// Delegates to the first messenger in the registry. The other single-handler methods below
		// follow the same pattern with controladores or eventmanagers, and throw
		// NoSuchElementException when that registry is empty.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNota(CNPJEmitente, CNPJDestino, idNota, tpAmb, nota, data, idUsuario);

	}

	public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota,
			String tpAmb, String nota, Date data, Hashtable<String, Object> props,
			String idUsuario) throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNota(CNPJEmitente, CNPJDestino, idNota, tpAmb, nota, data, props, idUsuario);

	}

	/**
	 * Event sending goes to the first registered event manager, which returns the resulting String
	 * unchanged.
	 */
	public String enviarEvento(String idevento, String keyxml, String tpAmb,
			Hashtable<String, String> props, String idUsuario) throws RemoteException {
		Collection<EventManagerInterface> eventmngs = eventmanagers.values();
		EventManagerInterface event = eventmngs.iterator().next();
		return event.enviarEvento(idevento, keyxml, tpAmb, props, idUsuario);
	}

	public String consultarNota(String idNota, String tpAmb, String idUsuario)
			throws RemoteException {
		// Queries go to the first controller rather than to a messenger.
		Collection<ControleInterface> ctrls = controladores.values();
		ControleInterface ctrl = ctrls.iterator().next();
		return ctrl.consultarNota(idNota, tpAmb, idUsuario);
	}

	public String consultarNotaXml(String idNota, String tpAmb, String idUsuario) throws RemoteException {
		Collection<ControleInterface> ctrls = controladores.values();
		ControleInterface ctrl = ctrls.iterator().next();
		return ctrl.consultarNotaXml(idNota, tpAmb, idUsuario);
	}

	public void enviarNotaErro(String cnpj, String cnpjdest, String idNota, String tpAmb,
			String xml, String erro, String idUsuario) throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNotaErro(cnpj, cnpjdest, idNota, tpAmb, xml, erro, idUsuario);
	}

	public void enviarNotaErro(String cnpj, String idNota, String tpAmb, String xml,
			String erro, String idUsuario) throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNotaErro(cnpj, idNota, tpAmb, xml, erro, idUsuario);
	}

	/**
	 * Synchronized on this manager, so it never runs at the same time as the other synchronized
	 * methods here, such as the contingency switches or imprimir.
	 */
	public synchronized void tentarEnvioNotas(String cnpj, String tpAmb, String idUsuario)
			throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.tentarEnvioNotas(cnpj, tpAmb, idUsuario);
	}

	public void checarConsistencia(Vector<String> chaves, String tpAmb, String idUsuario)
			throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.checarConsistencia(chaves, tpAmb, idUsuario);
	}

	public void cancelarNota(String cnpj, String mod, String serie, String numero,
			String just, String tpAmb, String idUsuario) throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.cancelarNota(cnpj, mod, serie, numero, just, tpAmb, idUsuario);
	}

	public void cancelarNota(String cnpj, String idNota, String tpAmb, String justificativa,
			String idUsuario) throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.cancelarNota(cnpj, idNota, tpAmb, justificativa, idUsuario);
	}

	public String inutilizarNota(String UF, String ano, String cnpj, String mod,
			String serie, String ini, String fim, String just, String tpAmb, String idUsuario)
			throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		return mensageiro
				.inutilizarNota(UF, ano, cnpj, mod, serie, ini, fim, just, tpAmb, idUsuario);
	}

	public void inutilizarNumero(String idNota, String tpAmb, String justificativa,
			String idUsuario) throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.inutilizarNumero(idNota, tpAmb, justificativa, idUsuario);
	}

	/**
	 * Unlike the dispatch methods, this one looks up an explicit id and turns an absence into a
	 * RemoteException naming that id.
	 */
	public MensageiroRemote obterMensageiro(String id) throws RemoteException {

		MensageiroRemote mensageiro = mensageiros.get(id);
		if (mensageiro == null)
			throw new RemoteException("Mensageiro com id: " + id + " nao registrado");
		return mensageiro;
	}

	public ControleInterface obterControlador(String id) throws RemoteException {

		ControleInterface controle = controladores.get(id);
		if (controle == null)
			throw new RemoteException("Controle com id: " + id + " nao registrado");
		return controle;

	}

	/**
	 * Putting an existing id replaces that controller. A new id makes the dispatch methods' "first
	 * controller" depend on Hashtable ordering.
	 */
	public void registrarControle(String id, ControleInterface controle)
			throws RemoteException {

		controladores.put(id, controle);
		System.out.println("Controle registrado: " + id + " list-> "
				+ controladores.toString());
	}

	public void registrarMensageiro(String id, MensageiroRemote mensageiro)
			throws RemoteException {

		mensageiros.put(id, mensageiro);
		System.out.println("Mensageiro registrado: " + id + " list-> "
				+ mensageiros.toString());

	}

	/**
	 * Returns a new Vector of the registry ids, so later registrations do not change a list
	 * already returned.
	 */
	public Vector<String> obterMensageiros() throws RemoteException {

		Vector<String> msns = new Vector<String>();
		for (Iterator iterator = mensageiros.keySet().iterator(); iterator.hasNext();) {
			String ip = (String) iterator.next();
			msns.add(ip);
		}

		return msns;
	}

	/**
	 * Appends obj to the Vector stored under cnpj, creating it when absent and skipping an obj
	 * already present by equals. The Vector is always put back, which matters only for a new one.
	 */
	private void adicionarObjeto(String cnpj, Hashtable hash, Object obj) {
		Vector lista = (Vector) hash.get(cnpj);
		if (lista == null)
			lista = new Vector();
		if (!lista.contains(obj))
			lista.add(obj);

		hash.put(cnpj, lista);
	}

	public Vector<String> obterControles() throws RemoteException {

		Vector<String> ctrls = new Vector<String>();
		for (Iterator iterator = controladores.keySet().iterator(); iterator.hasNext();) {
			String ip = (String) iterator.next();
			ctrls.add(ip);
		}

		return ctrls;
	}

	/**
	 * Returns true if at least one messenger answers getEstado for this CNPJ without throwing.
	 * Every messenger is tried, and any exception just counts that one as inactive.
	 */
	private boolean isMensageiroAtivo(String cnpj) {
		Collection<MensageiroRemote> msns = mensageiros.values();
		boolean temAtivo = false;
		for (Iterator iterator = msns.iterator(); iterator.hasNext();) {
			MensageiroRemote msn = (MensageiroRemote) iterator.next();
			try {
				msn.getEstado(cnpj);
				temAtivo = true;
			} catch (Exception e) {
			}
		}
		return temAtivo;
	}

	/**
	 * Switches a CNPJ to contingency: persists the mode, tells every controller, then every
	 * messenger, then the cockpit listeners through changeOp.
	 */
	public synchronized void mudarEstadoContingencia(String cnpj, String tpAmb)
			throws RemoteException {

		// Already in contingency: returns before notifying anyone, so repeated calls do not repeat
		// the fan-out.
		if (state.getState(cnpj) == PropriedadesSistema.MODO_OP.CONTINGENCIA)
			return;
		// The mode is stored before the handlers are called, so a RemoteException from a handler
		// leaves the CNPJ recorded as CONTINGENCIA while later handlers and listeners are never
		// told.
		state.setState(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA);

		Collection<ControleInterface> ctrls = controladores.values();
		for (Iterator iterator = ctrls.iterator(); iterator.hasNext();) {
			ControleInterface ctrl = (ControleInterface) iterator.next();
			ctrl.mudarEstadoContingencia(cnpj);
		}

		Collection<MensageiroRemote> msns = mensageiros.values();
		for (Iterator iterator = msns.iterator(); iterator.hasNext();) {
			MensageiroRemote msn = (MensageiroRemote) iterator.next();
			msn.mudarEstadoContingencia(cnpj, tpAmb);

		}
		changeOp(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA.toString(), tpAmb);

	}

	/**
	 * Returns a CNPJ to NORMAL and has the built-in messenger send what it holds. There is no
	 * early return, so this runs even when the CNPJ is already NORMAL.
	 */
	public synchronized void mudarEstadoNormalEnvioContingencia(String cnpj, String tpAmb,
			String idUsuario) throws RemoteException {

		state.setState(cnpj, PropriedadesSistema.MODO_OP.NORMAL);
		Collection<ControleInterface> ctrls = controladores.values();
		for (Iterator iterator = ctrls.iterator(); iterator.hasNext();) {
			ControleInterface ctrl = (ControleInterface) iterator.next();
			ctrl.mudarEstadoNormal(cnpj);
		}

		// Only the messenger under id "123" is asked to send. Any other registered messengers are
		// not told of this change.
		mensageiros.get("123").mudarEstadoNormal(cnpj, tpAmb, idUsuario);

	}

	/**
	 * Like mudarEstadoContingencia but towards NORMAL, with no sending. It is not synchronized,
	 * and it skips everything when the CNPJ is already NORMAL.
	 */
	public void mudarEstadoNormalSemEnvio(String cnpj, String tpAmb) throws RemoteException {

		if (state.getState(cnpj) == PropriedadesSistema.MODO_OP.NORMAL)
			return;
		state.setState(cnpj, PropriedadesSistema.MODO_OP.NORMAL);

		Collection<ControleInterface> ctrls = controladores.values();
		for (Iterator iterator = ctrls.iterator(); iterator.hasNext();) {
			ControleInterface ctrl = (ControleInterface) iterator.next();
			ctrl.mudarEstadoNormal(cnpj);
		}

		Collection<MensageiroRemote> msns = mensageiros.values();
		for (Iterator iterator = msns.iterator(); iterator.hasNext();) {
			MensageiroRemote msn = (MensageiroRemote) iterator.next();
			msn.mudarEstadoNormalSemEnvio(cnpj, tpAmb);

		}
		changeOp(cnpj, PropriedadesSistema.MODO_OP.NORMAL.toString(), tpAmb);

	}

	public Hashtable[] obterTodosServicos() throws RemoteException {
		return ConfiguracaoSys.obterTodosServicos();
	}

	/**
	 * Maps the stored mode to the numeric code clients use. Example: SVC_RS gives 7.
	 */
	public int estadoOperacao(String cnpj) throws RemoteException {
		PropriedadesSistema.MODO_OP estado = state.getState(cnpj);
		if (estado == MODO_OP.CONTINGENCIA)
			return 0;
		if (estado == MODO_OP.NORMAL)
			return 1;
		if (estado == MODO_OP.CONTINGENCIA_DPEC)
			return 3;
		if (estado == MODO_OP.SVC_AN)
			return 6;
		if (estado == MODO_OP.SVC_RS)
			return 7;
		if (estado == MODO_OP.CONTINGENCIA_EPEC)
			return 8;
		// Any other mode, such as CONTINGENCIA_SCAN or a CNPJ with no stored mode, gives 4.
		return 4;
	}

	public Vector<String> obterCNPJRegistrados() throws RemoteException {
		return ConfiguracaoSys.obterCNPJsRegistrados();
	}

	/**
	 * Sorts a new listener by its own tipoListener answer: any type starting with "CONECTOR", such
	 * as "CONECTOR_ERP", goes to conectores, and everything else, including a null type, goes to
	 * listeners.
	 */
	public void registrarListener(GerenciadorListener listener) throws RemoteException {
		System.out.println("registrando listener: " + listener);
		try {
			String tipo = listener.tipoListener();
			if (tipo != null && tipo.startsWith("CONECTOR")) {
				conectores.add(listener);
			} else {
				listeners.add(listener);
			}

		} catch (Exception e) {
			// A tipoListener call that throws marks the caller as an older connector.
			System.out.println("ERRO: " + e.getLocalizedMessage());
			System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
			System.out.println("%%%%%%%%%%%%% CONECTOR VERSAO ANTIGA %%%%%%%%%%%%%");
			System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
			// Before adding the caller, every registered connector is probed, and each one whose
			// tipoListener also throws is dropped from conectores. The caller itself is then kept
			// in listeners.
			conectores.removeIf(l -> {
				try {
					l.tipoListener();
					return false;
				} catch (Exception ex) {
					return true;
				}
			});
			listeners.add(listener);
		}

	}

	/**
	 * Removes every earlier print client from the end backwards and then adds the new one, so only
	 * the latest registration receives print jobs.
	 */
	public void registrarImpressao(LanledorInt impressao) throws RemoteException {

		for (int i = impressoes.size() - 1; i >= 0; i--) {
			LanledorInt imp = impressoes.get(i);
			impressoes.remove(i);
		}
		impressoes.add(impressao);

		System.out.println("Impressao registrado: " + impressao.toString());

	}

	/**
	 * Starts one ImprimirThread per print client and returns without waiting. An error inside the
	 * thread does not reach this method.
	 */
	public synchronized void imprimir(String chaveNota, String estado, String xml,
			Hashtable<String, String> prop) throws RemoteException {
		try {
			Vector<LanledorInt> remove = new Vector<LanledorInt>();
			for (LanledorInt imp : impressoes) {
				try {
					ImprimirThread r = new ImprimirThread(imp, chaveNota, estado, xml, prop);
					Thread t = new Thread(r);
					t.start();
				} catch (Exception e) {
					// Only a failure while building or starting the thread lands here and queues
					// that client for removal.
					System.out.println("Eliminando impressao:" + e.getLocalizedMessage());
					remove.add(imp);
				}

			}
			// Removal happens after the loop, because removing from the Vector inside its for-each
			// would throw ConcurrentModificationException.
			for (LanledorInt tar : remove)
				impressoes.remove(tar);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Erro na chamada de impressao");
		}

	}

	private Hashtable<String, LanledorInt> stubs;
	private CockpitPartch server;
	/**
	 * JDBC connection opened lazily by the "statuscancel" branch of genericRemoteCall and reused
	 * by later calls.
	 */
	private Connection cx;

	{
		stubs = new Hashtable<String, LanledorInt>();
	}

	/**
	 * Always signs through the dedicated senderForSign, whatever sender the CNPJ is mapped to.
	 */
	public String assinar(String cnpj, String xml, String tag) throws RemoteException {
		System.out.println("sender selecionado para assinar:" + senderForSign);
		return senderForSign.assinarCNPJ(cnpj, xml, tag);
	}

	public Hashtable<String, Hashtable<String, Object>> readAllPFXPRoperties()
			throws RemoteException {

		// Reads the PFX properties from whichever sender the senders Hashtable yields first.
		Collection<SenderRemote> sendersCNPJ = senders.values();
		SenderRemote sender = sendersCNPJ.iterator().next();
		return sender.readAllPFXPRoperties();

	}

	/**
	 * Called synchronously for each listener in turn. A failure is printed and the loop moves on,
	 * and the listener is not added to any remove vector.
	 */
	public void atualizarLote(EstadoLote lote) throws RemoteException {
		for (GerenciadorListener lis : listeners) {
			try {
				lis.atualizarLote(lote);
			} catch (Exception e) {
				System.out.println("Eliminando listener:" + e.getMessage());
			}
		}

	}

	/**
	 * Each listener is called in turn, and an exception from one is printed without stopping the
	 * others.
	 */
	public void atualizarInut(String serie, String cnpj, String numero, String codigo,
			String something, String modo) throws RemoteException {
		try {
			for (GerenciadorListener lis : listeners) {
				try {
					lis.atualizarInut(serie, cnpj, numero, codigo, something, modo);
				} catch (Exception e) {
					System.out.println("Problemas:" + e.getLocalizedMessage());
				}
			}

		} catch (Exception e) {
			System.out.println("Erro atualizando nota cockpit");
		}

	}

	/**
	 * Broadcasts a mode change (CNPJ, emission mode text, environment) to every cockpit listener.
	 * The mode-change methods call it last, after the state store and handlers are updated.
	 */
	public void changeOp(String cnpj, String tpEmis, String tpAmb) throws RemoteException {
		try {
			for (GerenciadorListener lis : listeners) {
				try {
					lis.changeOp(cnpj, tpEmis, tpAmb);
				} catch (Exception e) {
					System.out.println("Problemas:" + e.getLocalizedMessage());
				}
			}

		} catch (Exception e) {
			System.out.println("Erro atualizando nota cockpit");
		}

	}

	/**
	 * One thread per listener, so a slow or dead listener does not hold up the caller. Failed
	 * listeners are reported through removeListeners, which ListenerChecker was given in
	 * inicializar.
	 */
	public void atualizarNota(EstadoNFe nota) throws RemoteException {

		for (GerenciadorListener lis : listeners) {
			ListenerThread lt = new ListenerThread(lis, nota, removeListeners);
			Thread t = new Thread(lt);
			t.start();
		}

	}

	/**
	 * Same per-thread fan-out as atualizarNota, but to connectors, with removeConectores as the
	 * failure list.
	 */
	public void notificarNotaConector(EstadoNFe nota) throws RemoteException {

		for (GerenciadorListener lis : conectores) {
			ListenerConectorThread lt = new ListenerConectorThread(lis, nota, removeConectores);
			Thread t = new Thread(lt);
			t.start();
		}

	}

	@Override
	public void notificarEventoCCe(String chave, String response) throws RemoteException {
		// Runs synchronously. A connector that throws is added to removeConectores but stays in
		// conectores during this loop.
		for (GerenciadorListener lis : conectores) {
			try {
				lis.notificarEventoCCE(chave, response);
			} catch (Exception e) {
				System.out.println("Eliminando impressao:" + e.getLocalizedMessage());
				removeConectores.add(lis);
			}
		}

	}

	public void notificarArquivos(Notificacao not) throws RemoteException {

		// The notification is saved through the cockpit server before any listener thread starts.
		this.server.salvarNot(not);
		for (GerenciadorListener lis : listeners) {
			NotificationThread nt = new NotificationThread(lis, not, removeListeners);
			Thread t = new Thread(nt);
			t.start();

		}
	}

	public List<Notificacao> obterNotificacoes(Date d1, Date d2) throws RemoteException {
		return this.server.obterNotificacoes(d1, d2);
	}

	public String enviarMensagemXML(String idServico, String cnpj, String cabecalho,
			String xml, Hashtable prop, String idUsuario) throws RemoteException {

		// The environment is read from the message's own tpAmb tag and takes precedence over the
		// CNPJ's configured service type when choosing TIPO.
		String tpAmb = CockpitPartch.getValueByTag(xml, "tpAmb");
		SenderRemote sender = null;
		// no CNPJ (consultarNotaXml): any sender, as Gerenciador does
		sender = cnpj == null ? senders.values().iterator().next() : senders.get(cnpj);

		try {
			// Example: tpAmb "1" gives TIPO "producao" and any other non-empty value gives
			// "homologacao". With no tag, TIPO comes from the system environment when there is no
			// CNPJ, or from tipoServicos looked up by the CNPJ string.
			if (tpAmb == null || tpAmb.equals("")) {
				if (cnpj == null)
					prop.put("TIPO", ConfiguracaoSys.getTipoAmbiente());
				else
					prop.put("TIPO", tipoServicos.get(cnpj));
			} else {
				if (tpAmb.equals("1"))
					prop.put("TIPO", "producao");
				else
					prop.put("TIPO", "homologacao");

			}
			// the CNPJ's mode picks the services of its pseudo-UF, whether or not the message has tpAmb
			if (cnpj != null) {
					// The NORMAL value is overwritten at once by the stored mode. A CNPJ with no
					// stored mode gives null here, and modo.equals then throws, which the generic
					// catch turns into a null result.
					MODO_OP modo = PropriedadesSistema.MODO_OP.NORMAL;
					modo = state.getState(cnpj);
					// Example: a CNPJ in SVC_AN with prop UF "35" leaves UFREAL "35" and UF
					// "svcan", so the sender picks the contingency services while the real state
					// stays available.
					if (modo.equals(MODO_OP.CONTINGENCIA_SCAN)) {
						prop.put("UFREAL", prop.get("UF"));
						prop.put("UF", "scan");
					}
					if (modo.equals(MODO_OP.CONTINGENCIA_EPEC)) {
						prop.put("UFREAL", prop.get("UF"));
						prop.put("UF", "91");

					}
					// DPEC does not keep UFREAL, because these messages go to senderDpec and not
					// through the regular sender.
					if (modo.equals(MODO_OP.CONTINGENCIA_DPEC)) {
						prop.put("UF", "dpec");

					}
					if (modo.equals(MODO_OP.SVC_AN)) {
						prop.put("UFREAL", prop.get("UF"));
						prop.put("UF", "svcan");
					}
					if (modo.equals(MODO_OP.SVC_RS)) {
						prop.put("UFREAL", prop.get("UF"));
						prop.put("UF", "svcrs");
					}
			}

			// prop must hold "UF" by this point. Without it the NullPointerException is caught
			// below and the method returns null.
			if (prop.get("UF").equals("dpec"))
				return senderDpec.send(xml, prop.get("TIPO").toString(), idUsuario);
			System.out.println("Prop:" + prop.toString());
			return sender.enviarMensagemXML(idServico, cnpj, cabecalho, xml, prop, idUsuario);

		} catch (RemoteException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}

	}

	/**
	 * Overwrites the sender for that CNPJ, including one set in the constructor.
	 */
	public void registrarSender(String cnpj, SenderRemote sender) throws RemoteException {
		senders.put(cnpj, sender);
		System.out.println("Sender registrado: " + cnpj + " sender: " + sender);
	}

	public void registrarInterface(String id, InterfaceERP retorno) throws RemoteException {

		// Clearing first keeps at most one ERP interface, so each new registration replaces the
		// previous one.
		interfaces.clear();

		interfaces.add(retorno);
		System.out.println("Interface registrada: " + id + " list-> "
				+ interfaces.toString());

	}

	public void notificarNotasCancelamentoERP(String[] idNotas, String tpAmb)
			throws RemoteException {

		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		// Only a RemoteException marks the interface for removal. Any other exception propagates
		// and stops the loop. The six ERP notification methods below follow the same pattern.
		for (InterfaceERP interf : interfaces) {
			try {
				interf.notificarNotasCancelamentoERP(idNotas, tpAmb);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		// Removal is deferred until after the loop so that the Vector is not modified while it is
		// being iterated.
		for (InterfaceERP r : remove)
			interfaces.remove(r);
	}

	public void notificarNotaERP(String chave, String tpAmb, String modo,
			String protocolo) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : interfaces) {
			try {
				System.out.println("Notificando ERP");
				interf.notificarNotaERP(chave, tpAmb, modo, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove)
			interfaces.remove(r);

	}

	public void retornoExcecao(String chaveNFe, String tpAmb, String metodoAraujoInt,
			String mensagemExcecao) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		System.out.println("Passando execao!!");
		for (InterfaceERP interf : interfaces) {
			try {
				interf.retornoExcecao(chaveNFe, tpAmb, metodoAraujoInt, mensagemExcecao);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove)
			interfaces.remove(r);

	}

	public void notificarProtocoloCancelamentoContingecia(String chaveNota, String tpAmb,
			String protocolo) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : interfaces) {
			try {
				interf.notificarProtocoloCancelamentoContingecia(chaveNota, tpAmb, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove)
			interfaces.remove(r);

	}

	public void notificarProtocoloCancelamentoNormal(String chaveNota, String tpAmb,
			String protocolo) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : interfaces) {
			try {
				interf.notificarProtocoloCancelamentoNormal(chaveNota, tpAmb, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove)
			interfaces.remove(r);

	}

	public void notificarProtocoloInutilizcaoContingecia(String chaveNota, String tpAmb,
			String protocolo) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : interfaces) {
			try {
				interf.notificarProtocoloInutilizcaoContingecia(chaveNota, tpAmb, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove)
			interfaces.remove(r);

	}

	public void notificarProtocoloInutilizcaoNormal(String chaveNota, String tpAmb,
			String protocolo) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : interfaces) {
			try {
				interf.notificarProtocoloInutilizcaoNormal(chaveNota, tpAmb, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove)
			interfaces.remove(r);

	}

	public String obterTrustStore() throws RemoteException {
		return ConfiguracaoSys.getTrustStore();
	}

	@Override
	public void reImprimirNota(String idNota, String tpAmb, String idUsuario)
			throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.reImprimirNota(idNota, tpAmb, idUsuario);

	}

	@Override
	public void reImprimirNota(String idNota, String tpAmb, String tipo, String idUsuario)
			throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.reImprimirNota(idNota, tpAmb, tipo, idUsuario);
	}

	@Override
	public String obterTxtMiniDanfe(String idNota, String tpAmb, String tipo)
			throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		return mensageiro.obterTxtMiniDanfe(idNota, tpAmb, tipo);
	}

	@Override
	public byte[] obterPdfMiniDanfe(String idNota, String tpAmb, String tipo)
			throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		return mensageiro.obterPdfMiniDanfe(idNota, tpAmb, tipo);
	}

	public void enviarEmailNota(String id, String tpAmb, Hashtable<String, String> props)
			throws RemoteException {

		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.sendEmail(id, tpAmb, props);

	}

	public void enviarEmailNota(String id, String tpAmb) throws RemoteException {

		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.sendEmail(id, tpAmb, null);

	}

	public void registrarUsuario(Usuario usuario, Perfil perfil) throws RemoteException {
		server.registrarUsuario(usuario, perfil);

	}

	public void removerUsuario(Usuario usuario) throws RemoteException {
		server.removerUsuario(usuario);

	}

	public Usuario obterUsuario(String login, String senha) throws RemoteException {
		return server.obterUsuario(login, senha);
	}

	public boolean login(String login, String senha) throws RemoteException {
		return server.login(login, senha);
	}

	public List<LogNFe> obterHistorico(String idNota, String tpAmb) throws RemoteException {
		return server.obterHistorico(idNota, tpAmb);
	}

	public List<LogEnvioEmail> logemail(String keyxml, String tpAmb,
			Hashtable<String, String> props) throws RemoteException {
		return server.logEmail(keyxml, tpAmb);
	}

	public Vector obterNotas(String tpAmb, Date d1, Date d2) throws RemoteException {
		return server.obterNotas(tpAmb, d1, d2);
	}

	public Vector<EstadoNFe> obterNotas(String tpAmb, String CNPJDestinatario,
			String serie, String n1, String n2, Date d1, Date d2) throws RemoteException {
		return server.obterNotas(tpAmb, CNPJDestinatario, serie, n1, n2, d1, d2);
	}

	public Vector<EstadoLote> obterLotes(String tpAmb, Date d1) throws RemoteException {
		return server.obterLotes(tpAmb, d1);
	}

	public CodigoNFe obterCodigo(int codigo) throws RemoteException {
		return server.obterCodigo(codigo);
	}

	public void ajustarSenhas(Hashtable<String, String> senhas) throws RemoteException {

		// Each password is saved under its file name before the senders are rebuilt, so the new
		// SenderPort is built after every new password is saved.
		for (String arquivo : senhas.keySet()) {
			this.senhas.salvarSenha(arquivo, senhas.get(arquivo));
		}
		try {

			// Replaces every per-CNPJ sender from the constructor with one SenderPort under "123".
			// After this, methods that use the first sender reach it, while senders.get(cnpj)
			// finds nothing for real CNPJs. If the constructor throws, the map stays empty.
			senders.clear();

			SenderPort s = new SenderPort(this, ConfiguracaoSys.getArquivoServicos(), null);
			senders.put("123", s);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public boolean checarSenha(String arquivo, String senha) throws RemoteException {
		return senhas.checarSenha(arquivo, senha);
	}

	public EstadoLote obterLote(String idNota, String tpAmb) throws RemoteException {

		return server.obterLote(idNota, tpAmb);
	}

	public Vector<EstadoNFe> obterNotas(String idLote, String tpAmb) throws RemoteException {

		return server.obterNotas(idLote, tpAmb);

	}

	public EstadoRecibo obterRecibo(String idLote, String tpAmb) throws RemoteException {

		return server.obterRecibo(idLote, tpAmb);
	}

	public void notificarControle(String cnpj, String idLote, String recibo,
			Set<String> notas, String tpAmb, String idUsuario) throws RemoteException {
		Collection<ControleInterface> ctrls = controladores.values();
		ControleInterface ctrl = ctrls.iterator().next();
		ctrl.notificarControle(cnpj, idLote, recibo, notas, tpAmb, idUsuario);

	}

	public void trocarSenha(String login, String senha) throws RemoteException {
		server.trocarSenha(login, senha);

	}

	public Hashtable<String, String> obterNomesFantasia() throws RemoteException {
		return ConfiguracaoSys.getNomesFantasia();
	}

	public void ajustarTipoServico(String cnpj, String tipo) throws RemoteException {
		// The pair (cnpj, tipo) is used as the key, and the complete table is then pushed to every
		// messenger, not just the changed entry.
		ParChave chave = new ParChave(cnpj, tipo);

		tipoServicos.put(chave, tipo);
		Collection<MensageiroRemote> msns = mensageiros.values();
		for (Iterator iterator = msns.iterator(); iterator.hasNext();) {
			MensageiroRemote msn = (MensageiroRemote) iterator.next();
			msn.ajustarTipoServicos(tipoServicos);
		}

	}

	public String obterTipoServico(String cnpj) throws RemoteException {
		return tipoServicos.get(cnpj);
	}

	/**
	 * Pushes the batch settings to every messenger and the processing time to every controller,
	 * then updates the local caches so that obterMensageiroConfig reflects the change. A
	 * RemoteException from a handler leaves the caches unchanged.
	 */
	public void ajustarMensageiroConfig(String cnpj, MensageiroConfig conf)
			throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		for (Iterator iterator = msns.iterator(); iterator.hasNext();) {
			MensageiroRemote msn = (MensageiroRemote) iterator.next();
			msn.numeroNotas(cnpj, conf.getNumeroNotas());
			msn.timeOut(cnpj, conf.getTimeout());
			msn.tamanhoLote(cnpj, conf.getTamanhoLote());
		}

		Collection<ControleInterface> ctrls = controladores.values();
		for (Iterator iterator = ctrls.iterator(); iterator.hasNext();) {
			ControleInterface ctrl = (ControleInterface) iterator.next();
			ctrl.tempoProcessamento(cnpj, Long.valueOf(conf.getTempoProc()));
		}

		numeroNotas.put(cnpj, conf.getNumeroNotas());
		timeouts.put(cnpj, conf.getTimeout());
		tamanhoArquivos.put(cnpj, conf.getTamanhoLote());
		tempoProcessamento.put(cnpj, conf.getTempoProc());

	}

	/**
	 * Builds the settings from the local caches and the state store. For a CNPJ missing from the
	 * caches, longValue on the null entry throws NullPointerException.
	 */
	public MensageiroConfig obterMensageiroConfig(String cnpj) throws RemoteException {
		MensageiroConfig conf = new MensageiroConfig();
		conf.setOp(state.getState(cnpj));
		conf.setNumeroNotas(numeroNotas.get(cnpj));
		conf.setTimeout(timeouts.get(cnpj).longValue());
		conf.setTempoProc(tempoProcessamento.get(cnpj).longValue());
		conf.setTamanhoLote(tamanhoArquivos.get(cnpj).longValue());
		conf.setCnpj(cnpj);
		return conf;
	}

	public void ajustarServicosConfig(ServicosConfig conf) throws RemoteException {
	}

	public ServicosConfig obterServicosConfig() throws RemoteException {
		ServicosConfig conf = new ServicosConfig();

		conf.setArquivosPFX(ConfiguracaoSys.getKeyFiles());
		conf.setTodosEsquemas(ConfiguracaoSys.getVersaoEsquema());

		conf.setCnpjsUf(ConfiguracaoSys.getCnpjsUF());
		conf.setUfs(ConfiguracaoSys.obterUFsCadastrados());

		conf.setArquivoServicos(ConfiguracaoSys.getArquivoServicos());
		conf.setPfxDeTransmissao(ConfiguracaoSys.getPfxDeTransmissao());
		conf.setTipoAmbiente(ConfiguracaoSys.getTipoAmbiente());
		conf.setTrustStore(ConfiguracaoSys.getTrustStore());

		return conf;
	}

	public Hashtable<ParChave, String> obterTipoServicos() throws RemoteException {
		// Returns the live table itself, not a copy.
		return tipoServicos;
	}

	/**
	 * Also used by the constructor, before most fields exist, so it reads only ConfiguracaoSys.
	 */
	public BaseDadosConfig obterBDConfig() {

		BaseDadosConfig conf = new BaseDadosConfig();
		conf.setUrl(ConfiguracaoSys.getURL_CONECTION());
		conf.setSenha(ConfiguracaoSys.getPASSWORD());
		conf.setUsuario(ConfiguracaoSys.getUSER_NAME());
		conf.setNomeDriver(ConfiguracaoSys.getDRIVER());
		conf.setToplinkProp(ConfiguracaoSys.getToplinkProp());

		// The wrapper folder travels in a generic property table under the key "WRAPPERDIR".
		Hashtable prop = new Hashtable();
		prop.put("WRAPPERDIR", ConfiguracaoSys.getPastaWrapper());
		conf.setProp(prop);

		return conf;

	}

	public void ajustarTodosServicos(Hashtable[] servicos) throws RemoteException {

		ConfiguracaoSys.ajustarTodosServicos(servicos);
		Collection<SenderRemote> senderss = senders.values();
		for (SenderRemote remote : senderss) {

		}

	}

	public SenderConf obterSenderConfig() throws RemoteException {
		SenderConf conf = new SenderConf();

		ConfiguracaoXML senderConfig = ConfiguracaoSys.getSenderConfig();

		// Class objects are turned into their canonical names so that the remote SenderConf
		// carries only Strings. Example: an entry whose Class is java.lang.String becomes the text
		// "java.lang.String".
		Hashtable<String, Class> classs = senderConfig.getClasses();
		Hashtable<String, String> class_s = new Hashtable<String, String>();
		for (String t : classs.keySet()) {
			class_s.put(t, classs.get(t).getCanonicalName());
		}

		conf.setClasses(class_s);
		conf.setNamespaceNames(senderConfig.getNamespaceNames());
		conf.setNomeOperacao(senderConfig.getNomeOperacao());
		conf.setNomeServico(senderConfig.getNomeServico());
		conf.setPortNames(senderConfig.getPortNames());
		conf.setUrlServicosHomolgacao(senderConfig.getUrlServicosHomolgacao());
		conf.setUrlServicosNormal(senderConfig.getUrlServicosNormal());
		conf.setUrlServicosScan(senderConfig.getUrlServicosScan());
		conf.setUrlServicosDpecHom(senderConfig.getUrlServicosDpecHomologacao());
		conf.setUrlServicosDpecProd(senderConfig.getUrlServicosDpecProducao());

		return conf;
	}

	/**
	 * Runs mudarEstadoNormalEnvioContingencia for every registered CNPJ in turn. A RemoteException
	 * on one CNPJ stops the loop, leaving the rest unchanged.
	 */
	public void todoEmContingencia(String tpAmb, String idUsuario) throws RemoteException {
		Vector<String> cnpjs = obterCNPJRegistrados();
		for (String cnpj : cnpjs) {
			System.out.println("enviando: " + cnpj);
			mudarEstadoNormalEnvioContingencia(cnpj, tpAmb, idUsuario);
		}

	}

	public void criarDpec(String cnpj, String tpAmb) throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.criarDpec(cnpj, tpAmb);

	}

	public void enviarNotasDpec(String cnpj, String tpAmb, String idUsuario)
			throws RemoteException {
		// The CNPJ is set back to NORMAL without sending before the messenger sends its DPEC
		// notes. enviarNotasEPEC uses the same order.
		mudarEstadoNormalSemEnvio(cnpj, tpAmb);
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNotasDpec(cnpj, tpAmb, idUsuario);

	}

	public void enviarNotasEPEC(String cnpj, String tpAmb, String idUsuario)
			throws RemoteException {
		mudarEstadoNormalSemEnvio(cnpj, tpAmb);
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNotasEPEC(cnpj, tpAmb, idUsuario);

	}

	public void mudarEstadoDpec(String cnpj, String tpAmb) throws RemoteException {
		// Unlike mudarEstadoContingencia, this always writes the state and notifies, with no early
		// return. The broadcast uses the fixed texts "DPEC" and "2".
		state.setState(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.mudarEstadoDpec(cnpj, tpAmb);
		changeOp(cnpj, "DPEC", "2");
	}

	public void changeModeTo(String cnpj, MODO_OP modoop, Hashtable<String, Object> params)
			throws RemoteException {

		// The new mode is stored, passed with its params to the first messenger, and broadcast
		// with an empty tpAmb.
		state.setState(cnpj, modoop);
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.changeModeTo(cnpj, modoop, params);
		changeOp(cnpj, modoop.toString(), "");

	}

	public String obterXml(String idNota, String tpAmb) throws RemoteException {
		return server.obterXml(idNota, tpAmb);
	}

	public void findProtocol(String cnpj, String serie, String numero, String tpAmb,
			String idUsuario) throws RemoteException {
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.findProtocol(cnpj, serie, numero, tpAmb, idUsuario);

	}

	@Override
	public Vector<String> findPrinters() throws RemoteException {
		// With printing disabled, an empty list is returned and PrintFinder is not touched.
		if (PropriedadesMain.isPrinter())
			return PrintFinder.getInstance().findPrinter();
		else
			return new Vector<>();
	}

	@Override
	public Hashtable<String, String> obterImpressorasDefault() throws RemoteException {
		return PrintFinder.getInstance().obterImpressorasDefault();
	}

	@Override
	public Hashtable<String, String> obterImpressorasPermitidas() throws RemoteException {
		return PrintFinder.getInstance().obterImpressorasPermitidas();
	}

	@Override
	public void setPrinter(String codigo, String printer) throws RemoteException {
		PrintFinder.getInstance().setPrinter(codigo, printer);
	}

	@Override
	public Vector<EstadoNFe> findNota(String tpAmb, String cnpj, String serie, String ini,
			String fim, Date data) throws RemoteException {
		return server.findNota(tpAmb, cnpj, serie, ini, fim, data);
	}

	public void mudarEstadoScan(String cnpj, String tpAmb) throws RemoteException {
		System.out.println("Mudando SCAN");
		// Stores CONTINGENCIA_SCAN, which enviarMensagemXML maps to UF "scan", and broadcasts
		// "SCAN" with tpAmb "2".
		state.setState(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN);
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.mudarEstadoScan(cnpj, tpAmb);
		changeOp(cnpj, "SCAN", "2");

	}

	@Override
	public void addBoletoXML(String id, String xml) throws RemoteException {

		// Stores the boleto XML in BoletoManager's shared table, where a later call with the same
		// id replaces it.
		BoletoManager.getXmls().put(id, xml);

	}

	@Override
	public byte[] downloadPDF(String id, String tpAmb, String idUsuario) throws RemoteException {

		return server.downloadPDF(id, tpAmb, idUsuario);

	}

	@Override
	public String dowloadLog(File file, Hashtable<String, String> props)
			throws RemoteException {

		return server.dowloadLog(file, props);

	}

	@Override
	public Vector<File> logList(Hashtable<String, String> props) throws RemoteException {
		return server.logList(props);

	}

	public Vector<EstadoNFe> obterNotas(String tpAmb, Vector<String> cnpjs, String serie,
			String n1, String n2, Date d1, Date d2) throws RemoteException {

		Vector<EstadoNFe> notas = server.obterNotas(tpAmb, cnpjs, serie, n1, n2, d1, d2);

		return notas;

	}

	@Override
	public void notificarArquivoNaoTratado(String nomeArquivo, String motivo, String chave)
			throws RemoteException {

	}

	@Override
	public Vector<String> obterEmails(String cnpj) throws RemoteException {
		return null;
	}

	@Override
	public void persistPrintKey(String id, String key) throws RemoteException {
		PrintFinder.getInstance().persistPrintKey(id, key);
	}

	@Override
	public void setEmail(String codigo, String emaildest, String emailtransp)
			throws RemoteException {
		// The recipient and carrier addresses are stored under the same code in two separate
		// EmailFinder tables.
		EmailFinder.getEmailsdest().put(codigo, emaildest);
		EmailFinder.getEmailstransp().put(codigo, emailtransp);
	}

	@Override
	public CadastroEmail getEmails(String cnpj) throws RemoteException {
		CadastroEmail cad = EmailConsomer.getInstance().findEmails(cnpj);
		return cad;
	}

	@Override
	public void updateEmail(Hashtable<String, String> table) throws RemoteException {
		EmailConsomer.getInstance().updateEmails(table);
	}

	@Override
	public String adicionarEvento(String keyxml, String tpAmb, EventoInfo info,
			Hashtable<String, String> props, String idUsuario) throws RemoteException {
		Collection<EventManagerInterface> eventmngs = eventmanagers.values();
		EventManagerInterface event = eventmngs.iterator().next();
		return event.adicionarEvento(keyxml, tpAmb, info, props, idUsuario);
	}

	@Override
	public String xmlCCe(String id, String tpAmb, int number) throws RemoteException {
		Collection<EventManagerInterface> eventmngs = eventmanagers.values();
		EventManagerInterface event = eventmngs.iterator().next();
		return event.xmlCCe(id, tpAmb, 0);
	}

	@Override
	public List<EventoInfo> obterEventos(String keyxml, String tpAmb,
			Hashtable<String, String> props) throws RemoteException {
		Collection<EventManagerInterface> eventmngs = eventmanagers.values();
		EventManagerInterface event = eventmngs.iterator().next();
		return event.obterEventos(keyxml, tpAmb, props);
	}

	@Override
	public EstadoNFe getEstadoNFe(String id, String tpAmb) throws RemoteException {
		return server.getEstadoNFe(id, tpAmb);
	}

	@Override
	public void registerOperacao(Hashtable<String, String> props) throws RemoteException {

	}

	/**
	 * Reads the JDBC settings from the XML system configuration and opens a plain DriverManager
	 * connection. Any failure is printed and null is returned.
	 */
	private Connection getConn() {

		XMLConfigSystem config = XMLConfigSystem.getInstance(MainParameters.getXml());
		config.make();

		DBConfig dbconfig = config.getDbConfig();
		Connection cx = null;
		try {
			Class.forName(dbconfig.getDriver());
			cx = DriverManager.getConnection(dbconfig.getUrl(), dbconfig.getUser(),
					dbconfig.getPassword());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cx;

	}

	/**
	 * Dispatches on the first key found in this order: allusers, statuscancel, gerarxmlpdf,
	 * downloadps, b2bxml, xmlcce, gnre, excelreport. Example: a table holding both "gnre" and
	 * "excelreport" runs only the GNRE branch. A null or unmatched table returns null.
	 */
	@Override
	public Hashtable<String, Object> genericRemoteCall(Hashtable<String, Object> params,
			String tpAmb, String idUsuario) throws RemoteException {

		System.out.println(String.valueOf(params));
		if (params != null && params.containsKey("allusers")) {
			// Both "login" and "nome" must be present, or toString throws NullPointerException.
			String login = params.get("login").toString();
			String nome = params.get("nome").toString();

			List<Usuario> users = server.findUser(login, nome);
			if (users != null) {
				Hashtable<String, Object> pp = new Hashtable<>();
				pp.put("users", users);
				return pp;
			} else
				return null;

		} else if (params != null && params.containsKey("statuscancel")) {
			// The connection is opened once and kept in cx. If getConn returned null, the call
			// below throws, the error is printed, ss stays null, and the next call tries to
			// connect again.
			if (cx == null)
				cx = getConn();
			String ss = null;
			try {
				// Reads the cancel/void status column of the note whose id is the value of
				// "statuscancel", in the given environment. Only the first row is used.
				PreparedStatement stat = cx
						.prepareStatement("select STATUSCANCINUT from EstadoNFe where id = ? and ambiente=?");
				stat.setString(1, String.valueOf(params.get("statuscancel")));
				stat.setString(2, tpAmb);
				ResultSet result = stat.executeQuery();
				if (result.next()) {
					ss = result.getString("STATUSCANCINUT");
				}
				result.close();
				stat.close();
			} catch (Exception e) {
				e.printStackTrace();

			}
			if (ss != null) {
				Hashtable<String, Object> pp = new Hashtable<>();
				pp.put("status", ss);
				return pp;
			} else
				return null;

		} else if (params != null && params.containsKey("gerarxmlpdf")) {

			Collection<MensageiroRemote> msns = mensageiros.values();
			MensageiroRemote mensageiro = msns.iterator().next();
			// Asks the first messenger to regenerate the protocol XML/PDF. Errors are printed, and
			// the result is always null.
			String idNota = params.get("gerarxmlpdf").toString();
			try {
				mensageiro.gerarXMLProt(idNota, tpAmb, idUsuario);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		} else if (params != null && params.containsKey("downloadps")) {

			String id = params.get("downloadps").toString();
			byte[] psfile = server.downloadPS(id, tpAmb);
			Hashtable<String, Object> result = new Hashtable<>();
			// The key is set only when the server returned bytes, so an empty table means no PS
			// file was found.
			if (psfile != null)
				result.put("downloadps", psfile);
			return result;

		} else if (params != null && params.containsKey("b2bxml")) {

			// Upserts the extra B2B XML stored for note "keyxml": a missing row is created with
			// salvar, and an existing one is merged with unir. The branch has no return of its own
			// and ends at the final return null.
			String id = params.get("keyxml").toString();
			DAOGenerico<ExtraXMLInfo> daoExtrainfo = new DAOGenerico<>(ExtraXMLInfo.class);
			EntidadeId eid = new EntidadeId(id, tpAmb);
			ExtraXMLInfo info = daoExtrainfo.buscarPorIdObject(eid);
			boolean isnew = false;
			if (info == null) {
				info = new ExtraXMLInfo();
				isnew = true;
			}
			info.setId(id);
			info.setXmlstring(params.get("b2bxml").toString());
			info.setAmbiente(tpAmb);
			info.setDataatualizacao(Calendar.getInstance().getTime());
			// The version goes up by one on every write. For a new row it starts from whatever
			// value a fresh ExtraXMLInfo holds.
			info.setVersao(info.getVersao() + 1);
			if (isnew)
				daoExtrainfo.salvar(info);
			else
				daoExtrainfo.unir(info);
			daoExtrainfo.flush();
			daoExtrainfo.close();
			daoExtrainfo = null;

		}

		else if (params != null && params.containsKey("xmlcce")) {
			Hashtable<String, Object> response = new Hashtable<>();

			// Returns the CCe XML for the note under the "xmlcce" key of a new table.
			response.put("xmlcce", this.xmlCCe(params.get("xmlcce").toString(), tpAmb, 0));
			return response;

		} else if (params != null && params.containsKey("gnre")) {
			// cockpit GNRE (ManagerProxy): "setinfo" saves a GNRE row, "setufs" the states under GNRE print
			// control (kept in Propriedades); answers the row of note "gnre" ("info") and the states ("ufs")
			DAOGenerico<GNRE> dao = new DAOGenerico<>(GNRE.class);
			GerenciadorSenhas props = new GerenciadorSenhas();
			if (params.containsKey("setinfo"))
				dao.unir((GNRE) params.get("setinfo"));
			if (params.containsKey("setufs"))
				props.salvarSenha("UFGNRE", String.join(",", (Vector<String>) params.get("setufs")));
			String ufs = props.obterSenha("UFGNRE");
			Hashtable<String, Object> result = new Hashtable<>();
			result.put("ufs", ufs == null || ufs.isEmpty() ? new Vector<String>() : new Vector<>(Arrays.asList(ufs.split(","))));
			GNRE info = dao.buscarPorIdObject(params.get("gnre"));
			if (info == null) { // a note with no GNRE row: no state (the GNRE table reads the state of every note)
				info = new GNRE();
				info.setId(params.get("gnre").toString());
			}
			result.put("info", info);
			dao.close();
			return result;

		} else if (params != null && params.containsKey("excelreport")) {

			// The "excelreport" value must be a Vector of report rows. The generated file is
			// returned only when one was produced.
			Vector<Object> infos = (Vector<Object>) params.get("excelreport");
			ExcelDocumentGenerator gen = new ExcelDocumentGenerator(null, infos);
			gen.create();
			Hashtable<String, Object> result = new Hashtable<>();
			File excelfile = gen.generateExcelFile();
			if (excelfile != null)
				result.put("downloadexcel", excelfile);
			return result;

		}

		return null;

	}

	/**
	 * Polls every 500 ms until the file exists and is non-empty, with no time limit, then reads it
	 * into one array. filename and props are not used.
	 */
	@Override
	public byte[] downloadFile(String filename, File file, Hashtable<String, Object> props)
			throws RemoteException {

		try {

			while (!file.exists() || file.length() == 0)
				Thread.sleep(500);

			// The buffer is sized from the length cast to int, so the file must be under 2 GiB.
			byte[] buffer = new byte[(int) file.length()];
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
			input.read(buffer, 0, buffer.length);
			input.close();
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	@Override
	public File process(String tpAmb, Vector<String> cnpjsemit, Vector<String> cnpjsdest,
			Date d1, Date d2, Hashtable<String, String> props) throws RemoteException {

		try {
			return extractor.process(tpAmb, cnpjsemit, cnpjsdest, d1, d2, props);
		} catch (Exception e) {
			// Every exception is rethrown as a RemoteException carrying its message and its own
			// cause, not the exception itself.
			throw new RemoteException(e.getLocalizedMessage(), e.getCause());
		}

	}

	@Override
	public File process(String tpAmb, Vector<String> xmls) throws RemoteException {
		try {
			return extractor.process(tpAmb, xmls);
		} catch (Exception e) {
			throw new RemoteException(e.getLocalizedMessage(), e.getCause());
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public Vector<EstadoNFe> findXMLDocument(String query, Hashtable<String, Object> params,
			Hashtable<String, String> tablequery) throws RemoteException {

		XMLDBInterfaceProvider provider = XMLDBProviderFactory.createProvider();
		try {
			// With no query text, the XPath is built from the tablequery criteria. An explicit
			// query makes tablequery unused.
			if (query == null) {
				CreateXPathQuery creator = new CreateXPathQuery();
				query = creator.createXPathQueryFromHashtable(tablequery);
			}
			System.out.println("XPathQuery:" + query);
			Vector<EstadoNFe> res = provider.findXMLDocument(query, params);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException(e.getLocalizedMessage(), e.getCause());
		}

	}

	@Override
	public String saveXMLDocument(String id, String xml, Hashtable<String, String> prop)
			throws RemoteException {

		XMLDBInterfaceProvider provider = XMLDBProviderFactory.createProvider();
		try {
			// Saves through a provider created for this call and turns any failure into a
			// RemoteException.
			return provider.saveXMLDocument(id, xml, prop);
		} catch (Exception e) {
			throw new RemoteException(e.getLocalizedMessage(), e.getCause());
		}

	}

	@Override
	public File createRelatorio(Hashtable<String, String> headerdata, Vector<EstadoNFe> infos)
			throws RemoteException {
		// Builds a fresh PS generator for the header and rows and returns the PDF it produces.
		PSGeneratorPrinter generator = new PSGeneratorPrinter(headerdata, infos);
		generator.create();
		return generator.generatePDF();
	}

	@Override
	public List<Empresa> empresasLFU(String tpAmb, String login) throws RemoteException {
		// Returns the companies a login recently used in an environment, in the order stored in
		// its EmpresaLFU row. With no row, the list is empty.
		DAOGenerico<Empresa> daoEmp = new DAOGenerico<>(Empresa.class);
		DAOGenerico<EmpresaLFU> daoluf = new DAOGenerico<>(EmpresaLFU.class);
		EntidadeLFU eLFU = new EntidadeLFU(login, tpAmb);
		List<Empresa> lista = new ArrayList<>();
		EmpresaLFU empresasluf = daoluf.buscarPorIdObject(eLFU);
		if (empresasluf != null) {
			Vector<String> cnpjs = empresasluf.getCnpjs();
			for (String cnpj : cnpjs) {
				EntidadeCnpj eCnpj = new EntidadeCnpj(cnpj, tpAmb);
				Empresa emp = daoEmp.buscarPorIdObject(eCnpj);
				lista.add(emp);
			}
		}
		// Both DAOs are closed on the normal path before returning.
		daoluf.close();
		daoluf = null;
		daoEmp.close();
		daoEmp = null;

		return lista;

	}

	/**
	 * Records a company in the login's recent list, creating the row on first use. Below the limit
	 * the CNPJ is appended only if absent. Past the limit the last entry is dropped and the CNPJ
	 * is inserted first, with no duplicate check.
	 */
	@Override
	public void registerEmpresaLFU(String tpAmb, String login, Empresa emp)
			throws RemoteException {

		DAOGenerico<EmpresaLFU> daoluf = new DAOGenerico<>(EmpresaLFU.class);
		EntidadeLFU eLFU = new EntidadeLFU(login, tpAmb);
		EmpresaLFU empresasluf = daoluf.buscarPorIdObject(eLFU);

		boolean isnew = false;
		if (empresasluf == null) {
			empresasluf = new EmpresaLFU();
			empresasluf.setLogin(login);
			empresasluf.setAmbiente(tpAmb);
			empresasluf.setCnpjs(new Vector<>());
			isnew = true;
		}
		Vector<String> empresascnpj = empresasluf.getCnpjs();
		// Example with sizeLFU 30: a list of 30 is not over the limit, so it grows to 31. A list
		// of 31 loses index 30 and gets the new CNPJ at index 0, staying at 31.
		if (empresascnpj.size() > sizeLFU) {
			empresascnpj.remove(empresascnpj.size() - 1);
			empresascnpj.insertElementAt(emp.getCnpj(), 0);

		} else {
			if (!empresascnpj.contains(emp.getCnpj()))
				empresascnpj.add(emp.getCnpj());
		}
		empresasluf.setCnpjs(empresascnpj);
		if (isnew)
			daoluf.salvar(empresasluf);
		else
			daoluf.unir(empresasluf);

		daoluf.flush();
		daoluf.close();
		daoluf = null;

	}

	/**
	 * Finds companies of one TIPO_EMPRESA in an environment whose CNPJ and name both contain the
	 * given texts, ignoring case, sorted by name. params must hold "type", and cnpj and
	 * razaosocial must be non-null.
	 */
	@Override
	public List<Empresa> findEmpresa(String tpAmb, String cnpj, String razaosocial,
			Hashtable<String, Object> params) throws RemoteException {

		DAOGenerico<Empresa> daoEmp = new DAOGenerico<>(Empresa.class);
		Empresa.TIPO_EMPRESA type = (Empresa.TIPO_EMPRESA) params.get("type");
		String sql = "SELECT * FROM EMPRESA\n";
		sql += " WHERE AMBIENTE = ?\n";
		// The type enters the SQL as its ordinal number, so the stored TIPO values depend on the
		// enum's declaration order.
		sql += "   AND TIPO = " + type.ordinal() + "\n";
		sql += "   AND LOWER(CNPJ) LIKE ?\n";
		sql += "   AND LOWER(NOME) LIKE ?\n";
		sql += "order by NOME asc";
		System.out.println("Query findEmpresa: \n" + sql);
		Query q = daoEmp.criarNativeQuery(sql);
		q.setParameter(1, tpAmb);
		// Example: cnpj "12AB" becomes the pattern "%12ab%", matching any CNPJ that contains
		// "12ab" once lowercased.
		q.setParameter(2, "%" + cnpj.toLowerCase() + "%");
		q.setParameter(3, "%" + razaosocial.toLowerCase() + "%");
		List<Empresa> o = q.getResultList();
		daoEmp.close();
		daoEmp = null;
		return o;

	}

}
