/*
 * Coordinates a set of remote components behind one GerenciadorInterface: messengers, controllers
 * and event managers keyed by id, XML senders keyed by CNPJ, ERP interfaces, print clients and
 * listeners. The constructor loads the database and per-CNPJ settings, builds one sender per
 * protocol family and assigns each registered CNPJ to one of them, then calls inicializar to
 * register the local components under the id "123". Most note, event and control operations are
 * forwarded to whichever component comes first in the matching table's iteration. Mode changes are
 * stored per CNPJ in StatePersitence and pushed to controllers, messengers and listeners. Queries,
 * users and notifications are delegated to a CockpitPartch instance.
 */
package br.com.lanledor.nfe.gerenciador;

import br.com.lanledor.nfe.cockpitserver.CockpitPartch;
import br.com.lanledor.nfe.controle.Controle;
import br.com.lanledor.nfe.controle.ControleInterface;
import br.com.lanledor.nfe.danfe.ImprimirThread;
import br.com.lanledor.nfe.dpec.sender.SenderDPEC;
import br.com.lanledor.nfe.email.EmailConsomer;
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
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.lanledor.nfe.sender.SenderPort;
import br.com.lanledor.nfe.sender.SenderRemote;
import br.com.lanledor.nfe.sender.util.ConfiguracaoXML;
import br.com.lanledor.nfe.util.BoletoManager;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.DBChecker;
import br.com.lanledor.nfe.util.EmailFinder;
import br.com.lanledor.nfe.util.GerenciadorSenhas;
import br.com.lanledor.nfe.util.PrintFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.TentarDeNovoExecutor;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.SenderConf;
import br.com.lanledor.nfe.util.data.ServicosConfig;
import br.com.ixdeno.sefaz.wrapper.WrapperSender;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import nfeimpressao.LanledorInt;

public class GerenciadorOnce implements GerenciadorInterface {

	/**
	 * Messengers by registration id; inicializar puts the local Mensageiro under "123", and
	 * registrarMensageiro adds more without removing any.
	 */
	private Hashtable<String, MensageiroRemote> mensageiros;

	/**
	 * Controllers by registration id, filled the same way as mensageiros: "123" locally, plus
	 * anything added through registrarControle.
	 */
	private Hashtable<String, ControleInterface> controladores;
	
	/**
	 * Event managers by id; the shown code only ever registers one, under "123".
	 */
	private Hashtable<String, EventManagerInterface> eventmanagers;
	
	/**
	 * Listeners that receive lot, note, mode and notification updates; the same Vector is handed
	 * to ListenerChecker in inicializar.
	 */
	private Vector<GerenciadorListener> listeners;

	/**
	 * Shared with ListenerChecker and with every ListenerThread and NotificationThread, so those
	 * threads and the checker work on one collection of listeners to drop.
	 */
	private Vector<GerenciadorListener> removeListeners;

	/**
	 * Senders keyed by CNPJ after construction; registrarSender and ajustarSenhas clear it and
	 * leave a single entry.
	 */
	private Hashtable<String, SenderRemote> senders;

	/**
	 * ERP callbacks; registrarInterface clears it first, so it holds at most one entry after that
	 * call, and each notify method drops entries whose call throws RemoteException.
	 */
	private Vector<InterfaceERP> interfaces;
	
	/**
	 * Print clients; imprimir drops a client only when creating or starting its print thread
	 * throws.
	 */
	private Vector<LanledorInt> impressoes;
	
	// CNPJ - TIPO SERVIÇO
	private Hashtable<String, String> tipoServicos = new Hashtable<String, String>();

	// CNPJ - TIMEOUTS
	private Hashtable<String, Long> timeouts = new Hashtable<String, Long>();

	// CNPJ - NUMERO DE NOTAS
	private Hashtable<String, Integer> numeroNotas = new Hashtable<String, Integer>();

	// CNPJ - TAMANHO DE ARQUIVO MAXIMO
	private Hashtable<String, Long> tamanhoArquivos = new Hashtable<String, Long>();

	// CNPJ - TEMPO DE PROCESSAMENTO
	private Hashtable<String, Long> tempoProcessamento = new Hashtable<String, Long>();

	/**
	 * Stores and checks passwords per file name for ajustarSenhas and checarSenha.
	 */
	private GerenciadorSenhas senhas;

	/**
	 * Handles every message whose UF property ends up as "dpec" in enviarMensagemXML.
	 */
	private SenderDPEC senderDpec;
	
	/**
	 * Per-CNPJ operating mode (MODO_OP), read and written through getState and setState by every
	 * mode switch and by enviarMensagemXML.
	 */
	private StatePersitence state;

