/*
 * Remote control object that tracks an operating mode and a processing-time limit for each
 * registered CNPJ and starts one ChecarLoteThread per submitted batch. The constructor pulls
 * configuration from the gerenciador, pushes shared settings into the static holders
 * GerenciadorProxy, PropriedadesSistema and XMLFactory, then fills the mode and time tables
 * through inicializarConsultores. notificarControle launches polling only in NORMAL or
 * CONTINGENCIA_SCAN mode, and consultarNota and consultarNotaXml query a single note through
 * ControleLotesAsStringInstance using the first registered CNPJ.
 */
package br.com.lanledor.nfe.controle;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.ServicosConfig;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class Controle implements ControleInterface{
	/**
	 * Keyed by CNPJ; mudarEstadoContingencia and mudarEstadoNormal only accept CNPJs already
	 * present here.
	 */
	private Hashtable<String,PropriedadesSistema.MODO_OP> modos;
	/**
	 * Keyed by CNPJ; a key's presence is what tempoProcessamento treats as registered.
	 */
	private Hashtable<String, Long> tempos;
	private GerenciadorInterface gerenciador;
	private ImprimirDANFEImpl imprimir;
	private Hashtable<String, String> cnpjsUFs;
	private Vector<String> cnpjsRegistrados;
	private ServicosConfig servicosConf;

	public Controle(GerenciadorInterface gerenciador) throws RemoteException {
		this.gerenciador = gerenciador;
		servicosConf = gerenciador.obterServicosConfig();
		this.imprimir = new ImprimirDANFEImpl();
		this.modos = new Hashtable<String, MODO_OP>();
		this.tempos = new Hashtable<String, Long>();
		this.cnpjsUFs = servicosConf.getCnpjsUf();
		this.cnpjsRegistrados = this.gerenciador.obterCNPJRegistrados();

		// These static settings are read later by XMLFactory and GerenciadorProxy calls made from
		// polling threads and note queries, so they are set before any of those can start.
		GerenciadorProxy.setGerenciador(gerenciador);
		PropriedadesSistema.setBdConfig(gerenciador.obterBDConfig());
		XMLFactory.setVersaoEsquema(servicosConf.getTodosEsquemas());
		XMLFactory.setTipoAmbienteDefault(servicosConf.getTipoAmbiente());
		XMLFactory.setTipoServicos(gerenciador.obterTipoServicos());
		XMLFactory.setCnpjsUfs(cnpjsUFs);
		// A failure here is only printed, so the object is still built, with the mode and time
		// tables filled up to the CNPJ that failed.
		try {
			inicializarConsultores();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}





	public void inicializarConsultores() throws Exception
	{

		int estado;
		for(String cnpj : cnpjsRegistrados)
		{

			// State 0 means contingency; any other value means normal.
			estado = gerenciador.estadoOperacao(cnpj);
			if(estado==0)
			{
				modos.put(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA);
			}else
			{
				modos.put(cnpj, PropriedadesSistema.MODO_OP.NORMAL);
			}

			MensageiroConfig config = gerenciador.obterMensageiroConfig(cnpj);
			// Stored for tempoProcessamento, while notificarControle reads the limit from a
			// freshly obtained config rather than from this table.
			Long tempo = config.getTempoProc();
			tempos.put(cnpj, tempo);
		}
	}

	public Long estadoNota(String id) throws RemoteException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public Long estadoLote(String id) throws RemoteException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public Collection<String> obterNotasPendentes() {
		return null;
	}

	public Collection<String> obterLotesPendentes() {
		return null;
	}

	public void ajustarModoEnvio() throws RemoteException
	{
		System.out.println("[Consultor] Modo Envio");
		// Putting over existing keys does not change the Hashtable's structure, so iterating its
		// keySet meanwhile does not throw.
		for(String cnpj : modos.keySet())
		{
			modos.put(cnpj,PropriedadesSistema.MODO_OP.NORMAL);
		}

	}
	public void ajustarModoContigencia() throws RemoteException
	{
		System.out.println("[Consultor] Modo Contingencia");
		for(String cnpj : modos.keySet() )
		{
			modos.put(cnpj,PropriedadesSistema.MODO_OP.CONTINGENCIA);
		}
	}

	/**
	 * Only replaces the limit of a CNPJ already in the table; an unknown CNPJ throws instead of
	 * being added.
	 */
	public void tempoProcessamento(String cnpj, Long time) throws RemoteException {

		Long tempo = tempos.get(cnpj);
		if(tempo==null)
		{
			throw new RemoteException("CNPj nao registrado: "+cnpj);
		}else
		{
			tempos.put(cnpj, time);
		}
	}

	public Long tempoProcessamento(String cnpj) throws RemoteException
	{
		Long tempo = tempos.get(cnpj);
		if(tempo==null)
		{
			throw new RemoteException("CNPj nao registrado: "+cnpj);
		}else
		{
			return tempos.get(cnpj);
		}
	}


	public void mudarEstadoContingencia(String cnpj) throws RemoteException {
		try {
			System.out.println("[Consultor] Modo Contingencia");
			// The RemoteException for an unknown CNPJ is thrown inside this try and caught by its
			// own catch, so callers never receive it.
			MODO_OP modo = modos.get(cnpj);

			if(modo==null)
			{
				throw new RemoteException("CNPj nao registrado: "+cnpj);
			}else
			{
				modos.put(cnpj, MODO_OP.CONTINGENCIA);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void mudarEstadoNormal(String cnpj) throws RemoteException {
		try {
			System.out.println("[Consultor] Modo Normal");
			MODO_OP modo = modos.get(cnpj);

			if(modo==null)
			{
				throw new RemoteException("CNPj nao registrado: "+cnpj);
			}else
			{
				modos.put(cnpj, MODO_OP.NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void tentarChecarRecibos(String cnpj) throws RemoteException
	{
		if(cnpjsRegistrados.contains(cnpj))
		{

		}else
		{
			throw new RemoteException("CNPJ nao cadastrado no LanledorNFe: "+cnpj);
		}

	}

	public void ajustarServicos(String cnpj,Hashtable<String, String>[] servicosLista)
			throws RemoteException {
	}

	public void registrarGerenciador(GerenciadorInterface gerenciador)
			throws RemoteException {
		GerenciadorProxy.setGerenciador(gerenciador);
	}


	/**
	 * Uses the first registered CNPJ, and Vector.firstElement throws NoSuchElementException when
	 * none is registered; the UF read from the note key must be among the configured UFs.
	 */
	public String consultarNota(String idNota) throws RemoteException {

		GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
		String cnpj = cnpjsRegistrados.firstElement();
		
		Collection<String> ufs = servicosConf.getUfs();
		System.out.println("->"+ufs.toString());
		
		if(ufs.contains(chave.getUF()))
		{
			
		} else
		{
			throw new RemoteException("UF nao cadastrado no LanledorNFe:" + chave.getUF());
		}
		
		
		ControleLotesAsStringInstance ins = new ControleLotesAsStringInstance(cnpj,chave.getUF());

		return	ins.consultarNotaInstance(idNota);

	}

	public String consultarNotaXml(String idNota) throws RemoteException {

		GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
		String cnpj = cnpjsRegistrados.firstElement();
		
		Collection<String> ufs = servicosConf.getUfs();
		System.out.println("->2"+ufs.toString());
		
		if(ufs.contains(chave.getUF()))
		{
			
		} else
		{
			throw new RemoteException("UF nao cadastrado no LanledorNFe:" + chave.getUF());
		}
		
		
		ControleLotesAsStringInstance ins = new ControleLotesAsStringInstance(cnpj,chave.getUF());

		return	ins.consultarNotaInstanceXml(idNota);


	}

	/**
	 * Synchronized on this object; when the CNPJ is unknown (mode null) or in plain contingency
	 * nothing is started, and the started thread is never joined.
	 */
	public synchronized void notificarControle(String cnpj, String idLote, String recibo, Set<String> notas) throws RemoteException
	{

		MODO_OP modo = modos.get(cnpj);
		String UF = cnpjsUFs.get(cnpj);
		MensageiroConfig config = gerenciador.obterMensageiroConfig(cnpj);

		if(modo == PropriedadesSistema.MODO_OP.NORMAL || modo == PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN)
		{
			// Each batch gets its own thread, and every thread shares the single DANFE printer
			// created in the constructor.
			ChecarLoteThread check = new ChecarLoteThread(cnpj,UF,recibo, notas, imprimir, config.getTempoProc());
			Thread t = new Thread(check);
			t.start();
		}

	}



}
