/*
 * Acts as the central hub that remote components register with, and routes calls between them by
 * identifier and by CNPJ. Mensageiros, controllers and a sender are kept in tables filled by the
 * registrar methods. Most operations forward to whichever entry a table's iterator returns first,
 * while mode changes and configuration pushes go to every registered entry. Per-CNPJ operating
 * mode, service type and batching settings are loaded from ConfiguracaoSys in the constructor and
 * then kept here, so estadoOperacao and obterMensageiroConfig report the values last set through
 * this object. User, note and batch queries go to a CockpitServer created at construction.
 */
package br.com.lanledor.nfe.gerenciador;

import br.com.lanledor.nfe.cockpitserver.CockpitServer;
import br.com.lanledor.nfe.controle.ControleInterface;
import br.com.lanledor.nfe.email.EmailConsomer;
import br.com.lanledor.nfe.erpinterface.InterfaceERP;
import br.com.lanledor.nfe.mensageiro.MensageiroRemote;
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
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorSenhas;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.SenderConf;
import br.com.lanledor.nfe.util.data.ServicosConfig;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import nfeimpressao.LanledorInt;

/**
 * The collections are Hashtable and Vector, so each single read or write is synchronized, but the
 * loops over values() and the later remove passes are not atomic against concurrent registrations.
 * Only mudarEstadoNormalEnvioContingencia is declared synchronized, so it is serialized only
 * against other calls to itself.
 */
public class Gerenciador implements GerenciadorInterface {

	/**
	 * Mensageiros keyed by the id passed to registrarMensageiro. A second registration under the
	 * same id replaces the first, and no method here removes entries.
	 */
	private Hashtable<String, MensageiroRemote> mensageiros;

	/**
	 * Controllers keyed by the id passed to registrarControle, with the same replace-on-same-id
	 * rule as mensageiros.
	 */
	private Hashtable<String, ControleInterface> controladores;

	/**
	 * Cockpit listeners told about batch and note updates. A listener whose callback throws any
	 * exception is dropped after the notification loop.
	 */
	private Vector<GerenciadorListener> listeners;

	/**
	 * Both registrarSender and ajustarSenhas clear this table before adding, so it holds at most
	 * one sender at a time.
	 */
	private Hashtable<String, SenderRemote> senders;

	/**
	 * registrarInterface clears this Vector before adding, so it holds at most one ERP interface.
	 * That interface is dropped when a notification to it throws RemoteException.
	 */
	private Vector<InterfaceERP> interfaces;

	/**
	 * Print clients are appended by registrarImpressao without a duplicate check, and are dropped
	 * when imprimeDanfe throws RemoteException.
	 */
	private Vector<LanledorInt> impressoes;

	/**
	 * Service type per CNPJ. Every CNPJ is seeded with the same global ambiente value, and
	 * ajustarTipoServico can then change it per CNPJ. enviarMensagemXML copies it into the TIPO
	 * property of each outgoing message.
	 */
	private Hashtable<String, String> tipoServicos = new Hashtable<String, String>();

	/**
	 * Current mode per CNPJ, written by the mode-change methods and read by estadoOperacao and
	 * obterMensageiroConfig.
	 */
	private Hashtable<String, MODO_OP> modoAtual = new Hashtable<String, MODO_OP>();

	/**
	 * Timeout, note count, batch size and processing time per CNPJ are cached here only so that
	 * obterMensageiroConfig can return them. ajustarMensageiroConfig pushes the live values to the
	 * remotes.
	 */
	private Hashtable<String, Long> timeouts = new Hashtable<String, Long>();

	private Hashtable<String, Integer> numeroNotas = new Hashtable<String, Integer>();

	/**
	 * Holds the values from getTamanhoLote and conf.getTamanhoLote(), and is returned through
	 * setTamanhoLote.
	 */
	private Hashtable<String, Long> tamanhoArquivos = new Hashtable<String, Long>();

	private Hashtable<String, Long> tempoProcessamento = new Hashtable<String, Long>();

	/**
	 * Saves passwords per file name through salvarSenha and verifies them in checarSenha.
	 */
	private GerenciadorSenhas senhas;

	/**
	 * Backs the user, login, history, note, batch and receipt queries.
	 */
	private CockpitServer server;