	public GerenciadorOnce() {
		// Must run first: obterBDConfig reads only static ConfiguracaoSys values, so it works
		// before any field here is set, and the database settings are in place before the
		// components below are built.
		PropriedadesSistema.setBdConfig(this.obterBDConfig());

		this.state = new StatePersitence("estados.txt");
		this.senderDpec = new SenderDPEC(this);
		this.mensageiros = new Hashtable<String, MensageiroRemote>();
		this.controladores = new Hashtable<String, ControleInterface>();
		this.eventmanagers = new Hashtable<String, EventManagerInterface>();
		this.interfaces = new Vector<InterfaceERP>();
		this.impressoes= new Vector<LanledorInt>();
		this.listeners = new Vector<GerenciadorListener>();
		this.removeListeners = new Vector<GerenciadorListener>();
		this.senders = new Hashtable<String, SenderRemote>();
		this.senhas = new GerenciadorSenhas();
		this.server = new CockpitPartch();
		// Both senders start as null and stay null if their constructor throws, since each failure
		// is only printed.
		SenderPort sender = null;
		WrapperSender senderv200 = null;
		try {
			sender = new SenderPort(this,ConfiguracaoSys.getArquivoServicos());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			senderv200 = new WrapperSender(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		// Each registered CNPJ gets a sender, a service type and the four limits cached below; the
		// type string decides the sender, e.g. a type "Xv200" maps the CNPJ to senderv200 and
		// stores "X" under both the CNPJ and the CNPJ followed by "v200".
		for (String cnpj : ConfiguracaoSys.obterCNPJsRegistrados()) {
			if(ConfiguracaoSys.getCnpjsTipo().get(cnpj).endsWith("v200")){
				((Hashtable) this.senders).put(cnpj, senderv200);
				this.tipoServicos.put(cnpj, ConfiguracaoSys.getCnpjsTipo().get(cnpj).replace("v200", ""));
				this.tipoServicos.put(cnpj+"v200", ConfiguracaoSys.getCnpjsTipo().get(cnpj).replace("v200", ""));
			}else{
				// Hashtable.put throws NullPointerException on a null value, so if SenderPort
				// failed to build, this catch swallows that and the CNPJ is left without a sender.
				try {
					this.senders.put(cnpj, sender);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.tipoServicos
						.put(cnpj, ConfiguracaoSys.getCnpjsTipo().get(cnpj));
			}
			// These four tables are copied from ConfiguracaoSys here and later overwritten by
			// ajustarMensageiroConfig; obterMensageiroConfig reads them back.
			this.numeroNotas.put(cnpj, ConfiguracaoSys.getNNotas().get(cnpj));
			this.timeouts.put(cnpj, ConfiguracaoSys.getTimeouts().get(cnpj));
			this.tempoProcessamento.put(cnpj, ConfiguracaoSys.getTempoProc()
					.get(cnpj));
			this.tamanhoArquivos.put(cnpj, ConfiguracaoSys.getTamanhoLote()
					.get(cnpj));
		}

		// An exception during inicializar is printed and construction still completes, leaving
		// only the components registered before the failure.
		try {
			this.inicializar();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void carregarModoOp() {
	}

	public void inicializar() throws Exception {
		// The id "123" is fixed: mudarEstadoNormalEnvioContingencia and ajustarSenhas rely on the
		// local entries being under this key.
		mensageiros.put("123", new Mensageiro(this));
		controladores.put("123", new Controle(this));
		eventmanagers.put("123", new EventManagerImpl());
		// EmailConsomer.getInstance is called only for its side effect of creating the singleton
		// when e-mail is enabled.
		if(PropriedadesMain.isEmail()){
			EmailConsomer.getInstance();
		}
		
		DBChecker.init();
		// Passes the live listener and removal vectors, so the checker sees every later
		// registrarListener call and every removal request from listener threads.
		ListenerChecker.initChecker(listeners, removeListeners);
		if (PropriedadesMain.isChecar()) {
			TentarDeNovoExecutor.init();
		}
	}

	/**
	 * Delegates to the first messenger in the table's iteration order, not necessarily "123" once
	 * others are registered; an empty table makes next() throw NoSuchElementException. The same
	 * pattern recurs in many methods below.
	 */
	public void enviarNota(String CNPJEmitente, String CNPJDestino,
			String idNota, String nota, Date data) throws RemoteException {

		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.enviarNota(CNPJEmitente, CNPJDestino, idNota, nota, data);

	}
	
	/**
	 * Uses the first event manager the same way; only "123" is registered in the shown code.
	 */
	public String enviarEvento(String idevento, String keyxml, Hashtable<String,String> props) throws RemoteException {

		Collection<EventManagerInterface> eventmngs = this.eventmanagers.values();

		EventManagerInterface event = eventmngs.iterator().next();

		return event.enviarEvento(idevento, keyxml, props);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#consultarNota(java
	 * .lang.String)
	 */
	public String consultarNota(String idNota) throws RemoteException {
		Collection<ControleInterface> ctrls = this.controladores.values();

		ControleInterface ctrl = ctrls.iterator().next();

		return ctrl.consultarNota(idNota);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#consultarNotaXml(
	 * java.lang.String)
	 */
	public String consultarNotaXml(String idNota) throws RemoteException {
		Collection<ControleInterface> ctrls = this.controladores.values();

		ControleInterface ctrl = ctrls.iterator().next();

		return ctrl.consultarNotaXml(idNota);
	}

	public void enviarNotaErro(String cnpj, String cnpjdest, String idNota,
			String xml, String erro) throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.enviarNotaErro(cnpj, cnpjdest, idNota, xml, erro);
	}

	/**
	 * Synchronized on this manager, so it cannot overlap with another synchronized call such as a
	 * contingency switch or imprimir.
	 */
	public synchronized void tentarEnvioNotas(String cnpj)
			throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.tentarEnvioNotas(cnpj);
	}

	public void checarConsistencia(Vector<String> chaves)
			throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.checarConsistencia(chaves);
	}

	public void cancelarNota(String cnpj, String mod, String serie,
			String numero, String just) throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.cancelarNota(cnpj, mod, serie, numero, just);
	}

	public void cancelarNota(String cnpj, String idNota, String justificativa)
			throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.cancelarNota(cnpj, idNota, justificativa);
	}

