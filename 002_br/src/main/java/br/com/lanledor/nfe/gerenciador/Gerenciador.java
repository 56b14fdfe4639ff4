/*
 * Acts as the central hub that remote components register with, and forwards work to them. It
 * keeps hashtables and vectors of messengers, controllers, senders, ERP interfaces, printers and
 * listeners. Per-CNPJ operating state (mode, service type, batch limits, timeouts, processing
 * time) is loaded from ConfiguracaoSys in the constructor and updated whenever a mode or
 * configuration change is pushed out to the registered components. Many single-target operations
 * call whichever messenger, controller or sender the hashtable iterator yields first, so one must
 * be registered before those calls. Broadcast notifications drop any receiver whose remote call
 * fails. Cockpit portal queries are delegated to a CockpitServer.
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
import br.com.lanledor.nfe.persistence.Empresa;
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
import br.com.lanledor.nfe.util.ParChave;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.SenderConf;
import br.com.lanledor.nfe.util.data.ServicosConfig;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import nfeimpressao.LanledorInt;

public class Gerenciador implements GerenciadorInterface{

	/**
	 * Registered messengers keyed by the id given to registrarMensageiro; registering the same id
	 * again replaces the earlier entry. Single-target calls use the first value the iterator
	 * yields, which with more than one entry is whatever Hashtable order gives.
	 */
	private Hashtable<String,MensageiroRemote> mensageiros;
	/**
	 * Registered controllers keyed by registration id; as with messengers, single-target calls
	 * take the first value from the iterator.
	 */
	private Hashtable<String, ControleInterface> controladores;
	/**
	 * Cockpit listeners; an entry stays until a broadcast to it throws, and is then removed.
	 */
	private Vector<GerenciadorListener> listeners;
	/**
	 * Holds at most one sender, because registrarSender and ajustarSenhas both clear the table
	 * before adding.
	 */
	private Hashtable<String, SenderRemote> senders;
	/**
	 * Holds at most one ERP interface, because registrarInterface clears the vector before adding.
	 */
	private Vector<InterfaceERP> interfaces;
	/**
	 * Holds at most one printer, because registrarImpressao removes all earlier ones before
	 * adding.
	 */
	private Vector<LanledorInt> impressoes;
	/**
	 * Service type per pair of CNPJ and environment/type value. The constructor seeds each CNPJ
	 * with the current environment, and ajustarTipoServico adds or replaces entries; the whole
	 * table is then pushed to the messengers.
	 */
	private Hashtable<ParChave, String> tipoServicos = new Hashtable<ParChave, String>();
	/**
	 * Current operating mode per CNPJ. It is read by estadoOperacao and obterMensageiroConfig and
	 * written by the mode-change methods.
	 */
	private Hashtable<String, PropriedadesSistema.MODO_OP> modoAtual = new Hashtable<String, PropriedadesSistema.MODO_OP>(); 
	/**
	 * The four per-CNPJ maps from here down cache the limits sent to messengers and controllers,
	 * so obterMensageiroConfig can report them without a remote call.
	 */
	private Hashtable<String, Long> timeouts = new Hashtable<>(); 
	private Hashtable<String, Integer> numeroNotas = new Hashtable<>(); 
	private Hashtable<String, Long> tamanhoArquivos = new Hashtable<>();
	private Hashtable<String, Long> tempoProcessamento = new Hashtable<>(); 
	private GerenciadorSenhas senhas;
	private CockpitServer server;

	/**
	 * Field initializers for tipoServicos and the per-CNPJ maps run before this body, so those
	 * maps already exist when the loop fills them.
	 */
	public Gerenciador() {
		super();
		
		// Publishes the database configuration before anything else. obterBDConfig reads only
		// ConfiguracaoSys, so calling it here does not depend on any field set below.
		PropriedadesSistema.setBdConfig(obterBDConfig());
		
		mensageiros 	= new Hashtable<>();
		controladores 	= new Hashtable<>();
		interfaces 		= new Vector<>();
		impressoes 		= new Vector<>();
		
		listeners = new Vector<>();
		senders = new Hashtable<>();
		senhas = new GerenciadorSenhas();
		server = new CockpitServer();
		// Each registered CNPJ gets one entry in every per-CNPJ map. Hashtable rejects null
		// values, so a CNPJ missing from any of the ConfiguracaoSys maps makes put throw
		// NullPointerException and aborts construction. A value of the wrong type fails at the
		// cast.
		Vector<String> cnpjsRegistrados = ConfiguracaoSys.obterCNPJsRegistrados();
		for (String cnpj : cnpjsRegistrados) {
			// The key pairs the CNPJ with the environment, and the stored value is that same
			// environment. For example, CNPJ "X" with environment "2" gives (X, 2) -> "2".
			ParChave chave = new ParChave(cnpj, ConfiguracaoSys.getTipoAmbiente());
			tipoServicos.put(chave, ConfiguracaoSys.getTipoAmbiente());
			
			// Every CNPJ starts in the single global operating mode from configuration; individual
			// CNPJs diverge later through the mudarEstado* methods.
			modoAtual.put(cnpj, ConfiguracaoSys.getModoOperacao());
			numeroNotas.put(cnpj, (Integer) ConfiguracaoSys.getNNotas().get(cnpj));
			timeouts.put(cnpj, (Long) ConfiguracaoSys.getTimeouts().get(cnpj));
			tempoProcessamento.put(cnpj, (Long) ConfiguracaoSys.getTempoProc().get(cnpj));			
			tamanhoArquivos.put(cnpj, (Long) ConfiguracaoSys.getTamanhoLote().get(cnpj));			
		}
		
	}
	
	@Override
	public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb,
			String nota, Date data, String idUsuario) throws RemoteException {
		
		// Uses the first messenger from the iterator. With no messenger registered, next() throws
		// NoSuchElementException instead of a RemoteException.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNota(CNPJEmitente, CNPJDestino, idNota, tpAmb, nota, data, idUsuario);
	}

	@Override
	public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String tpAmb,
			String nota, Date data, Hashtable<String, Object> props, String idUsuario) throws RemoteException {
		// Same as the other overload, but forwards the extra props table unchanged.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNota(CNPJEmitente, CNPJDestino, idNota, tpAmb, nota, data, props, idUsuario);
	}

	@Override
	public String consultarNota(String idNota, String tpAmb, String idUsuario) throws RemoteException {
		
		// Queries go to the first registered controller. An empty table makes next() throw
		// NoSuchElementException.
		Collection<ControleInterface> ctrls = controladores.values();
		ControleInterface ctrl = ctrls.iterator().next();
		return ctrl.consultarNota(idNota, tpAmb, idUsuario);
	}

	@Override
	public String consultarNotaXml(String idNota, String tpAmb, String idUsuario) throws RemoteException {
		Collection<ControleInterface> ctrls = controladores.values();
		ControleInterface ctrl = ctrls.iterator().next();
		return ctrl.consultarNotaXml(idNota, tpAmb, idUsuario);
	}

	@Override
	public void enviarNotaErro(String cnpj, String cnpjdest, String idNota, String tpAmb, String xml, String erro, String idUsuario) throws RemoteException{
		// Forwards to the first messenger with only the CNPJs, id, environment, XML and error
		// text.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.enviarNotaErro(cnpj, cnpjdest, idNota, tpAmb, xml, erro);
	}
	
	@Override
	public void tentarEnvioNotas(String cnpj, String tpAmb, String idUsuario)
			throws RemoteException {
		
		// Asks one messenger to send pending notes for the CNPJ, then asks one controller to check
		// receipts. The controller is reached only if the messenger call returns without throwing.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.tentarEnvioNotas(cnpj, tpAmb,idUsuario);
		Collection<ControleInterface> ctrls = controladores.values();
		ControleInterface controle = ctrls.iterator().next();
		controle.tentarChecarRecibos(cnpj,idUsuario);
	}

	@Override
	public void cancelarNota(String cnpj, String idNota, String tpAmb, String justificativa, String idUsuario) throws RemoteException {
		// Cancellation is handled entirely by the first messenger.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.cancelarNota(cnpj, idNota, tpAmb, justificativa,idUsuario);
	}
	
	@Override
	public String inutilizarNota(String UF, String ano, String cnpj, String mod,
			String serie, String ini, String fim, String just, String tpAmb,String idUsuario)
	throws RemoteException {
		// The messenger's result string is returned to the caller unchanged.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		return mensageiro.inutilizarNota(UF, ano, cnpj, mod, serie, ini, fim, just, tpAmb,idUsuario);
	}
	
	@Override
	public MensageiroRemote obterMensageiro(String id) throws RemoteException {
		
			// Unknown ids are reported as a RemoteException with the id in the message, so callers
			// never receive null.
			MensageiroRemote mensageiro = mensageiros.get(id);
			if( mensageiro == null ){
				throw new RemoteException("Mensageiro com id: " + id + " nao registrado");
			}
			
			return mensageiro;
	}
	
	@Override
	public ControleInterface obterControlador(String id) throws RemoteException {
			// Works the same way as obterMensageiro but looks in the controller table.
			ControleInterface controle = controladores.get(id);
			if( controle == null ){
				throw new RemoteException("Controle com id: " + id + " nao registrado");
			}
			
			return controle;
	}

	@Override
	public void registrarControle(String id, ControleInterface controle)
	throws RemoteException {
		
			// Replaces any controller already registered under the same id, then logs the full
			// table.
			controladores.put(id, controle);
			System.out.println("Controle registrado: " + id + " list-> " + controladores.toString());
	}
	
	@Override
	public void registrarMensageiro(String id, MensageiroRemote mensageiro) throws RemoteException {
		mensageiros.put(id, mensageiro);
		System.out.println("Mensageiro registrado: " + id + " list-> " + mensageiros.toString());
			
	}
	
	@Override
	public Vector<String> obterMensageiros() throws RemoteException {
		// Returns a new vector of the registration ids only, so callers cannot change the registry
		// through it.
		Vector<String> msns = new Vector<>();
		for (String ip : mensageiros.keySet()) {
			msns.add(ip);
		}
		
		return msns;
	}	
	
	/**
	 * Appends obj to the vector stored under cnpj, creating the vector when absent and skipping
	 * values it already holds (by equals). It then stores the vector back under the key, which is
	 * needed when the vector was just created.
	 */
	private void adicionarObjeto( String cnpj, Hashtable hash, Object obj ){
		Vector lista = (Vector) hash.get(cnpj);
		if (lista == null){
			lista = new Vector();
		}
		if ( !lista.contains(obj) ){
			lista.add(obj);
		}
		hash.put(cnpj, lista);
	}
	
	@Override
	public Vector<String> obterControles() throws RemoteException {
		Vector<String> ctrls = new Vector<>();
		for (String ip : controladores.keySet()) {
			ctrls.add(ip);
		}
		return ctrls;
	}

	/**
	 * A messenger counts as active for the CNPJ when getEstado returns without throwing. Any
	 * exception just moves on to the next one, and the method returns true if at least one
	 * succeeded.
	 */
	private boolean isMensageiroAtivo( String cnpj ) {
		Collection<MensageiroRemote> msns = mensageiros.values();
		boolean temAtivo = false;
		for (MensageiroRemote msn : msns) {
			try {
				msn.getEstado(cnpj);
				temAtivo = true;
			} catch (Exception e) {
				continue;
			}
		}
		return temAtivo;
	}
	
	@Override
	public void mudarEstadoContingencia(String cnpj, String tpAmb) throws RemoteException {
		// Messengers are told first, then controllers, and the local mode is recorded last. A
		// remote failure therefore stops the loop, leaves later components uninformed and leaves
		// modoAtual unchanged.
		Collection<MensageiroRemote> msns = mensageiros.values();
		for (MensageiroRemote msn : msns) {
			msn.mudarEstadoContingencia(cnpj, tpAmb);
		}
		Collection<ControleInterface> ctrls = controladores.values();
		for (ControleInterface ctrl : ctrls) {
			ctrl.mudarEstadoContingencia(cnpj);
		}
		modoAtual.put(cnpj, MODO_OP.CONTINGENCIA);
	}

	@Override
	public synchronized void mudarEstadoNormalEnvioContingencia(String cnpj, String tpAmb,
			String idUsuario) throws RemoteException {

			// Unlike mudarEstadoContingencia, the local mode is recorded before any remote call.
			// It stays NORMAL even if a controller or messenger throws partway through. The method
			// is synchronized, so two such switches cannot interleave their notifications.
			modoAtual.put(cnpj, MODO_OP.NORMAL);
			
			Collection<ControleInterface> ctrls = controladores.values();
			for (ControleInterface ctrl : ctrls) {
				ctrl.mudarEstadoNormal(cnpj);
			}
			Collection<MensageiroRemote> msns = mensageiros.values();
			for (MensageiroRemote msn : msns) {
				// Messengers receive tpAmb and idUsuario here, so they can send notes held during
				// contingency; controllers get only the CNPJ.
				msn.mudarEstadoNormal(cnpj, tpAmb, idUsuario);
			}
	}
	
	@Override
	public void mudarEstadoNormalSemEnvio(String cnpj, String tpAmb) throws RemoteException {
		// Acts only when the CNPJ is not already NORMAL. A CNPJ with no recorded mode (null) also
		// counts as not normal, so repeated calls notify the components just once.
		if ( modoAtual.get(cnpj) != MODO_OP.NORMAL ){
			modoAtual.put(cnpj, MODO_OP.NORMAL);
			
			Collection<ControleInterface> ctrls = controladores.values();
			for (ControleInterface ctrl : ctrls) {
				ctrl.mudarEstadoNormal(cnpj);
			}
			Collection<MensageiroRemote> msns = mensageiros.values();
			for (MensageiroRemote msn : msns) {
				msn.mudarEstadoNormalSemEnvio(cnpj, tpAmb);
			}
		}
	}

	@Override
	public Hashtable[] obterTodosServicos() throws RemoteException {
		return ConfiguracaoSys.obterTodosServicos();
	}

	@Override
	public int estadoOperacao(String cnpj) throws RemoteException{
		// Maps the mode to a code: CONTINGENCIA gives 0, NORMAL gives 1, and any other mode or an
		// unknown CNPJ (null) gives 2.
		MODO_OP estado = modoAtual.get(cnpj);
		if ( estado == MODO_OP.CONTINGENCIA )
			return 0;
		if ( estado== MODO_OP.NORMAL)
			return 1;
		return 2;
	}
	
	@Override
	public Vector<String> obterCNPJRegistrados() throws RemoteException {
		// Reads the list fresh from configuration, so it can include CNPJs that were never added
		// to the per-CNPJ maps in the constructor.
		return ConfiguracaoSys.obterCNPJsRegistrados();
	}

	@Override
	public void registrarListener(GerenciadorListener listener)throws RemoteException {
		// Duplicates are not checked, so registering the same listener twice makes it receive each
		// broadcast twice.
		listeners.add(listener);
	}

	@Override
	public void registrarImpressao(LanledorInt impressao)throws RemoteException {
		// Walks backwards so each remove(i) leaves the indexes still to visit unchanged. This
		// empties the vector, so only the newly registered printer remains.
		for( int i = impressoes.size()-1 ; i >= 0 ; i -- ){
			LanledorInt imp = impressoes.get(i);
			impressoes.remove(i);
		}

		System.out.println("Impressao registrado: " + impressao.toString());
		impressoes.add(impressao);
	}

	@Override
	public void imprimir(String chaveNota, String estado, String xml,  Hashtable<String,String> prop) throws RemoteException {
		// Failing printers are collected and removed after the loop, because removing from the
		// Vector inside a for-each would make its fail-fast iterator throw
		// ConcurrentModificationException. Only a RemoteException removes a printer; any other
		// exception propagates to the caller.
		Vector<LanledorInt> remove = new Vector<>();
		for ( LanledorInt imp : impressoes) {
			try {
				imp.imprimeDanfe(chaveNota, estado, xml, prop);
			} catch (RemoteException e) {
				System.out.println("Eliminando impressao:" + e.getMessage() );
				remove.add(imp);				
			}
		}
		
		for (LanledorInt tar : remove){
			impressoes.remove(tar);
		}
	}
	
	@Override
	public String assinar(String cnpj, String xml, String tag) throws RemoteException {
		// Signing goes to the first sender. With none registered, for example after a failed
		// rebuild in ajustarSenhas, next() throws NoSuchElementException.
		Collection<SenderRemote> sendersCNPJ = senders.values();
		SenderRemote sender = sendersCNPJ.iterator().next();
		return sender.assinarCNPJ(cnpj,xml,tag);
	}
	
	@Override
	public void atualizarLote(EstadoLote lote) throws RemoteException {
		// Any exception from a listener, not only RemoteException, drops that listener. Removal is
		// deferred so the iteration over the vector is not disturbed.
		Vector<GerenciadorListener> remove = new Vector<>();
		for( GerenciadorListener lis : listeners ){
			try {
				lis.atualizarLote(lote);
			} catch ( Exception e ) {
				System.out.println("Eliminando listener:"+e.getMessage());
				remove.add(lis);
			}
		}
		for (GerenciadorListener lis : remove) {
			listeners.remove(lis);
		}
	}

	@Override
	public void atualizarNota(EstadoNFe nota) throws RemoteException {
		// The outer catch swallows anything that escapes the loop, so a failure here is only
		// printed and never reaches the caller.
		try {
			Vector<GerenciadorListener> remove = new Vector<>();
			for( GerenciadorListener lis : listeners ){
				try {
					lis.atualizarNota(nota);
				} catch ( Exception e ) {
					System.out.println("Eliminando listener:"+e.getMessage());
					remove.add(lis);
				}
			}
			for (GerenciadorListener lis : remove) {
				listeners.remove(lis);
			}
		}catch( Exception e ) {
			System.out.println("Erro atualizando nota cockpit");
		}
	}
	
	@Override
	public void notificarNotaConector(EstadoNFe nota) throws RemoteException {
		try {
			Vector<GerenciadorListener> remove = new Vector<>();
			for( GerenciadorListener lis : listeners ){
				try {
					// Same deferred-removal pattern as atualizarNota, but it calls the connector
					// notification; a listener that fails here is also dropped from the cockpit
					// broadcasts.
					lis.notificarNotaConnector(nota);
				} catch ( Exception e ) {
					System.out.println("Eliminando listener conector:"+e.getMessage());
					remove.add(lis);
				}
			}
			for (GerenciadorListener lis : remove) {
				listeners.remove(lis);
			}
		}catch( Exception e ) {
			System.out.println("Erro atualizando nota conector");
		}
	}
	
	@Override
	public String enviarMensagemXML(String idServico, String cnpj, String cabecalho, String xml, Hashtable prop, String idUsuario) throws RemoteException {
		Collection<SenderRemote> sendersCNPJ = senders.values();
		for (SenderRemote sender : sendersCNPJ) {
			try {				
				// Writes TIPO into the caller's prop table: the service type stored for this CNPJ
				// and the current environment, or the environment itself when there is no entry.
				// For example, no entry with environment "1" sets TIPO to "1".
				prop.put("TIPO", tipoServicos.getOrDefault(new ParChave(cnpj, ConfiguracaoSys.getTipoAmbiente()), ConfiguracaoSys.getTipoAmbiente()));
				// The first sender that returns wins.
				return sender.enviarMensagemXML(idServico, cnpj,cabecalho,xml,prop, idUsuario);
			}catch (RemoteException e){
				// A RemoteException is rethrown at once, so no other sender is tried. Any other
				// exception is logged and the loop moves on. If there are no senders, or every one
				// fails that way, the method returns null.
				e.printStackTrace();
				throw e;
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	public void registrarSender(String id, SenderRemote sender)throws RemoteException {
		
		// Clearing first keeps a single active sender; the id only serves as the key and in the
		// log line.
		senders.clear();
		senders.put(id, sender);
		System.out.println("Sender registrado: " + id + " list-> " + senders.toString());
	}

	@Override
	public void registrarInterface(String id, InterfaceERP retorno)
			throws RemoteException {
		// Clearing first keeps a single ERP interface; the id is used only in the log output.
		interfaces.clear();
		interfaces.add(retorno);
		System.out.println("Interface registrada: " + id + " list-> " + interfaces.toString());
	}

	@Override
	public void notificarNotasCancelamentoERP(String[] idNotas, String tpAmb)
			throws RemoteException {
		// Every ERP notification below uses the same pattern: call each interface, collect those
		// throwing RemoteException, and remove them after the loop. Other exceptions propagate and
		// stop the loop.
		Vector<InterfaceERP> remove = new Vector<>();
		for ( InterfaceERP interf : interfaces) {
			try {
				interf.notificarNotasCancelamentoERP(idNotas, tpAmb);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage() );
				remove.add(interf);				
			}
		}
		
		for (InterfaceERP r : remove){
			interfaces.remove(r);
		}
	}
	
	@Override
	public void notificarNotaERP(String chave, String tpAmb,String modo, String protocolo)
			throws RemoteException {
		// The chave, environment, mode and protocol are passed through without any checks.
		Vector<InterfaceERP> remove = new Vector<>();
		for ( InterfaceERP interf : interfaces) {
			try {
				interf.notificarNotaERP(chave, tpAmb,modo,protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage() );
				remove.add(interf);				
			}
		}
		
		for (InterfaceERP r : remove){
			interfaces.remove(r);
		}
	}
	
	@Override
	public void retornoExcecao(String chaveNFe, String tpAmb, String metodoAraujoInt,
			String mensagemExcecao) throws RemoteException {
		// Exceptions reported by other components are passed on to the ERP interface.
		Vector<InterfaceERP> remove = new Vector<>();
		for ( InterfaceERP interf : interfaces) {
			try {
				interf.retornoExcecao(chaveNFe, tpAmb, metodoAraujoInt, mensagemExcecao);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage() );
				remove.add(interf);				
			}
		}
		
		for (InterfaceERP r : remove){
			interfaces.remove(r);
		}
	}
	
	@Override
	public void notificarProtocoloCancelamentoContingecia(String chaveNota,
			String tpAmb, String protocolo) throws RemoteException {
		// Tells the ERP interface about a cancellation protocol obtained in contingency mode.
		Vector<InterfaceERP> remove = new Vector<>();
		for ( InterfaceERP interf : interfaces) {
			try {
				interf.notificarProtocoloCancelamentoContingecia(chaveNota, tpAmb, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage() );
				remove.add(interf);				
			}
		}
		
		for (InterfaceERP r : remove){
			interfaces.remove(r);
		}
	}
	@Override
	public void notificarProtocoloCancelamentoNormal(String chaveNota,
			String tpAmb, String protocolo) throws RemoteException {
		// Tells the ERP interface about a cancellation protocol obtained in normal mode.
		Vector<InterfaceERP> remove = new Vector<>();
		for ( InterfaceERP interf : interfaces) {
			try {
				interf.notificarProtocoloCancelamentoNormal(chaveNota, tpAmb, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage() );
				remove.add(interf);				
			}
		}
		
		for (InterfaceERP r : remove){
			interfaces.remove(r);
		}
	}
	
	@Override
	public void notificarProtocoloInutilizcaoContingecia(String chaveNota,
			String tpAmb, String protocolo) throws RemoteException {
		// Tells the ERP interface about an inutilização protocol obtained in contingency mode.
		Vector<InterfaceERP> remove = new Vector<>();
		for ( InterfaceERP interf : interfaces) {
			try {
				interf.notificarProtocoloInutilizcaoContingecia(chaveNota, tpAmb, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage() );
				remove.add(interf);				
			}
		}
		
		for (InterfaceERP r : remove){
			interfaces.remove(r);
		}		
	}
	@Override
	public void notificarProtocoloInutilizcaoNormal(String chaveNota,
			String tpAmb, String protocolo) throws RemoteException {
		// Tells the ERP interface about an inutilização protocol obtained in normal mode.
		Vector<InterfaceERP> remove = new Vector<>();
		for ( InterfaceERP interf : interfaces) {
			try {
				interf.notificarProtocoloInutilizcaoNormal(chaveNota, tpAmb, protocolo);
			} catch (RemoteException e) {
				System.out.println("Eliminando interface ERP:" + e.getMessage() );
				remove.add(interf);				
			}
		}
		
		for (InterfaceERP r : remove){
			interfaces.remove(r);
		}		
	}
	
	@Override
	public String obterTrustStore() throws RemoteException {
		return ConfiguracaoSys.getTrustStore();
	}

	@Override
	public void reImprimirNota(String idNota, String tpAmb, String idUsuario)
			throws RemoteException {
		// Reprinting is handled by the first messenger with its default type.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.reImprimirNota(idNota, tpAmb, idUsuario);
	}

	@Override
	public void reImprimirNota(String idNota, String tpAmb, String tipo,
			String idUsuario) throws RemoteException {
		// Same as the other overload, with the caller choosing the type.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		mensageiro.reImprimirNota(idNota, tpAmb, tipo, idUsuario);
	}

	@Override
	public String obterTxtMiniDanfe(String idNota, String tpAmb, String tipo)
			throws RemoteException {
		// The text comes from the first messenger; with no messenger registered, next() throws.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		return mensageiro.obterTxtMiniDanfe(idNota, tpAmb, tipo);
	}

	@Override
	public byte[] obterPdfMiniDanfe(String idNota, String tpAmb, String tipo)
			throws RemoteException {
		// The PDF bytes from the first messenger are returned as-is.
		Collection<MensageiroRemote> msns = mensageiros.values();
		MensageiroRemote mensageiro = msns.iterator().next();
		return mensageiro.obterPdfMiniDanfe(idNota, tpAmb, tipo);
	}

	/*************************************************************************/
	
	/**
	 *  Implementacao para portal cockpit..
	 */	
	@Override
	public void registrarUsuario(Usuario usuario, Perfil perfil) throws RemoteException {
		// The cockpit portal methods from here on delegate to the CockpitServer created in the
		// constructor and keep no state of their own.
		server.registrarUsuario(usuario, perfil);
	}

	@Override
	public void removerUsuario(Usuario usuario) throws RemoteException {
		server.removerUsuario(usuario);
	}

	@Override
	public Usuario obterUsuario(String login, String senha) throws RemoteException {
		// Looks up the user by login and password on the server; login below returns only whether
		// they match.
		return server.obterUsuario(login, senha);
	}

	@Override
	public boolean login(String login, String senha) throws RemoteException {
		return server.login(login, senha);
	}

	@Override
	public List<LogNFe> obterHistorico(String idNota, String tpAmb) throws RemoteException {
		return server.obterHistorico(idNota, tpAmb);
	}

	@Override
	public Vector obterNotas(String tpAmb, Date d1, Date d2) throws RemoteException {
		return server.obterNotas(tpAmb, d1, d2);
	}

	@Override
	public Vector<EstadoNFe> obterNotas(String tpAmb, String CNPJDestinatario, String serie, String n1, String n2,
			Date d1, Date d2) throws RemoteException {
		return server.obterNotas( tpAmb, CNPJDestinatario, serie, n1, n2, d1, d2);
	}

	@Override
	public Vector<EstadoLote> obterLotes(String tpAmb, Date d1) throws RemoteException {
		return server.obterLotes(tpAmb, d1);
	}

	@Override
	public CodigoNFe obterCodigo(int codigo) throws RemoteException {
		return server.obterCodigo(codigo);
	}
	
	@Override
	public void ajustarSenhas(Hashtable<String, String> senhas) throws RemoteException {
		// Each entry pairs a file with its password and is saved one by one through
		// GerenciadorSenhas before the sender is rebuilt.
		for (String arquivo : senhas.keySet()){
			this.senhas.salvarSenha(arquivo, senhas.get(arquivo));
		}
			
		try {
			
			// The sender table is cleared before construction. If SenderPort throws, the error is
			// only printed and no sender stays registered until the next registrarSender.
			senders.clear();
			// The new sender is built in-process with this manager and the configured services
			// file, and is stored under a fixed key that replaces any remote sender.
			SenderPort s = new SenderPort(this, ConfiguracaoSys.getArquivoServicos(), null );
			senders.put("123", s);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean checarSenha(String arquivo, String senha)
			throws RemoteException {
		return senhas.checarSenha(arquivo, senha);
	}

	@Override
	public EstadoLote obterLote(String idNota, String tpAmb) throws RemoteException {
		return server.obterLote(idNota,tpAmb);
	}
	
	@Override
	public Vector<EstadoNFe> obterNotas(String idLote, String tpAmb) throws RemoteException {
		return server.obterNotas(idLote,tpAmb);
	}

	@Override
	public EstadoRecibo obterRecibo(String idLote, String tpAmb) throws RemoteException {
		return server.obterRecibo(idLote, tpAmb);
	}

	@Override
	public void notificarControle(String cnpj, String idLote, String recibo, Set<String> notas, String tpAmb, String idUsuario)
			throws RemoteException {
		Collection<ControleInterface> ctrls = controladores.values();
		// Receipt tracking for a batch is handed to the first registered controller only.
		ControleInterface ctrl = ctrls.iterator().next();
		ctrl.notificarControle(cnpj, idLote, recibo, notas, tpAmb,idUsuario);			
	}

	@Override
	public void trocarSenha(String login, String senha) throws RemoteException {
		server.trocarSenha(login, senha);
	}

	@Override
	public Hashtable<String, String> obterNomesFantasia() throws RemoteException {
		return ConfiguracaoSys.getNomesFantasia();
	}

	@Override
	public void ajustarTipoServico(String cnpj, String tipo)
			throws RemoteException {

		// The new key pairs the CNPJ with the given type. The whole table, not just this entry, is
		// then sent to every messenger, so they all receive the same mapping.
		ParChave chave = new ParChave(cnpj, tipo);
		tipoServicos.put(chave, tipo);
		
		Collection<MensageiroRemote> msns = mensageiros.values();
		for (MensageiroRemote msn : msns) {
			msn.ajustarTipoServicos(tipoServicos);
		}
	}


	@Override
	public String obterTipoServico(String cnpj) throws RemoteException {
		return tipoServicos.get(cnpj);
	}

	@Override
	public void ajustarMensageiroConfig(String cnpj, MensageiroConfig conf)
			throws RemoteException {
		
		// Batch-size, timeout and lot-size limits go to every messenger, and processing time goes
		// to every controller. The local caches are updated only after all remote calls succeed,
		// so a failure leaves obterMensageiroConfig reporting the old values.
		Collection<MensageiroRemote> msns = mensageiros.values();
		for (MensageiroRemote msn : msns) {
			msn.numeroNotas(cnpj, conf.getNumeroNotas() );
			msn.timeOut(cnpj, conf.getTimeout() );
			msn.tamanhoLote(cnpj, conf.getTamanhoLote());
		}

		Collection<ControleInterface> ctrls = controladores.values();
		for (ControleInterface ctrl : ctrls) {
			ctrl.tempoProcessamento(cnpj, conf.getTempoProc());
		}
		
		numeroNotas.put(cnpj, conf.getNumeroNotas());
		timeouts.put(cnpj, conf.getTimeout());
		tamanhoArquivos.put(cnpj, conf.getTamanhoLote());
		tempoProcessamento.put(cnpj, conf.getTempoProc());
	}

	@Override
	public MensageiroConfig obterMensageiroConfig(String cnpj)
			throws RemoteException {
		// Unboxes the cached values, so a CNPJ missing from any of these maps causes a
		// NullPointerException. The mode may be null if it was never recorded.
		MensageiroConfig conf = new MensageiroConfig();
		conf.setOp( modoAtual.get(cnpj)                     );
		conf.setNumeroNotas( numeroNotas.get(cnpj).intValue()        );
		conf.setTimeout( timeouts.get(cnpj).longValue()           );
		conf.setTempoProc( tempoProcessamento.get(cnpj).longValue() );
		conf.setTamanhoLote( tamanhoArquivos.get(cnpj).longValue()     );
		conf.setCnpj(cnpj);
		
		
		return conf;
	}

	@Override
	public void ajustarServicosConfig(ServicosConfig conf) throws RemoteException {
	}
	
	@Override
	public ServicosConfig obterServicosConfig() throws RemoteException {
		// Assembled entirely from current ConfiguracaoSys values; nothing is cached in this class.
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
	public Hashtable<ParChave, String> obterTipoServicos() throws RemoteException {
		// Returns the field itself rather than a new table.
		return tipoServicos;
	}

	@Override
	public BaseDadosConfig obterBDConfig() {
		// Database connection settings come from ConfiguracaoSys. The extra prop table carries the
		// wrapper folder under the WRAPPERDIR key.
		BaseDadosConfig conf = new BaseDadosConfig();
		conf.setUrl( ConfiguracaoSys.getURL_CONECTION() );
		conf.setSenha( ConfiguracaoSys.getPASSWORD() );
		conf.setUsuario( ConfiguracaoSys.getUSER_NAME() );
		conf.setNomeDriver(ConfiguracaoSys.getDRIVER());
		conf.setToplinkProp(ConfiguracaoSys.getToplinkProp());
		Hashtable prop = new Hashtable();
		prop.put("WRAPPERDIR", ConfiguracaoSys.getPastaWrapper());
		conf.setProp(prop);
		
		return conf;
	}

	@Override
	public void ajustarTodosServicos(Hashtable[] servicos)
			throws RemoteException {
		// The new service tables are stored in ConfiguracaoSys.
		ConfiguracaoSys.ajustarTodosServicos(servicos);

		Collection<SenderRemote> senderss = senders.values();
		for (SenderRemote remote : senderss) {
			
		}
		
	}

	@Override
	public SenderConf obterSenderConfig() throws RemoteException {
		SenderConf conf = new SenderConf();
		ConfiguracaoXML senderConfig = ConfiguracaoSys.getSenderConfig();
		// Class objects are turned into canonical-name strings for the returned SenderConf. A
		// class without a canonical name, such as an anonymous class, gives null, and then put
		// throws NullPointerException.
		Hashtable<String, Class> classs = senderConfig.getClasses();
		Hashtable<String, String> class_s = new Hashtable<>();
		
		for (String t : classs.keySet()) {
			class_s.put(t, classs.get(t).getCanonicalName() ); 
		}
		conf.setClasses( class_s );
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
	public void todoEmContingencia(String tpAmb, String idUsuario)
			throws RemoteException {
		// Takes the CNPJ list from configuration and, for each CNPJ, runs the synchronized switch
		// to NORMAL with sending. One failing CNPJ stops the loop for the remaining ones.
		Vector<String> cnpjs = obterCNPJRegistrados();
		for (String cnpj : cnpjs) {
			mudarEstadoNormalEnvioContingencia(cnpj, tpAmb, idUsuario);	
		}		
	}

	@Override
	public String obterXml(String idNota, String tpAmb) throws RemoteException {
		return null;
	}

	@Override
	public void criarDpec(String cnpj, String tpAmb)
			throws RemoteException {
		
		
	}

	@Override
	public void enviarNotasDpec(String cnpj, String tpAmb, String idUsuario)
			throws RemoteException {
		
		
	}

	@Override
	public void cancelarNota(String cnpj, String mod, String serie,
			String numero, String just, String tpAmb, String idUsuario)
			throws RemoteException {
		
		
	}

	public void atualizarInut(String serie, String cnpj, String numero,
			String codigo, String something) throws RemoteException {
		
		
	}

	@Override
	public void changeOp(String cnpj, String tpEmis,
			String tpAmb) throws RemoteException {
		
		
	}

	@Override
	public void atualizarInut(String serie, String cnpj, String numero,
			String codigo, String something, String modo)
			throws RemoteException {
		
		
	}

	@Override
	public void mudarEstadoDpec(String cnpj, String tpAmb)
			throws RemoteException {
		
		
	}

	@Override
	public void findProtocol(String cnpj, String serie, String numero,
			String tpAmb, String idUsuario) throws RemoteException {
		
		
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
	public Vector<EstadoNFe> findNota(String tpAmb, String cnpj, String serie, String ini, String fim, Date data)throws RemoteException {
		return null;
	}

	@Override
	public void enviarEmailNota(String id, String tpAmb, Hashtable<String, String> props) throws RemoteException {
		
	}

	@Override
	public void mudarEstadoScan(String cnpj, String tpAmb)
			throws RemoteException {
		
	}

	@Override
	public void addBoletoXML(String id, String xml) throws RemoteException {
		
	}

	@Override
	public byte[] downloadPDF(String id, String tpAmb, String idUsuario)throws RemoteException {
		return null;
	}

	@Override
	public Vector<EstadoNFe> obterNotas(String tpAmb, Vector<String> cnpjs, String serie, String n1, String n2,
			Date d1, Date d2) throws RemoteException {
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
	public void checarConsistencia(Vector<String> chaves,
			String tpAmb, String idUsuario) throws RemoteException {
		
	}

	@Override
	public void notificarArquivos(Notificacao not) throws RemoteException {
		
	}

	@Override
	public List<Notificacao> obterNotificacoes(Date d1, Date d2)
			throws RemoteException {
		return null;
	}

	@Override
	public void persistPrintKey(String id, String key)
			throws RemoteException {
		
	}

	@Override
	public void setEmail(String codigo, String emaildest, String emailtransp)
			throws RemoteException {
		
	}

	@Override
	public CadastroEmail getEmails(String cnpj) throws RemoteException {
		return null;
	}

	@Override
	public void updateEmail(Hashtable<String, String> table)
			throws RemoteException {
		// E-mail updates go to the EmailConsomer singleton, not to any registered component.
		EmailConsomer.getInstance().updateEmails(table);
	}

	@Override
	public String adicionarEvento(String keyxml, String tpAmb, EventoInfo info, Hashtable<String, String> props,
			String idUsuario) throws RemoteException {
		return null;
	}

	@Override
	public List<EventoInfo> obterEventos(String keyxml,
			String tpAmb,
			Hashtable<String, String> props)
			throws RemoteException {
		return null;
	}

	@Override
	public String enviarEvento(String idevento,
			String keyxml,
			String tpAmb,
			Hashtable<String, String> props,
			String idUsuario)
			throws RemoteException {
		return null;
	}

	@Override
	public List<LogEnvioEmail> logemail(String keyxml, String tpAmb, Hashtable<String, String> props)
			throws RemoteException {
		return null;
	}

	@Override
	public EstadoNFe getEstadoNFe(String id, String tpAmb)
			throws RemoteException {
		// The state of a single NF-e is read from the CockpitServer, like the other portal
		// queries.
		return server.getEstadoNFe(id, tpAmb);
	}

	@Override
	public Hashtable<String, Hashtable<String, Object>> readAllPFXPRoperties() throws RemoteException {
		return null;
	}

	@Override
	public String dowloadLog(File file, Hashtable<String, String> props) throws RemoteException {
		return null;
	}

	@Override
	public Vector<File> logList(Hashtable<String, String> props) throws RemoteException {
		return null;
	}

	@Override
	public void registerOperacao(Hashtable<String, String> props) throws RemoteException {
		
	}

	@Override
	public void enviarNotaErro(String cnpj, String idNota,
			String tpAmb, String xml, String erro, String idUsuario)
			throws RemoteException {
		
	}

	@Override
	public Hashtable<String, Object> genericRemoteCall(Hashtable<String, Object> params,
			String tpAmb,
			String idUsuario) throws RemoteException {
		return null;
	}

	@Override
	public void enviarEmailNota(String id, String tpAmb) throws RemoteException {
		
	}

	@Override
	public byte[] downloadFile(String filename, File file, Hashtable<String, Object> props) throws RemoteException {
		return null;
	}

	@Override
	public File process(String tpAmb, Vector<String> cnpjsemit, Vector<String> cnpjsdest, Date d1,
			Date d2, Hashtable<String, String> props) throws RemoteException {
		return null;
	}

	@Override
	public Vector<EstadoNFe> findXMLDocument(String query, Hashtable<String, Object> params,
			Hashtable<String, String> tablequery) throws RemoteException {
		return null;
	}

	@Override
	public String saveXMLDocument(String id, String xml, Hashtable<String, String> prop) throws RemoteException {
		return null;
	}

	@Override
	public File createRelatorio(Hashtable<String, String> headerdata, Vector<EstadoNFe> infos) throws RemoteException {
		return null;
	}

	@Override
	public File process(String tpAmb, Vector<String> xmls) throws RemoteException {
		return null;
	}

	@Override
	public String xmlCCe(String id, String tpAmb, int number) throws RemoteException {
		return null;
	}


	@Override
	public void changeModeTo(String cnpj, MODO_OP modoop, Hashtable<String, Object> params) throws RemoteException {
		
	}

	@Override
	public List<Empresa> empresasLFU(String login, String tpAmb) throws RemoteException {
		return null;
	}

	@Override
	public void registerEmpresaLFU(String tpAmb, String login, Empresa emp) throws RemoteException {
		
	}

	@Override
	public List<Empresa> findEmpresa(String tpAmb, String cnpj, String razaosocial, Hashtable<String, Object> params)
			throws RemoteException {
		return null;
	}


	@Override
	public void inutilizarNumero(String idNota, String tpAmb, String justificativa,
			String idUsuario) throws RemoteException {
		
	}


	@Override
	public void enviarNotasEPEC(String cnpj, String tpAmb, String idUsuario)
			throws RemoteException {
		
	}


	@Override
	public void notificarEventoCCe(String chave,
			String response)
			throws RemoteException {
		
	}



	
}