	/**
	 * Builds all tables, then seeds the per-CNPJ state from ConfiguracaoSys, so a new instance
	 * starts with the configured mode for every registered CNPJ.
	 */
	public Gerenciador() {
		// Runs first, before CockpitServer is constructed, so the database settings are already in
		// PropriedadesSistema when the server is built. obterBDConfig reads only ConfiguracaoSys,
		// so calling it before the fields are assigned is valid.
		PropriedadesSistema.setBdConfig(this.obterBDConfig());
		this.mensageiros = new Hashtable<String, MensageiroRemote>();
		this.controladores = new Hashtable<String, ControleInterface>();
		this.interfaces = new Vector<InterfaceERP>();
		this.impressoes = new Vector<LanledorInt>();
		this.listeners = new Vector<GerenciadorListener>();
		this.senders = new Hashtable<String, SenderRemote>();
		this.senhas = new GerenciadorSenhas();
		this.server = new CockpitServer();
		// Every registered CNPJ gets the global ambiente and mode plus its own batching values.
		// Hashtable rejects null values, so a CNPJ missing from any of the four per-CNPJ maps, or
		// a null global value, makes the constructor throw NullPointerException.
		for (String cnpj : ConfiguracaoSys.obterCNPJsRegistrados()) {
			this.tipoServicos.put(cnpj, ConfiguracaoSys.getTipoAmbiente());
			this.modoAtual.put(cnpj, ConfiguracaoSys.getModoOperacao());
			this.numeroNotas.put(cnpj, (Integer) ConfiguracaoSys.getNNotas().get(cnpj));
			this.timeouts.put(cnpj, (Long) ConfiguracaoSys.getTimeouts().get(cnpj));
			this.tempoProcessamento.put(cnpj, (Long) ConfiguracaoSys.getTempoProc().get(cnpj));
			this.tamanhoArquivos.put(cnpj, (Long) ConfiguracaoSys.getTamanhoLote().get(cnpj));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#enviarNota(java. lang .String, java.lang.String, java.lang.String, java.lang.String,
	 * java.util.Date)
	 */
	public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String nota, Date data) throws RemoteException {
		// Takes whichever mensageiro the Hashtable iterator yields first, and Hashtable defines no
		// order, so with several registered the target can be any of them. With none registered,
		// next() throws NoSuchElementException, which is not a RemoteException.
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNota(CNPJEmitente, CNPJDestino, idNota, nota, data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#consultarNota(java.
	 * lang.String)
	 */
	public String consultarNota(String idNota) throws RemoteException {
		// Uses the same first-entry selection over controllers. An empty table makes next() throw
		// NoSuchElementException.
		Collection<ControleInterface> ctrls = this.controladores.values();
		ControleInterface ctrl = ctrls.iterator().next();
		return ctrl.consultarNota(idNota);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#consultarNotaXml(
	 * java .lang.String)
	 */
	public String consultarNotaXml(String idNota) throws RemoteException {
		// Picks a controller the same way as consultarNota and returns its XML result unchanged.
		Collection<ControleInterface> ctrls = this.controladores.values();
		ControleInterface ctrl = ctrls.iterator().next();
		return ctrl.consultarNotaXml(idNota);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#enviarNotaErro(java
	 * .lang .String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */

	public void enviarNotaErro(String cnpj, String cnpjdest, String idNota, String xml, String erro) throws RemoteException {
		// Forwards the note and its error text to the first mensageiro only.
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNotaErro(cnpj, cnpjdest, idNota, xml, erro);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#tentarEnvioNotas
	 * (java.lang.String)
	 */
	public void tentarEnvioNotas(String cnpj) throws RemoteException {
		// The mensageiro retries sending for the CNPJ first, then a controller checks receipts. If
		// the first remote call throws, the receipt check never runs.
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.tentarEnvioNotas(cnpj);
		Collection<ControleInterface> ctrls = this.controladores.values();
		ControleInterface controle = ctrls.iterator().next();
		controle.tentarChecarRecibos(cnpj);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#cancelarNota(java
	 * .lang.String, java.lang.String, java.lang.String)
	 */
	public void cancelarNota(String cnpj, String idNota, String justificativa) throws RemoteException {
		// Only the first mensageiro receives the cancellation; the others are not told.
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.cancelarNota(cnpj, idNota, justificativa);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#inutilizarNota(java
	 * .lang.String, java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String inutilizarNota(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim, String just) throws RemoteException {

		// The inutilization result from the chosen mensageiro is returned unchanged.
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		return mensageiro.inutilizarNota(UF, ano, cnpj, mod, serie, ini, fim, just);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterMensageiro(java
	 * .lang.String)
	 */
	public MensageiroRemote obterMensageiro(String id) throws RemoteException {
		// An unknown id raises a RemoteException that names the id, instead of returning null. A
		// null id makes Hashtable.get throw NullPointerException.
		MensageiroRemote mensageiro = this.mensageiros.get(id);
		if (mensageiro == null) {
			throw new RemoteException("Mensageiro com id: " + id + " nao registrado");
		}
		return mensageiro;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterControlador
	 * (java.lang.String)
	 */
	public ControleInterface obterControlador(String id) throws RemoteException {
		// Applies the same rule as obterMensageiro: an unknown id raises RemoteException and a
		// null id raises NullPointerException.
		ControleInterface controle = this.controladores.get(id);
		if (controle == null) {
			throw new RemoteException("Controle com id: " + id + " nao registrado");
		}
		return controle;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#registrarControle
	 * (java.lang.String, br.com.lanledor.nfe.controle.ControleInterface)
	 */
	public void registrarControle(String id, ControleInterface controle) throws RemoteException {
		// An existing entry under the same id is overwritten. The log prints the whole table using
		// each remote's toString.
		this.controladores.put(id, controle);
		System.out.println("Controle registrado: " + id + " list-> " + this.controladores.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#registrarMensageiro
	 * (java.lang.String, br.com.lanledor.nfe.mensageiro.MensageiroRemote)
	 */
	public void registrarMensageiro(String id, MensageiroRemote mensageiro) throws RemoteException {
		// An existing entry under the same id is overwritten, the same as in registrarControle.
		this.mensageiros.put(id, mensageiro);
		System.out.println("Mensageiro registrado: " + id + " list-> " + this.mensageiros.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterMensageiros
	 * ()
	 */
	public Vector<String> obterMensageiros() throws RemoteException {
		// Copies the keys into a new Vector, so changing the returned list does not change the
		// table.
		Vector<String> msns = new Vector<String>();
		for (String ip : this.mensageiros.keySet()) {
			msns.add(ip);
		}
		return msns;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterControles()
	 */
	public Vector<String> obterControles() throws RemoteException {
		// Copies the controller ids into a new Vector, the same as obterMensageiros.
		Vector<String> ctrls = new Vector<String>();
		for (String ip : this.controladores.keySet()) {
			ctrls.add(ip);
		}
		return ctrls;
	}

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

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#mudarEstadoContingencia
	 * (java.lang.String)
	 */
	public void mudarEstadoContingencia(String cnpj) throws RemoteException {
		// Every mensageiro is switched, then every controller, and the mode is recorded only after
		// all of them succeed. A RemoteException from any remote stops the loops, leaves the later
		// remotes unswitched and keeps the old modoAtual value.
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		for (MensageiroRemote msn : msns) {
			msn.mudarEstadoContingencia(cnpj);
		}

		Collection<ControleInterface> ctrls = this.controladores.values();
		for (ControleInterface ctrl : ctrls) {
			ctrl.mudarEstadoContingencia(cnpj);
		}
		this.modoAtual.put(cnpj, MODO_OP.CONTINGENCIA);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#mudarEstadoNormalEnvioContingencia
	 * (java.lang.String)
	 */
	public synchronized void mudarEstadoNormalEnvioContingencia(String cnpj) throws RemoteException {
		// The mode is recorded before any remote call, then controllers are switched, then
		// mensageiros, which is the reverse of mudarEstadoContingencia. If a remote throws midway,
		// modoAtual already says NORMAL even though later remotes were not switched.
		this.modoAtual.put(cnpj, MODO_OP.NORMAL);
		Collection<ControleInterface> ctrls = this.controladores.values();
		for (ControleInterface ctrl : ctrls) {
			ctrl.mudarEstadoNormal(cnpj);
		}
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		for (MensageiroRemote msn : msns) {
			msn.mudarEstadoNormal(cnpj);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#mudarEstadoNormalSemEnvio
	 * (java.lang.String)
	 */
	public void mudarEstadoNormalSemEnvio(String cnpj) throws RemoteException {
		// The guard makes a repeat call a no-op once the CNPJ is NORMAL. A CNPJ with no entry
		// reads as null, counts as not NORMAL and is switched. Controllers get the same
		// mudarEstadoNormal as the sending variant, while mensageiros get
		// mudarEstadoNormalSemEnvio.
		if (this.modoAtual.get(cnpj) != MODO_OP.NORMAL) {
			this.modoAtual.put(cnpj, MODO_OP.NORMAL);
			Collection<ControleInterface> ctrls = this.controladores.values();
			for (ControleInterface ctrl : ctrls) {
				ctrl.mudarEstadoNormal(cnpj);
			}
			Collection<MensageiroRemote> msns = this.mensageiros.values();
			for (MensageiroRemote msn : msns) {
				msn.mudarEstadoNormalSemEnvio(cnpj);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterTodosServicos()
	 */
	public Hashtable[] obterTodosServicos() throws RemoteException {
		// Returns ConfiguracaoSys's service tables as they are.
		return ConfiguracaoSys.obterTodosServicos();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#estadoOperacao(java
	 * .lang.String)
	 */
	public int estadoOperacao(String cnpj) throws RemoteException {
		// Maps CONTINGENCIA to 0, NORMAL to 1, and anything else to 2, including a CNPJ with no
		// entry (null). Example: right after a successful mudarEstadoContingencia("X"),
		// estadoOperacao("X") returns 0.
		MODO_OP estado = this.modoAtual.get(cnpj);
		if (estado == MODO_OP.CONTINGENCIA) {
			return 0;
		} else if (estado == MODO_OP.NORMAL) {
			return 1;
		}
		return 2;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterCNPJRegistrados
	 * ()
	 */
	public Vector<String> obterCNPJRegistrados() throws RemoteException {
		// Reads ConfiguracaoSys on every call rather than the tables here. A CNPJ added there
		// after construction is listed even though modoAtual has no entry for it, so
		// estadoOperacao returns 2 for it.
		return ConfiguracaoSys.obterCNPJsRegistrados();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#registrarListener
	 * (br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.
	 * GerenciadorListener)
	 */
	public void registrarListener(GerenciadorListener listener) throws RemoteException {
		// Added without a duplicate check, so a listener registered twice gets every callback
		// twice.
		this.listeners.add(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#registrarImpressao
	 * (nfeimpressao.LanledorInt)
	 */
	public void registrarImpressao(LanledorInt impressao) throws RemoteException {
		// Logs the remote's toString before appending it to the print clients.
		System.out.println("Impressao registrado: " + impressao.toString());
		this.impressoes.add(impressao);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#imprimir(java.
	 * lang .String, java.lang.String, java.lang.String, java.util.Hashtable)
	 */
	public void imprimir(String chaveNota, String estado, String xml, Hashtable<String, String> prop) throws RemoteException {
		// Every client receives the same note. Failing clients are collected and removed after the
		// loop, because removing from the Vector while iterating it would make the fail-fast
		// iterator throw ConcurrentModificationException. Only RemoteException causes removal; any
		// other exception propagates and the remaining clients never print.
		Vector<LanledorInt> remove = new Vector<LanledorInt>();
		for (LanledorInt imp : this.impressoes) {
			try {
				imp.imprimeDanfe(chaveNota, estado, xml, prop);
			} catch (RemoteException e) {
				System.out.println("Eliminando impressao:" + e.getMessage());
				remove.add(imp);
			}
		}
		for (LanledorInt tar : remove) {
			this.impressoes.remove(tar);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#assinar(java .
	 * lang.String, java.lang.String, java.lang.String)
	 */

	public String assinar(String cnpj, String xml, String tag) throws RemoteException {
		// Signs through the single registered sender. If ajustarSenhas or registrarSender left the
		// table empty, next() throws NoSuchElementException.
		Collection<SenderRemote> sendersCNPJ = this.senders.values();
		SenderRemote sender = sendersCNPJ.iterator().next();
		return sender.assinarCNPJ(cnpj, xml, tag);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#atualizarLote(br
	 * .com.lanledor.nfe.persistence.EstadoLote)
	 */
	public void atualizarLote(EstadoLote lote) throws RemoteException {
		// Any exception, not only RemoteException, drops the listener. The removal happens after
		// the loop to keep the Vector iterator valid.
		Vector<GerenciadorListener> remove = new Vector<GerenciadorListener>();
		for (GerenciadorListener lis : this.listeners) {
			try {
				lis.atualizarLote(lote);
			} catch (Exception e) {
				System.out.println("Eliminando listener:" + e.getMessage());
				remove.add(lis);
			}
		}
		for (GerenciadorListener lis : remove) {
			this.listeners.remove(lis);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#atualizarNota(br
	 * .com.lanledor.nfe.persistence.EstadoNFe)
	 */
	public void atualizarNota(EstadoNFe nota) throws RemoteException {
		// The outer try makes this method never throw. A failure during iteration or removal is
		// reduced to a fixed log line, and listeners not yet reached miss the update.
		try {
			Vector<GerenciadorListener> remove = new Vector<GerenciadorListener>();
			for (GerenciadorListener lis : this.listeners) {
				try {
					lis.atualizarNota(nota);
				} catch (Exception e) {
					System.out.println("Eliminando listener:" + e.getMessage());
					remove.add(lis);
				}
			}
			for (GerenciadorListener lis : remove) {
				this.listeners.remove(lis);
			}
		} catch (Exception e) {
			System.out.println("Erro atualizando nota cockpit");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#enviarMensagemXML(
	 * java .lang.String, java.lang.String, java.lang.String, java.lang.String, java.util.Hashtable)
	 */

	@SuppressWarnings("all")
	public String enviarMensagemXML(String idServico, String cnpj, String cabecalho, String xml, Hashtable prop) throws RemoteException {
		// With at most one sender, the loop makes at most one attempt. TIPO is written into the
		// caller's table before the call, overwriting any value there. A RemoteException is
		// rethrown at once. Any other exception, including the NullPointerException from
		// Hashtable.put when the CNPJ has no service type, is only printed, and the method then
		// returns null.
		Collection<SenderRemote> sendersCNPJ = this.senders.values();
		for (SenderRemote sender : sendersCNPJ) {
			try {
				prop.put("TIPO", this.tipoServicos.get(cnpj));
				String op = sender.enviarMensagemXML(idServico, cnpj, cabecalho, xml, prop);
				return op;
			} catch (RemoteException e) {
				e.printStackTrace();
                throw e;
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#registrarSender(java
	 * .lang.String, br.com.lanledor.nfe.sender.SenderRemote)
	 */
	public void registrarSender(String id, SenderRemote sender) throws RemoteException {
		// Clearing first means a new registration replaces any previous sender, whatever its id.
		this.senders.clear();
		this.senders.put(id, sender);
		System.out.println("Sender registrado: " + id + " list-> " + this.senders.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#registrarInterface
	 * (java.lang.String, br.com.lanledor.nfe.erpinterface.InterfaceERP)
	 */
	public void registrarInterface(String id, InterfaceERP retorno) throws RemoteException {
		// The id is only logged; the table stores the interface alone, replacing the previous one.
		this.interfaces.clear();
		this.interfaces.add(retorno);
		System.out.println("Interface registrada: " + id + " list-> " + this.interfaces.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#notificarNotasCancelamentoERP
	 * (java.lang.String[])
	 */
	public void notificarNotasCancelamentoERP(String[] idNotas) throws RemoteException {
		// All ERP notifications follow the same pattern: call each interface, collect those that
		// throw RemoteException, and remove them afterward so the iteration stays valid.
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarNotasCancelamentoERP(idNotas);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#notificarNotaERP(
	 * java .lang.String, java.lang.String, java.lang.String)
	 */
	public void notificarNotaERP(String chave, String modo, String protocolo) throws RemoteException {
		// An interface that throws RemoteException here is dropped and will not receive later
		// notifications.
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarNotaERP(chave, modo, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#retornoExcecao(java
	 * .lang.String, java.lang.String, java.lang.String)
	 */
	public void retornoExcecao(String chaveNFe, String metodoAraujoInt, String mensagemExcecao) throws RemoteException {
		// The exception details are forwarded to the ERP interface unchanged; a RemoteException
		// drops that interface.
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.retornoExcecao(chaveNFe, metodoAraujoInt, mensagemExcecao);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#notificarProtocoloCancelamentoContingecia
	 * (java.lang.String, java.lang.String)
	 */
	public void notificarProtocoloCancelamentoContingecia(String chaveNota, String protocolo) throws RemoteException {
		// A cancellation protocol in contingency goes to every ERP interface, and an interface
		// that throws RemoteException is removed.
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarProtocoloCancelamentoContingecia(chaveNota, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#
	 * notificarProtocoloCancelamentoNormal(java.lang.String, java.lang.String)
	 */
	public void notificarProtocoloCancelamentoNormal(String chaveNota, String protocolo) throws RemoteException {
		// Handles a normal-mode cancellation protocol the same way as the contingency variant.
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarProtocoloCancelamentoNormal(chaveNota, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#
	 * notificarProtocoloInutilizcaoContingecia(java.lang.String,
	 * java.lang.String)
	 */
	public void notificarProtocoloInutilizcaoContingecia(String chaveNota, String protocolo) throws RemoteException {
		// Handles a contingency inutilization protocol with the same removal-on-RemoteException
		// rule.
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarProtocoloInutilizcaoContingecia(chaveNota, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#
	 * notificarProtocoloInutilizcaoNormal(java.lang.String, java.lang.String)
	 */
	public void notificarProtocoloInutilizcaoNormal(String chaveNota, String protocolo) throws RemoteException {
		// Handles a normal inutilization protocol with the same removal-on-RemoteException rule.
		Vector<InterfaceERP> remove = new Vector<InterfaceERP>();
		for (InterfaceERP interf : this.interfaces) {
			try {
				interf.notificarProtocoloInutilizcaoNormal(chaveNota, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage());
				remove.add(interf);
			}
		}
		for (InterfaceERP r : remove) {
			this.interfaces.remove(r);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#reImprimirNota(java
	 * .lang.String)
	 */
	public void reImprimirNota(String idNota) throws RemoteException {
		// Sends the reprint request to the first mensageiro, with the same empty-table
		// NoSuchElementException as enviarNota.
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.reImprimirNota(idNota);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#registrarUsuario(br
	 * .com.lanledor.nfe.nfecockpitdesktop.data.Usuario,
	 * br.com.lanledor.nfe.nfecockpitdesktop.data.Perfil)
	 */
	public void registrarUsuario(Usuario usuario, Perfil perfil) throws RemoteException {
		// User management, login and every data query below pass straight to the CockpitServer
		// created in the constructor.
		this.server.registrarUsuario(usuario, perfil);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#removerUsuario(br
	 * .com.lanledor.nfe.nfecockpitdesktop.data.Usuario)
	 */
	public void removerUsuario(Usuario usuario) throws RemoteException {
		this.server.removerUsuario(usuario);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterUsuario
	 * (java.lang.String, java.lang.String)
	 */
	public Usuario obterUsuario(String login, String senha) throws RemoteException {
		return this.server.obterUsuario(login, senha);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.lanledor.nfe.gerenciador.GerenciadorInterface#login(java
	 * .lang.String, java.lang.String)
	 */
	public boolean login(String login, String senha) throws RemoteException {
		return this.server.login(login, senha);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterHistorico(java
	 * .lang.String)
	 */
	public List<LogNFe> obterHistorico(String idNota) throws RemoteException {
		return this.server.obterHistorico(idNota);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterNotas(java.util
	 * .Date, java.util.Date)
	 */
	public Vector obterNotas(Date d1, Date d2) throws RemoteException {
		return this.server.obterNotas(d1, d2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterNotas(java.lang
	 * .String, java.lang.String, java.lang.String, java.lang.String,
	 * java.util.Date, java.util.Date)
	 */
	public Vector<EstadoNFe> obterNotas(String CNPJDestinatario, String serie, String n1, String n2, Date d1, Date d2) throws RemoteException {
		return this.server.obterNotas(CNPJDestinatario, serie, n1, n2, d1, d2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterLotes(java.util
	 * .Date)
	 */
	public Vector<EstadoLote> obterLotes(Date d1) throws RemoteException {
		return this.server.obterLotes(d1);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.com.lanledor.nfe.gerenciador.GerenciadorInterface#obterCodigo(int)
	 */
	public CodigoNFe obterCodigo(int codigo) throws RemoteException {
		return this.server.obterCodigo(codigo);
	}

	/**
	 * Each password is saved under its file key, and then the sender is rebuilt as a SenderPort
	 * that receives this manager and the services file, registered under a fixed id. The table is
	 * cleared before construction, so if construction fails the exception is only printed and no
	 * sender remains. After that, assinar throws NoSuchElementException and enviarMensagemXML
	 * returns null.
	 */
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

	public boolean checarSenha(String arquivo, String senha) throws RemoteException {
		// Verifies the password against what GerenciadorSenhas saved for that file.
		return this.senhas.checarSenha(arquivo, senha);
	}

	public EstadoLote obterLote(String idNota) throws RemoteException {
		return this.server.obterLote(idNota);
	}

	public Vector<EstadoNFe> obterNotas(String idLote) throws RemoteException {
		return this.server.obterNotas(idLote);
	}

	public EstadoRecibo obterRecibo(String idLote) throws RemoteException {
		return this.server.obterRecibo(idLote);
	}

	public void notificarControle(String cnpj, String idLote, String recibo, Set<String> notas) throws RemoteException {
		Collection<ControleInterface> ctrls = this.controladores.values();
		// Only the first controller is told about the batch, its receipt and its note ids.
		ControleInterface ctrl = ctrls.iterator().next();
		ctrl.notificarControle(cnpj, idLote, recibo, notas);

	}

	public void trocarSenha(String login, String senha) throws RemoteException {
		this.server.trocarSenha(login, senha);
	}

	public Hashtable<String, String> obterNomesFantasia() throws RemoteException {
		return ConfiguracaoSys.getNomesFantasia();
	}

	public void ajustarTipoServico(String cnpj, String tipo) throws RemoteException {
		// The local table is updated first, and then every mensageiro receives the whole table,
		// not just the changed entry.
		this.tipoServicos.put(cnpj, tipo);
		Collection<MensageiroRemote> msns = this.mensageiros.values();
		for (MensageiroRemote msn : msns) {
			msn.ajustarTipoServicos(this.tipoServicos);
		}

	}

	public String obterTipoServico(String cnpj) throws RemoteException {
		// Returns null for a CNPJ with no entry.
		return this.tipoServicos.get(cnpj);
	}

	public void ajustarMensageiroConfig(String cnpj, MensageiroConfig conf) throws RemoteException {
		// Mensageiros receive note count, timeout and batch size, while controllers receive only
		// processing time. The local cache is updated after all pushes, so a RemoteException
		// leaves the cache on old values while some remotes already hold new ones.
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

	public MensageiroConfig obterMensageiroConfig(String cnpj) throws RemoteException {
		// Built from the cache and modoAtual, so it reflects the constructor values or the last
		// successful ajustarMensageiroConfig for that CNPJ.
		MensageiroConfig conf = new MensageiroConfig();
		conf.setOp(this.modoAtual.get(cnpj));
		conf.setNumeroNotas(this.numeroNotas.get(cnpj));
		conf.setTimeout(this.timeouts.get(cnpj));
		conf.setTempoProc(this.tempoProcessamento.get(cnpj));
		conf.setTamanhoLote(this.tamanhoArquivos.get(cnpj));
		conf.setCnpj(cnpj);
		return conf;
	}

	public void ajustarServicosConfig(ServicosConfig conf) throws RemoteException {

	}

	public ServicosConfig obterServicosConfig() throws RemoteException {
		// Every field is read fresh from ConfiguracaoSys on each call; nothing here is cached.
		ServicosConfig conf = new ServicosConfig();
		conf.setArquivosPFX(ConfiguracaoSys.getKeyFiles());
		conf.setTodosEsquemas((ConfiguracaoSys.getVersaoEsquema()));
		conf.setCnpjsUf(ConfiguracaoSys.getCnpjsUF());
		conf.setUfs(ConfiguracaoSys.obterUFsCadastrados());
		conf.setArquivoServicos(ConfiguracaoSys.getArquivoServicos());
		conf.setPfxDeTransmissao(ConfiguracaoSys.getPfxDeTransmissao());
		conf.setTipoAmbiente(ConfiguracaoSys.getTipoAmbiente());
		conf.setTrustStore(ConfiguracaoSys.getTrustStore());
		return conf;
	}

	public Hashtable<String, String> obterTipoServicos() throws RemoteException {
		// Returns the field itself rather than a new table.
		return this.tipoServicos;
	}

	public BaseDadosConfig obterBDConfig() {
		// Reads only ConfiguracaoSys, which is why the constructor can call it before any instance
		// field is assigned.
		BaseDadosConfig conf = new BaseDadosConfig();
		conf.setUrl(ConfiguracaoSys.getURL_CONECTION());
		conf.setSenha(ConfiguracaoSys.getPASSWORD());
		conf.setUsuario(ConfiguracaoSys.getUSER_NAME());
		return conf;
	}

	public void ajustarTodosServicos(Hashtable[] servicos) throws RemoteException {
		// Stores the new service tables in ConfiguracaoSys, where obterTodosServicos reads them
		// back.
		ConfiguracaoSys.ajustarTodosServicos(servicos);
		Collection<SenderRemote> senderss = this.senders.values();
		for (SenderRemote remote : senderss) {
		}
	}

	public SenderConf obterSenderConfig() throws RemoteException {
		SenderConf conf = new SenderConf();
		// Class objects are turned into canonical names so the returned configuration carries only
		// strings; for example, a key mapped to java.lang.String becomes "java.lang.String".
		// getCanonicalName returns null for anonymous and local classes, and Hashtable.put would
		// then throw NullPointerException.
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
		return conf;
	}

	@Override
	public void todoEmContingencia() throws RemoteException {
		// Each registered CNPJ goes through mudarEstadoNormalEnvioContingencia, which sets it to
		// NORMAL and notifies the remotes. The first CNPJ whose remote call throws stops the loop,
		// so the remaining CNPJs keep their previous mode.
		Vector<String> cnpjs = this.obterCNPJRegistrados();
		for (String cnpj : cnpjs) {
			this.mudarEstadoNormalEnvioContingencia(cnpj);
		}
	}

	@Override
	public void atualizarInut(String serie, String cnpj, String numero, String codigo, String something, String modo) throws RemoteException {

	}

	@Override
	public void criarDpec(String cnpj) throws RemoteException {

	}

	@Override
	public void enviarNotasDpec(String cnpj) throws RemoteException {

	}

	@Override
	public void mudarEstadoDpec(String cnpj) throws RemoteException {

	}

	@Override
	public String obterXml(String idNota) throws RemoteException {
		return null;
	}

	@Override
	public void cancelarNota(String cnpj, String mod, String serie, String numero, String just) throws RemoteException {

	}

	@Override
	public void inutilizarNumero(String idNota, String justificativa) throws RemoteException {

	}

	public void atualizarInut(String serie, String cnpj, String numero, String codigo, String something) throws RemoteException {

	}

	@Override
	public void changeOp(String cnpj, String tpEmis, String tpAmb) throws RemoteException {

	}

	@Override
	public void findProtocol(String cnpj, String serie, String numero) throws RemoteException {

	}

	@Override
	public Vector<String> findPrinters() throws RemoteException {
		return null;
	}

	@Override
	public Hashtable<String, String> obterImpressorasDefault() throws RemoteException {
		return null;
	}

	@Override
	public Hashtable<String, String> obterImpressorasPermitidas() throws RemoteException {
		return null;
	}

	@Override
	public void setPrinter(String codigo, String printer) throws RemoteException {

	}

	@Override
	public Vector<EstadoNFe> findNota(String cnpj, String serie, String ini, String fim, Date data) throws RemoteException {
		return null;
	}

	@Override
	public void enviarEmailNota(String id) throws RemoteException {

	}

	@Override
	public void mudarEstadoScan(String cnpj) throws RemoteException {

	}

	@Override
	public void addBoletoXML(String id, String xml) throws RemoteException {

	}

	@Override
	public byte[] downloadPDF(String id) throws RemoteException {
		return null;
	}

	@Override
	public Vector<EstadoNFe> obterNotas(Vector<String> cnpj, String serie, String n1, String n2, Date d1, Date d2) throws RemoteException {
		return null;
	}

	@Override
	public void notificarArquivoNaoTratado(String nomeArquivo, String motivo, String chave) throws RemoteException {

	}

	@Override
	public Vector<String> obterEmails(String cnpj) throws RemoteException {
		return null;
	}

	@Override
	public void checarConsistencia(Vector<String> chaves) throws RemoteException {

	}

	@Override
	public void notificarArquivos(Notificacao not) throws RemoteException {

	}

	@Override
	public List<Notificacao> obterNotificacoes(Date d1, Date d2) throws RemoteException {
		return null;
	}

	@Override
	public void persistPrintKey(String id, String key) throws RemoteException {

	}

	@Override
	public void setEmail(String codigo, String emaildest, String emailtransp) throws RemoteException {

	}

	@Override
	public CadastroEmail getEmails(String cnpj) throws RemoteException {
		return null;
	}

	@Override
	public void updateEmail(Hashtable<String, String> table) throws RemoteException {
		// Passes the table to the EmailConsomer singleton's updateEmails.
		EmailConsomer.getInstance().updateEmails(table);
	}

	@Override
	public String adicionarEvento(String keyxml, EventoInfo info, Hashtable<String, String> props) throws RemoteException {
		return null;
	}

	@Override
	public List<EventoInfo> obterEventos(String keyxml, Hashtable<String, String> props) throws RemoteException {
		return null;
	}

	@Override
	public String enviarEvento(String idevento, String keyxml, Hashtable<String, String> props) throws RemoteException {
		return null;
	}

	@Override
	public List<LogEnvioEmail> logemail(String keyxml, Hashtable<String, String> props) throws RemoteException {
		return null;
	}

	@Override
	public EstadoNFe getEstadoNFe(String id) throws RemoteException {
		return null;
	}

}