	public String inutilizarNota(String UF, String ano, String cnpj,
			String mod, String serie, String ini, String fim, String just)
			throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		return mensageiro.inutilizarNota(UF, ano, cnpj, mod, serie, ini, fim,
				just);
	}

	public void inutilizarNumero(String idNota, String justificativa)
			throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.inutilizarNumero(idNota, justificativa);
	}

	/**
	 * Unknown ids are reported as RemoteException carrying the id rather than returning null; a
	 * null id makes Hashtable.get throw NullPointerException.
	 */
	public MensageiroRemote obterMensageiro(String id) throws RemoteException {
		MensageiroRemote mensageiro = mensageiros.get(id);

		if (mensageiro == null) {
			throw new RemoteException("Mensageiro com id: " + id
					+ " nao registrado");
		}
		return mensageiro;
	}

	public ControleInterface obterControlador(String id) throws RemoteException {
		ControleInterface controle = this.controladores.get(id);

		if (controle == null) {
			throw new RemoteException("Controle com id: " + id
					+ " nao registrado");
		}
		return controle;
	}

	/**
	 * Adds or replaces the controller for the id; unlike registrarSender, existing entries for
	 * other ids are kept.
	 */
	public void registrarControle(String id, ControleInterface controle)
			throws RemoteException {
		this.controladores.put(id, controle);
		System.out.println("Controle registrado: " + id + " list-> "
				+ this.controladores.toString());
	}

	public void registrarMensageiro(String id, MensageiroRemote mensageiro)
			throws RemoteException {
		this.mensageiros.put(id, mensageiro);
		System.out.println("Mensageiro registrado: " + id + " list-> "
				+ this.mensageiros.toString());
	}

	/**
	 * Returns a new Vector of the current ids, so later registrations do not change a list already
	 * returned.
	 */
	public Vector<String> obterMensageiros() throws RemoteException {
		Vector<String> msns = new Vector<String>();

		for (String ip : this.mensageiros.keySet()) {
			msns.add(ip);
		}

		return msns;
	}

	/**
	 * Keeps, per CNPJ, a Vector of distinct objects: the list is created on first use, duplicates
	 * by equals are skipped, and the put stores the list back for the case where it was new.
	 */
	private void adicionarObjeto(String cnpj, Hashtable hash, Object obj) {
		Vector lista = (Vector) hash.get(cnpj);

		if (lista == null) {
			lista = new Vector();
		}

		if (!lista.contains(obj)) {
			lista.add(obj);
		}

		hash.put(cnpj, lista);
	}

	public Vector<String> obterControles() throws RemoteException {
		Vector<String> ctrls = new Vector<String>();

		for (String ip : this.controladores.keySet()) {
			ctrls.add(ip);
		}

		return ctrls;
	}

	/**
	 * Asks every messenger, without stopping early, and returns true if at least one answers
	 * getEstado without throwing; any exception simply counts that messenger as inactive.
	 */
	private boolean isMensageiroAtivo(String cnpj) {
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		boolean temAtivo = false;

		for (MensageiroRemote msn : msns) {
			try {
				msn.getEstado(cnpj);
				temAtivo = true;
			} catch (Exception e) {
			}
		}

		return temAtivo;
	}

	/**
	 * Acts only when the CNPJ is not already in contingency, so repeated calls do not notify
	 * anyone again. The state is saved first, then every controller, every messenger and finally
	 * every listener learn of it.
	 */
	public synchronized void mudarEstadoContingencia(String cnpj)
			throws RemoteException {
		if (this.state.getState(cnpj) != MODO_OP.CONTINGENCIA) {
			this.state.setState(cnpj, MODO_OP.CONTINGENCIA);

			Collection<ControleInterface> ctrls = this.controladores.values();
			
			for (ControleInterface ctrl : ctrls) {
				ctrl.mudarEstadoContingencia(cnpj);
			}
			
			Collection<MensageiroRemote> msns = this.mensageiros.values();

			for (MensageiroRemote msn : msns) {
				msn.mudarEstadoContingencia(cnpj);
			}
			String tpAmb = tipoServicos.get(cnpj);
			// Listeners get the enum constant's name as tpEmis and the CNPJ's stored service type
			// as tpAmb.
			this.changeOp(cnpj, MODO_OP.CONTINGENCIA+"", tpAmb);
		}

	}

	/**
	 * Unlike the other switches this one has no guard and runs on every call; all controllers are
	 * told, but only the messenger under "123" is, and listeners receive no changeOp. A missing
	 * "123" entry makes the call throw NullPointerException.
	 */
	public synchronized void mudarEstadoNormalEnvioContingencia(String cnpj)
			throws RemoteException {
		
		this.state.setState(cnpj, MODO_OP.NORMAL);

		Collection<ControleInterface> ctrls = this.controladores.values();

		for (ControleInterface ctrl : ctrls) {
			ctrl.mudarEstadoNormal(cnpj);
		}

		mensageiros.get("123").mudarEstadoNormal(cnpj);

	}

	/**
	 * Guarded like mudarEstadoContingencia, so it only acts when the stored mode is not already
	 * NORMAL.
	 */
	public void mudarEstadoNormalSemEnvio(String cnpj) throws RemoteException {
		if (this.state.getState(cnpj) != MODO_OP.NORMAL) {
			this.state.setState(cnpj, MODO_OP.NORMAL);

			Collection<ControleInterface> ctrls = this.controladores.values();

			for (ControleInterface ctrl : ctrls) {
				ctrl.mudarEstadoNormal(cnpj);
			}

			Collection<MensageiroRemote> msns = this.mensageiros.values();

			for (MensageiroRemote msn : msns) {
				msn.mudarEstadoNormalSemEnvio(cnpj);
			}
			
			String tpAmb = tipoServicos.get(cnpj);
			this.changeOp(cnpj, MODO_OP.NORMAL+"", tpAmb);

		}
	}

	public Hashtable[] obterTodosServicos() throws RemoteException {
		return ConfiguracaoSys.obterTodosServicos();
	}

	/**
	 * Maps the stored mode to a code: CONTINGENCIA gives 0, NORMAL 1, CONTINGENCIA_DPEC 3, and
	 * every other value, including CONTINGENCIA_SCAN and a CNPJ with no stored mode, gives 4.
	 */
	public int estadoOperacao(String cnpj) throws RemoteException {
		MODO_OP estado = this.state.getState(cnpj);

		if (estado == MODO_OP.CONTINGENCIA) {
			return 0;
		} else if (estado == MODO_OP.NORMAL) {
			return 1;
		} else if (estado == MODO_OP.CONTINGENCIA_DPEC) {
			return 3;
		} else {
			return 4;
		}
	}

	public Vector<String> obterCNPJRegistrados() throws RemoteException {
		return ConfiguracaoSys.obterCNPJsRegistrados();
	}

	public void registrarListener(GerenciadorListener listener)
			throws RemoteException {
		this.listeners.add(listener);
	}

	public void registrarImpressao(LanledorInt impressao)
			throws RemoteException {
		this.impressoes.add(impressao);
		System.out.println("Impressao registrado: " + impressao.toString());
	}
	
	/**
	 * Each print client gets its own thread, so this returns without waiting for printing. Only
	 * exceptions thrown while building or starting that thread are caught; failures inside the
	 * thread are not seen here.
	 */
	public synchronized void imprimir(String chaveNota, String estado, String xml, Hashtable<String,String> prop)
			throws RemoteException {
		try {
			Vector<LanledorInt> remove = new Vector<LanledorInt>();
			for (LanledorInt imp : this.impressoes) {
				try {
					ImprimirThread r = new ImprimirThread(imp,chaveNota,estado,xml,prop);
					Thread t = new Thread(r);
					t.start();
				} catch (Exception e) {		
					System.out.println("Eliminando impressao:"+e.getLocalizedMessage());
					remove.add(imp);
				}

			}

			// Removal happens after the loop because removing from the Vector while iterating over
			// it would make the iterator throw ConcurrentModificationException.
			for (LanledorInt tar : remove) {
				this.impressoes.remove(tar);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Erro na chamada de impressao");
		}


	}
	
	
	
	private Hashtable<String, LanledorInt> stubs = new Hashtable<String, LanledorInt>();

	private CockpitPartch server;

	@Override
	public String assinar(String cnpj,String xml, String tag) throws RemoteException {
		Collection<SenderRemote> sendersCNPJ = this.senders.values();

		SenderRemote sender = sendersCNPJ.iterator().next();

		return sender.assinarCNPJ(cnpj,xml, tag);

	}
	
	
	/**
	 * A listener that throws is logged and the loop goes on to the next, so one failure does not
	 * stop the others from being updated.
	 */
	public void atualizarLote(EstadoLote lote) throws RemoteException {

		for (GerenciadorListener lis : this.listeners) {
			try {
				lis.atualizarLote(lote);
			} catch (Exception e) {
				System.out.println("Eliminando listener:"+e.getMessage());
			}
		}
	}

	public void atualizarInut(String serie, String cnpj, String numero,
			String codigo, String something, String modo) throws RemoteException {
		try {
			for (GerenciadorListener lis : this.listeners) {
				try {
					lis.atualizarInut(serie, cnpj, numero, codigo,
							something, modo);
				} catch (Exception e) {
					System.out.println("Problemas:"+e.getLocalizedMessage());
				}

			}
		} catch (Exception e) {
			System.out.println("Erro atualizando nota cockpit");
		}

	}
	
	/**
	 * Each listener is called in turn and its failure is only logged; the outer catch covers
	 * errors from the iteration itself.
	 */
	public void changeOp(String cnpj, String tpEmis, String tpAmb) throws RemoteException {
		try {
			for (GerenciadorListener lis : this.listeners) {
				try {
					lis.changeOp(cnpj,tpEmis,tpAmb);
				} catch (Exception e) {
					System.out.println("Problemas:"+e.getLocalizedMessage());
				}

			}
		} catch (Exception e) {
			System.out.println("Erro atualizando nota cockpit");
		}

	}
	

	/**
	 * Each listener is updated on its own thread, so a slow or unreachable listener does not delay
	 * this call or the others.
	 */
	public void atualizarNota(EstadoNFe nota) throws RemoteException {

		for (GerenciadorListener lis : this.listeners) {
			ListenerThread lt = new ListenerThread(lis, nota, removeListeners);
			Thread t = new Thread(lt);
			t.start();
		}
	}
	
	public void notificarArquivos(Notificacao not) throws RemoteException{
		// The notification is saved through the server before listeners are told, so it is already
		// stored when any thread runs.
		this.server.salvarNot(not);
		
		for (GerenciadorListener lis : this.listeners) {
			NotificationThread nt = new NotificationThread(lis, not, removeListeners);
			Thread t = new Thread(nt);
			t.start();
		}
	}
	
	public List<Notificacao> obterNotificacoes(Date d1, Date d2) throws RemoteException{
		return this.server.obterNotificacoes(d1,d2);
	}

	@Override
	public String enviarMensagemXML(String idServico, String cnpj,
			String cabecalho, String xml, java.util.Hashtable prop)
			throws RemoteException {
		

		this.senders.values();

		SenderRemote sender = this.senders.get(cnpj);

		try {
			if(cnpj == null){
				prop.put("TIPO", ConfiguracaoSys.getTipoAmbiente());
			}else{
				// The mode decides the UF: CONTINGENCIA_SCAN sets "scan" and CONTINGENCIA_DPEC
				// sets "dpec", overwriting any UF the caller passed; in other modes the caller's
				// UF is kept. TIPO is always replaced by the CNPJ's stored service type.
				prop.put("TIPO", this.tipoServicos.get(cnpj));
				MODO_OP modo = this.state.getState(cnpj);
				if(modo.equals(MODO_OP.CONTINGENCIA_SCAN)){
					prop.put("UF", "scan");
				}
				if(modo.equals(MODO_OP.CONTINGENCIA_DPEC)){
					prop.put("UF", "dpec");
				}
			}
			// Any message whose UF is "dpec", whether set by the mode or by the caller, goes to
			// senderDpec with only the xml and TIPO; the per-CNPJ sender is not used.
			if(prop.get("UF").equals("dpec")){
				return this.senderDpec.send(xml, prop.get("TIPO").toString());
			}
			System.out.println("Prop:"+prop.toString());
			
			return sender.enviarMensagemXML(idServico, cnpj, cabecalho, xml, prop);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Clears the table first, so after this call only the given id maps to a sender and the
	 * per-CNPJ entries from the constructor are gone.
	 */
	public void registrarSender(String id, SenderRemote sender)
			throws RemoteException {
		this.senders.clear();
		this.senders.put(id, sender);
		System.out.println("Sender registrado: " + id + " list-> "
				+ this.senders.toString());

	}

	public void registrarInterface(String id, InterfaceERP retorno)
			throws RemoteException {
		this.interfaces.clear();
		this.interfaces.add(retorno);
		System.out.println("Interface registrada: " + id + " list-> "
				+ this.interfaces.toString());
	}

	/**
	 * Only RemoteException marks an interface for removal; other exceptions end the loop and
	 * propagate to the caller. The same rule holds for every ERP notify method below.
	 */
	public void notificarNotasCancelamentoERP(String[] idNotas)
			throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarNotasCancelamentoERP(idNotas);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:"+e.getMessage());
				remove.add(interf);
			}
		}

		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}

	}

	public void notificarNotaERP(String chave, String modo, String protocolo)
			throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				System.out.println("Notificando ERP");
				interf.notificarNotaERP(chave, modo, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:"+e.getMessage());
				remove.add(interf);
			}
		}

		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}

	}

	/**
	 * Forwards the exception details to every ERP interface and drops those that cannot be
	 * reached.
	 */
	public void retornoExcecao(String chaveNFe, String metodoAraujoInt,
			String mensagemExcecao) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		System.out.println("Passando execao!!");

		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.retornoExcecao(chaveNFe, metodoAraujoInt, mensagemExcecao);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:"+e.getMessage());
				remove.add(interf);
			}
		}

		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}

	}

	@Override
	public void notificarProtocoloCancelamentoContingecia(String chaveNota,
			String protocolo) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarProtocoloCancelamentoContingecia(chaveNota, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:"+e.getMessage());
				remove.add(interf);
			}
		}

		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}

	}

	@Override
	public void notificarProtocoloCancelamentoNormal(String chaveNota, String protocolo)
			throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarProtocoloCancelamentoNormal(chaveNota, protocolo);

			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:"+e.getMessage());
				remove.add(interf);
			}
		}

		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}

	}

	@Override
	public void notificarProtocoloInutilizcaoContingecia(String chaveNota,
			String protocolo) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarProtocoloInutilizcaoContingecia(chaveNota, protocolo);

			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:"+e.getMessage());
				remove.add(interf);
			}
		}

		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}

		
	}

	@Override
	public void notificarProtocoloInutilizcaoNormal(String chaveNota,
			String protocolo) throws RemoteException {
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarProtocoloInutilizcaoNormal(chaveNota, protocolo);

			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:"+e.getMessage());
				remove.add(interf);
			}
		}

		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}

	}

	@Override
	public void reImprimirNota(String idNota) throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.reImprimirNota(idNota);		
	}

	@Override
	public void enviarEmailNota(String id) throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.sendEmail(id);	
	}

	@Override
	public void registrarUsuario(Usuario usuario, Perfil perfil) throws RemoteException {
		this.server.registrarUsuario(usuario, perfil);
		
	}

	@Override
	public void removerUsuario(Usuario usuario) throws RemoteException{
		this.server.removerUsuario(usuario);
		
	}

	@Override
	public Usuario obterUsuario(String login, String senha) throws RemoteException{
		return this.server.obterUsuario(login, senha);
	}

	@Override
	public boolean login(String login, String senha) throws RemoteException {
		return this.server.login(login, senha);
	}

	@Override
	public List<LogNFe> obterHistorico(String idNota) throws RemoteException {
		return this.server.obterHistorico(idNota);
	}

	@Override
	public List<LogEnvioEmail> logemail(String keyxml, final Hashtable<String, String> props)
			throws RemoteException {
		return this.server.logEmail(keyxml);
	}

	@Override
	public Vector obterNotas(Date d1, Date d2) throws RemoteException {
		return this.server.obterNotas(d1,d2);
	}

	@Override
	public Vector<EstadoNFe> obterNotas(String CNPJDestinatario, String serie,
			String n1, String n2, Date d1, Date d2) throws RemoteException {
		return this.server.obterNotas(CNPJDestinatario,serie,n1,n2,d1,d2);
	}

	@Override
	public Vector<EstadoLote> obterLotes(Date d1) throws RemoteException {
		return this.server.obterLotes(d1);
	}

	@Override
	public CodigoNFe obterCodigo(int codigo) throws RemoteException {
		return this.server.obterCodigo(codigo);
		
	}

	@Override
	public void ajustarSenhas(Hashtable<String, String> senhas) throws RemoteException {
		for (String arquivo : senhas.keySet()) {
			this.senhas.salvarSenha(arquivo, senhas.get(arquivo));
		}
		
		try {
			this.senders.clear();
			SenderPort s = new SenderPort(this, ConfiguracaoSys.getArquivoServicos());
			this.senders.put("123", s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean checarSenha(String arquivo, String senha) throws RemoteException {
		return this.senhas.checarSenha(arquivo, senha);
	}

	@Override
	public EstadoLote obterLote(String idNota) throws RemoteException {
		return this.server.obterLote(idNota);
	}

	@Override
	public Vector<EstadoNFe> obterNotas(String idLote) throws RemoteException {
		return this.server.obterNotas(idLote);
	}

	@Override
	public EstadoRecibo obterRecibo(String idLote) throws RemoteException {
		return this.server.obterRecibo(idLote);
	}

	@Override
	public void notificarControle(String cnpj, String idLote, String recibo,
			Set<String> notas) throws RemoteException {
		Collection<ControleInterface> ctrls = this.controladores.values();

		ControleInterface ctrl = ctrls.iterator().next();

		ctrl.notificarControle(cnpj,idLote,recibo,notas);	
	}
	
	@Override
	public void trocarSenha(String login, String senha) throws RemoteException {
		this.server.trocarSenha(login,senha);
		
	}

	@Override
	public Hashtable<String, String> obterNomesFantasia()
			throws RemoteException {
		return ConfiguracaoSys.getNomesFantasia();
	}

	@Override
	public void ajustarTipoServico(String cnpj, String tipo)
			throws RemoteException {
		this.tipoServicos.put(cnpj, tipo);

		Collection<MensageiroRemote> msns = this.mensageiros.values();

		for (MensageiroRemote msn : msns) {
			msn.ajustarTipoServicos(this.tipoServicos);
		}

	}

	@Override
	public String obterTipoServico(String cnpj) throws RemoteException {
		return this.tipoServicos.get(cnpj);
	}

	/**
	 * Sends the new limits to every messenger and the processing time to every controller before
	 * updating the local caches, so a remote failure partway leaves the caches unchanged.
	 */
	public void ajustarMensageiroConfig(String cnpj, MensageiroConfig conf)
			throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		for (MensageiroRemote msn : msns) {
			msn.numeroNotas(cnpj, conf.getNumeroNotas());
			msn.timeOut(cnpj, conf.getTimeout());
			msn.tamanhoLote(cnpj, conf.getTamanhoLote());
		}

		Collection<ControleInterface> ctrls = this.controladores.values();

		for (ControleInterface ctrl : ctrls) {
			ctrl.tempoProcessamento(cnpj, conf.getTempoProc());
		}

		this.numeroNotas.put(cnpj, conf.getNumeroNotas());
		this.timeouts.put(cnpj, conf.getTimeout());
		this.tamanhoArquivos.put(cnpj, conf.getTamanhoLote());
		this.tempoProcessamento.put(cnpj, conf.getTempoProc());

	}

	/**
	 * Combines the stored mode with the cached limits; a CNPJ never configured gives null for each
	 * cached value.
	 */
	public MensageiroConfig obterMensageiroConfig(String cnpj) throws RemoteException{
		MensageiroConfig conf = new MensageiroConfig();
		conf.setOp(this.state.getState(cnpj));
		conf.setNumeroNotas(this.numeroNotas.get(cnpj));
		conf.setTimeout(this.timeouts.get(cnpj));
		conf.setTempoProc(this.tempoProcessamento.get(cnpj));
		conf.setTamanhoLote(this.tamanhoArquivos.get(cnpj));
		conf.setCnpj(cnpj);
		return conf;
	}
	@Override
	public void ajustarServicosConfig(ServicosConfig conf)
			throws RemoteException {
	}

	@Override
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

	@Override
	public Hashtable<String, String> obterTipoServicos() throws RemoteException {
		return this.tipoServicos;
	}
	
	@Override
	public BaseDadosConfig obterBDConfig(){
		BaseDadosConfig conf = new BaseDadosConfig();
		
		conf.setUrl(ConfiguracaoSys.getURL_CONECTION());
		conf.setSenha(ConfiguracaoSys.getPASSWORD());
		conf.setUsuario(ConfiguracaoSys.getUSER_NAME());
		conf.setNomeDriver(ConfiguracaoSys.getDRIVER());
		// The toplink property is always "update" here.
		conf.setToplinkProp("update");
		
		
			return conf;
	}

	@Override
	public void ajustarTodosServicos(Hashtable[] servicos)
			throws RemoteException {
		ConfiguracaoSys.ajustarTodosServicos(servicos);

		Collection<SenderRemote> senderss = this.senders.values();
		for (SenderRemote remote : senderss) {

		}

	}
	
	@Override
	public SenderConf obterSenderConfig() throws RemoteException {
		SenderConf conf = new SenderConf();
		ConfiguracaoXML senderConfig = ConfiguracaoSys.getSenderConfig();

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

	@Override
	public void todoEmContingencia() throws RemoteException {
		Vector<String> cnpjs = this.obterCNPJRegistrados();

		for (String cnpj : cnpjs) {
			System.out.println("enviando: " + cnpj);
			this.mudarEstadoNormalEnvioContingencia(cnpj);
		}

	}

	@Override
	public void criarDpec(String cnpj) throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.criarDpec(cnpj);	
	}

	@Override
	public void enviarNotasDpec(String cnpj) throws RemoteException {
		this.mudarEstadoNormalSemEnvio(cnpj);
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.enviarNotasDpec(cnpj);
	}

	@Override
	public void mudarEstadoDpec(String cnpj) throws RemoteException {
		this.state.setState(cnpj, MODO_OP.CONTINGENCIA_DPEC);
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.mudarEstadoDpec(cnpj);
		this.changeOp(cnpj, "DPEC", "2");
	}

	@Override
	public String obterXml(String idNota) throws RemoteException {
		return this.server.obterXml(idNota);
	}

	@Override
	public void findProtocol(String cnpj, String serie, String numero) throws RemoteException {
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.findProtocol(cnpj, serie, numero);
		
	}	

	/**
	 * Returns an empty Vector instead of searching when printing is disabled in PropriedadesMain.
	 */
	public Vector<String> findPrinters() throws RemoteException{
		if(PropriedadesMain.isPrinter()){
			return PrintFinder.getInstance().findPrinter();
		}else{
			return new Vector<String>();
		}
	}

	public Hashtable<String, String> obterImpressorasDefault() throws RemoteException{
		return PrintFinder.getInstance().obterImpressorasDefault();
	}
	
	public Hashtable<String, String> obterImpressorasPermitidas() throws RemoteException{
		return PrintFinder.getInstance().obterImpressorasPermitidas();
	}
	
	/**
	 * Printer settings are held by the PrintFinder singleton, shared with every other caller of
	 * getInstance.
	 */
	public void setPrinter(String codigo, String printer) throws RemoteException{
		PrintFinder.getInstance().setPrinter(codigo, printer);
	}
	
	public Vector<EstadoNFe> findNota(String cnpj, String serie, String ini, String fim, Date data) throws RemoteException{
		return this.server.findNota(cnpj,serie,ini,fim,data);
	}

	@Override
	public void mudarEstadoScan(String cnpj) throws RemoteException {
		System.out.println("Mudando SCAN");
		this.state.setState(cnpj, MODO_OP.CONTINGENCIA_SCAN);
		Collection<MensageiroRemote> msns = this.mensageiros.values();

		MensageiroRemote mensageiro = msns.iterator().next();

		mensageiro.mudarEstadoScan(cnpj);
		this.changeOp(cnpj, "SCAN", "2");
		
	}

	 /**
	  * Stores the XML in BoletoManager's shared table; a second call with the same id replaces the
	  * earlier XML.
	  */
	 public void addBoletoXML(String id, String xml) throws RemoteException{
		 BoletoManager.getXmls().put(id, xml);
	 }

	@Override
	public byte[] downloadPDF(String id) throws RemoteException {
		return this.server.downloadPDF(id);
	}
	 
	public Vector<EstadoNFe> obterNotas(Vector<String> cnpjs, String serie, String n1, String n2, Date d1, Date d2) throws RemoteException{
		return this.server.obterNotas(cnpjs, serie,n1,n2,d1,d2);
	}

	@Override
	public void notificarArquivoNaoTratado(String nomeArquivo, String motivo,
			String chave) throws RemoteException {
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
		EmailFinder.getEmailsdest().put(codigo, emaildest);
		EmailFinder.getEmailstransp().put(codigo, emailtransp);
	}

	@Override
	public CadastroEmail getEmails(String cnpj) throws RemoteException {
		CadastroEmail cad = EmailConsomer.getInstance().findEmails(cnpj);
		return cad;
	}

	@Override
	public void updateEmail(Hashtable<String, String> table)
			throws RemoteException {
		EmailConsomer.getInstance().updateEmails(table);
		
	}
	
	@Override
	public String adicionarEvento(String keyxml,EventoInfo info, Hashtable<String,String> props) throws RemoteException {

		Collection<EventManagerInterface> eventmngs = this.eventmanagers.values();

		EventManagerInterface event = eventmngs.iterator().next();

		return event.adicionarEvento(keyxml, info, props);
	}

	@Override
	public List<EventoInfo> obterEventos(String keyxml,Hashtable<String,String> props) throws RemoteException {
		Collection<EventManagerInterface> eventmngs = this.eventmanagers.values();

		EventManagerInterface event = eventmngs.iterator().next();

		return event.obterEventos(keyxml, props);
	}
	
	@Override
	public EstadoNFe getEstadoNFe(String id) throws RemoteException{
		return this.server.getEstadoNFe(id);
	}

}
