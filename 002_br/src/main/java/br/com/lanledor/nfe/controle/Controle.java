/*
 * Serves as the remote control object that the manager process calls. The constructor pulls
 * service settings from the given GerenciadorInterface and stores them in static holders:
 * GerenciadorProxy, PropriedadesSistema and XMLFactory. It then builds per-CNPJ tables of
 * operating mode and processing time. The lot threads rely on that static setup. notificarControle
 * starts one ChecarLoteThread per submitted lot when the CNPJ's mode allows it, and every thread
 * shares one ImprimirDANFEImpl. The mode and time setters only change these in-memory tables.
 */
package br.com.lanledor.nfe.controle;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.ServicosConfig;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class Controle implements ControleInterface {

    /**
     * Holds an entry only for CNPJs loaded by inicializarConsultores. A null lookup is treated as
     * an unregistered CNPJ.
     */
    private Hashtable<String, PropriedadesSistema.MODO_OP> modos;
    private Hashtable<String, Long> tempos;
    private GerenciadorInterface gerenciador;
    private ImprimirDANFEImpl imprimir;
    private Hashtable<String,String> cnpjsUFs;
    private Vector<String> cnpjsRegistrados;
    private ServicosConfig servicosConf;

    public Controle(GerenciadorInterface gerenciador) throws RemoteException {
        this.gerenciador = gerenciador;
        this.servicosConf = gerenciador.obterServicosConfig();
        this.imprimir = new ImprimirDANFEImpl();
        this.modos = new Hashtable<String, PropriedadesSistema.MODO_OP>();
        this.tempos = new Hashtable<String, Long>();
        this.cnpjsUFs = servicosConf.getCnpjsUf();
        this.cnpjsRegistrados = this.gerenciador.obterCNPJRegistrados();
        // These static setters must run before any lot thread is started, because ChecarLoteThread
        // reaches the manager and XML settings only through these static classes.
        GerenciadorProxy.setGerenciador(gerenciador);
        PropriedadesSistema.setBdConfig(gerenciador.obterBDConfig());
        XMLFactory.setVersaoEsquema(servicosConf.getTodosEsquemas());
        XMLFactory.setTipoAmbienteDefault(this.servicosConf.getTipoAmbiente());
        XMLFactory.setTipoServicos(this.gerenciador.obterTipoServicos());
        XMLFactory.setCnpjsUfs(this.cnpjsUFs);
        // An exception from any CNPJ stops the loop there and is only printed, so the object is
        // still built, possibly with incomplete mode and time tables.
        try {
            this.inicializarConsultores();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public void inicializarConsultores() throws Exception {
    	for(String cnpj: this.cnpjsRegistrados){    		
    		int estado = gerenciador.estadoOperacao(cnpj);
			// Only an operation state of 0 selects contingency; any other value selects normal
			// mode.
			if (estado == 0) {
				this.modos.put(cnpj,PropriedadesSistema.MODO_OP.CONTINGENCIA);
			} else {
				this.modos.put(cnpj, PropriedadesSistema.MODO_OP.NORMAL);
			}
			
			MensageiroConfig config = this.gerenciador.obterMensageiroConfig(cnpj);
	        Long tempo = config.getTempoProc();
	        this.tempos.put(cnpj,tempo);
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

    /**
     * Sets every known CNPJ to NORMAL, including those in a contingency mode.
     */
    public void ajustarModoEnvio() throws RemoteException {
        System.out.println("[Consultor] Modo Envio");
        for(String cnpj: this.modos.keySet()){
            this.modos.put(cnpj, PropriedadesSistema.MODO_OP.NORMAL);
        }
    }

    public void ajustarModoContigencia() throws RemoteException {
        System.out.println("[Consultor] Modo Contingencia");
        for (String cnpj : this.modos.keySet()) {
            this.modos.put(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA);
        }
    }

    /**
     * Only CNPJs already in the time table can be updated; unknown ones raise RemoteException.
     * notificarControle reads the time from the manager config, not from this table.
     */
    public void tempoProcessamento(String cnpj, Long time) throws RemoteException {
       Long tempo = this.tempos.get(cnpj);
       if(tempo == null) throw new RemoteException("CNPj nao registrado: "+cnpj);
       this.tempos.put(cnpj, time);
    }

    public Long tempoProcessamento(String cnpj) throws RemoteException {
        Long tempo = this.tempos.get(cnpj);
        if (tempo == null) throw new RemoteException("CNPj nao registrado: " + cnpj);
        return this.tempos.get(cnpj);
    }
    
    
    /**
     * The RemoteException for an unknown CNPJ is caught by this method's own catch and printed, so
     * the call returns normally. The same holds for mudarEstadoNormal.
     */
    public void mudarEstadoContingencia(String cnpj) throws RemoteException {
        try {
            System.out.println("[Consultor] Modo Contingencia");
            PropriedadesSistema.MODO_OP modo = this.modos.get(cnpj);
            if(modo == null) throw new RemoteException("CNPj nao registrado: " + cnpj);
            this.modos.put(cnpj, PropriedadesSistema.MODO_OP.CONTINGENCIA);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public void mudarEstadoNormal(String cnpj) throws RemoteException {
        try {
            System.out.println("[Consultor] Modo Normal");
            PropriedadesSistema.MODO_OP modo = this.modos.get(cnpj);
            if(modo == null) throw new RemoteException("CNPj nao registrado: " + cnpj);
            this.modos.put(cnpj, PropriedadesSistema.MODO_OP.NORMAL);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Only checks that the CNPJ is registered and does nothing further.
     */
    public void tentarChecarRecibos(String cnpj, String idUsuario) throws RemoteException {
       if(!this.cnpjsRegistrados.contains(cnpj)){
          throw new RemoteException("CNPJ nao cadastrado no LanledorNFe: " + cnpj);
       }
    }

    public void ajustarServicos(String cnpj, Hashtable<String, String>[] servicosLista) throws RemoteException {
    	
    }

    public void registrarGerenciador(GerenciadorInterface gerenciador) throws RemoteException {
        GerenciadorProxy.setGerenciador(gerenciador);
    }

    /**
     * Queries with the first registered CNPJ whatever issuer the key names. The key's UF must be
     * one of the configured UFs. If no CNPJ is registered, firstElement throws
     * NoSuchElementException.
     */
    public String consultarNota(String idNota, String tpAmb, String idUsuario) throws RemoteException {
    	GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
        String cnpj = this.cnpjsRegistrados.firstElement();

        Collection<String> ufs = this.servicosConf.getUfs();
        System.out.println("->"+ufs.toString());
        if(!ufs.contains(chave.getUF())){
            throw new RemoteException("UF nao cadastrado no LanledorNFe:"+chave.getUF());
        }

        ControleLotesAsStringInstance ins = new ControleLotesAsStringInstance(tpAmb,cnpj, chave.getUF());
        return ins.consultarNotaInstance(idNota,idUsuario);
    }

    public String consultarNotaXml(String idNota, String tpAmb, String idUsuario) throws RemoteException {
      GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
      String cnpj = this.cnpjsRegistrados.firstElement();
      Collection<String> ufs = this.servicosConf.getUfs();
      System.out.println("->2"+ufs.toString());
      if(!ufs.contains(chave.getUF())){
    	  throw new RemoteException("UF nao cadastrado no LanledorNFe:"+chave.getUF());
      }
      ControleLotesAsStringInstance ins = new ControleLotesAsStringInstance(tpAmb,cnpj, chave.getUF());
      return ins.consultarNotaInstanceXml(idNota,tpAmb, idUsuario);
    }

    /**
     * Synchronized, so notifications are handled one at a time. An unregistered CNPJ has a null
     * mode and starts no thread, and so does plain CONTINGENCIA. idLote is not passed on, because
     * the thread takes the lot id from the cached receipt.
     */
    public synchronized void notificarControle(String cnpj, String idLote, String recibo,Set<String> notas, String tpAmb, String idUsuario) throws RemoteException {
        PropriedadesSistema.MODO_OP modo = this.modos.get(cnpj);
        String UF = this.cnpjsUFs.get(cnpj);
        MensageiroConfig config = this.gerenciador.obterMensageiroConfig(cnpj);

        if(modo == PropriedadesSistema.MODO_OP.NORMAL || 
        		modo == PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN ||
        		modo == PropriedadesSistema.MODO_OP.SVC_AN||
        		modo == PropriedadesSistema.MODO_OP.SVC_RS ){
            // The time limit is read again from the manager's current config for each lot.
            ChecarLoteThread check = new ChecarLoteThread(cnpj,UF,recibo, notas, this.imprimir, config.getTempoProc(), tpAmb,idUsuario);
            Thread t = new Thread(check);
            t.start();
        }
    }
}
