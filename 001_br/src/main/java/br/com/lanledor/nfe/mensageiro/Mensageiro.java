/*
 * Exposes the remote emission service for electronic invoices, keeping one batch manager per
 * registered CNPJ and routing each remote call to that manager, to the shared cancel/void helper,
 * or to the printer. Construction copies configuration from the central manager into static
 * holders and then builds and starts one batch manager per CNPJ, and every later call depends on
 * that setup. Notes arrive through enviarNota, which hands them to a background thread with the
 * CNPJ's manager, and through enviarNotaErro and enviarNotaLaser, which write them straight to the
 * database. checarConsistencia and tentarEnvioNotas query note status and resend notes whose
 * stored code is not 100. Mode changes update both the static modoAtual table and the CNPJ's
 * manager.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.cancinut.CanceladorInutilizador;
import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.controle.ControleLotesAsStringInstance;
import br.com.lanledor.nfe.danfe.ImprimirDANFE;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.danfe.ReImprimirThread;
import br.com.lanledor.nfe.dpec.GeradorDPEC;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.EstadoNFeOld;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.ESTRATEGIA;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.data.ServicosConfig;
import br.com.lanledor.nfe.util.logger.NFeLogger;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import java.io.IOException;
import java.nio.charset.Charset;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class Mensageiro implements MensageiroRemote{
    
    /**
     * Current operating mode per CNPJ, static so it is shared by every instance in the JVM.
     * inicializarMensageiros seeds it, and each mode-change method overwrites it before telling
     * the manager. enviarNotaErro logs the mode stored here, while getEstado reads the manager's
     * own mode instead.
     */
    public static Hashtable<String, PropriedadesSistema.MODO_OP> modoAtual = new Hashtable<String, PropriedadesSistema.MODO_OP>();
    
    /**
     * Batch manager per CNPJ, filled only during construction. The per-CNPJ methods look the
     * emitter up here, so a CNPJ missing from this map is treated as not registered.
     */
    private Hashtable<String, GerenaciadoLotesAsString> gerenciadores;    
    /**
     * Data access for current note records. The same instance is also handed to each batch
     * manager.
     */
    private DAOGenerico<EstadoNFe> daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
    private DAOGenerico<EstadoNFeOld> daoNotaOld = new DAOGenerico<EstadoNFeOld>(EstadoNFeOld.class);
    
    /**
     * Central manager used for registry lookups, configuration and printing, and for the
     * registration checks in enviarNotaLaser and cancelarNota. Unlike the static GerenciadorProxy,
     * registrarGerenciador does not replace it.
     */
    private GerenciadorInterface gerenciador;    
    private CanceladorInutilizador cancInut;
    /**
     * Printer shared by reImprimirNota and sendEmail.
     */
    private ImprimirDANFE imprimir = new ImprimirDANFEImpl();
    /**
     * CNPJ to UF mapping taken from the services configuration; each batch manager receives its
     * own CNPJ's entry.
     */
    private Hashtable<String, String>cnpjsUfs;
    private ServicosConfig servicosConf;
    
    /**
     * Activation constructor: the marshalled string is resolved to a reference to the central
     * manager. Failures while resolving are only printed.
     */
    public Mensageiro(ActivationID id, MarshalledObject<String> m) throws RemoteException{    
    		    	        	         
        try {
            gerenciador = ReferenciaGerenciador.obterReferenciaGerenciador(m.get());
            
        } catch (IOException e) {  
        	e.printStackTrace();
        }catch (ClassNotFoundException e) {
        	e.printStackTrace();
        }catch(Exception e){  
        	e.printStackTrace();
        }
        
        // The static proxy and the XMLFactory settings are filled before inicializarMensageiros,
        // so they are in place when each batch manager thread is started.
        GerenciadorProxy.setGerenciador(gerenciador);
        servicosConf =  gerenciador.obterServicosConfig();
        cnpjsUfs =servicosConf.getCnpjsUf();
        PropriedadesSistema.setBdConfig(gerenciador.obterBDConfig());        
        XMLFactory.setVersaoEsquema(servicosConf.getTodosEsquemas());
        XMLFactory.setTipoAmbienteDefault(servicosConf.getTipoAmbiente());
        XMLFactory.setTipoServicos(gerenciador.obterTipoServicos());
        XMLFactory.setCnpjsUfs(cnpjsUfs);        
        gerenciadores = new Hashtable<String, GerenaciadoLotesAsString>();
        cancInut = new CanceladorInutilizador();
        
        // An exception here is printed and swallowed and the object is still built. Any CNPJ not
        // reached before the failure has no entry in gerenciadores, so later calls for it are
        // rejected as unregistered.
        try {
			inicializarMensageiros();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Local constructor taking the central manager directly; it performs the same setup as the
     * activation constructor.
     */
    public Mensageiro(GerenciadorInterface gerenciador) throws RemoteException{    	
    	    	
        GerenciadorProxy.setGerenciador(gerenciador);
        servicosConf =  gerenciador.obterServicosConfig();        
		cnpjsUfs =servicosConf.getCnpjsUf();
        PropriedadesSistema.setBdConfig(gerenciador.obterBDConfig());
        XMLFactory.setVersaoEsquema(servicosConf.getTodosEsquemas());
        XMLFactory.setTipoAmbienteDefault(servicosConf.getTipoAmbiente());
        XMLFactory.setTipoServicos(gerenciador.obterTipoServicos());
        XMLFactory.setCnpjsUfs(cnpjsUfs);
        
        // Assigned before inicializarMensageiros, which reads the registered CNPJs and their
        // configuration through this field.
        this.gerenciador = gerenciador;
        gerenciadores = new Hashtable<String, GerenaciadoLotesAsString>();
        cancInut = new CanceladorInutilizador();
        
        try {
			inicializarMensageiros();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void actualiarParametros() throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Creates one batch manager per registered CNPJ. The central manager's estadoOperacao result
     * picks the starting mode: 0 gives CONTINGENCIA and any other value gives NORMAL, so 1 and -1
     * both start in NORMAL.
     */
    private void inicializarMensageiros() throws Exception{
        
        Vector<String> cnpjs = gerenciador.obterCNPJRegistrados();        
        for (String cnpj : cnpjs) {                        
            
        	//Ajustar modo de operacao
        	int estado = gerenciador.estadoOperacao(cnpj);        	
        	if(estado==0){
        		modoAtual.put(cnpj, MODO_OP.CONTINGENCIA);
        	}else{
        		modoAtual.put(cnpj, MODO_OP.NORMAL);
        	}
            // Each manager receives its CNPJ's UF and starting mode, plus the two DAOs held by
            // this object.
            GerenaciadoLotesAsString ger = new GerenaciadoLotesAsString(cnpj, cnpjsUfs.get(cnpj), modoAtual.get(cnpj), daoNota, daoNotaOld);        	        	            
            MensageiroConfig config= gerenciador.obterMensageiroConfig(cnpj);                
            
            // Limits from the CNPJ's messenger config are applied before start, so the thread
            // begins with them. The manager is put in the map only after it has started.
            ger.setNUMERO_NOTAS(config.getNumeroNotas());
            ger.setMAX_TAMANHO_ARQUIVO(config.getTamanhoLote());
            ger.setTIME_OUT(config.getTimeout());
            ger.start();        
            gerenciadores.put(cnpj, ger);
            
        }
    }

    /**
     * Records a note that failed validation without sending it. The emitter must have a batch
     * manager, looked up with the CNPJ trimmed, and a note already AUTORIZADA is refused.
     * Otherwise the row is written with ERRO_VALIDACAO, the supplied XML and reason, and the
     * manager's current mode.
     */
    @Override
    public void enviarNotaErro(String CNPJEmitente, String cnpjdest,String idNota, String xml, String erro) throws RemoteException {        
        System.out.println("Nota Erro: "+idNota);
        GerenaciadoLotesAsString ger = gerenciadores.get(CNPJEmitente.trim());
        if (ger == null) {
            throw new RemoteException("CNPJ nao cadastrado no EmissorFiscal" + CNPJEmitente);
        }                        
        
        //Verificar se a nota existe
        EstadoNFe existente = daoNota.buscarPorIdString(idNota);
        if(existente!=null){
        	// Refresh reloads the row so the authorization check sees the stored state rather than
        	// a cached copy.
        	daoNota.refresh(existente);
        	if(existente.getEstado()==EstadoNFe.ESTADO_NFE.AUTORIZADA){
        		throw new RemoteException("Nota ja autorizada na SEFAZ:"+idNota);        		
        	}
        }
        
        // Reused when present, so resubmitting an erroneous note overwrites its row instead of
        // adding a second one.
        EstadoNFe e = daoNota.buscarPorIdString(idNota);        
         
        if(e == null)
        	  e = new EstadoNFe();         
        
        e.setAssinada(false);
        e.setId(idNota);
        e.setDataGerada(new Date());
        e.setEstado(ESTADO_NFE.ERRO_VALIDACAO);
        e.setXmlString(xml);
        e.setModoOperacao(ger.getModoAtual());
        e.setCnpj(CNPJEmitente);
        e.setCnpjDestino(cnpjdest);
        e.setMotivoErro(erro);
        // The flush is requested before the central manager is notified and the log entry is
        // written.
        daoNota.salvar(e);
        daoNota.flush();
        
        GerenciadorProxy.notificarNota(e);
        NFeLogger.log(idNota, modoAtual.get(CNPJEmitente), ESTADO_NFE.ERRO_VALIDACAO, null);
    }
    
    /**
     * Cuts from the first "<Signature" to the end of the first "</Signature>". For example,
     * "<NFe><infNFe/><Signature a>x</Signature></NFe>" becomes "<NFe><infNFe/></NFe>". If either
     * tag is absent the text comes back unchanged, and replace removes every occurrence of that
     * exact block.
     */
    private String tirarAssinatura(String nota){
        int inicioAssinatura = nota.indexOf("<Signature");         
        int fimAssinatura = nota.indexOf("</Signature>");
        
        if (inicioAssinatura < 0 || fimAssinatura < 0) {
            return nota;
        }
        
        String assinatura = nota.substring(inicioAssinatura, fimAssinatura + "</Signature>".length());
        
        return nota.replace(assinatura, "");        
    }

    /**
     * Runs two passes over the same keys. First, each note's status is queried through cancInut.
     * Then each note is reloaded, and if it has XML, is not CANCELADA and its stored code is not
     * exactly 100, its unsigned XML is resent; a note with code 100 is marked AUTORIZADA and
     * merged instead. The first pass has no catch, so an exception there ends the call, while each
     * error in the second pass is printed and the loop moves on.
     */
    @Override
    public void checarConsistencia(Vector<String> chaves) throws RemoteException {
         
        System.out.println("Notas a consultar:"+chaves.toString());
        for(String chave: chaves){        
            EstadoNFe nota =daoNota.buscarPorIdString(chave);
            cancInut.consultarNota(nota.getId());            
        }
        
        System.out.println("Notas a enviar:"+chaves.toString());
        for(String chave: chaves){   
            EstadoNFe nota =daoNota.buscarPorIdString(chave);        
            try{
                if(nota.getXmlString()==null)
                    continue;
                
                // Refreshed so the checks below read the row as now stored in the database, after
                // the status queries of the first pass.
                daoNota.refresh(nota);
                
                System.out.println(nota.getEstado());
                
                //se esta cancelada
                if( nota.getEstado().equals(ESTADO_NFE.CANCELADA))
                	continue;
                
                //somente se nota nao estiver autorizada
                if(nota.getEstadoNFe()==null || !nota.getEstadoNFe().equals(100l)|| (nota.getEstadoNFe()!=null && nota.getEstadoNFe().equals(new Long(217l)))) {                                              
                    // Reached for a null code or any code other than 100, 217 included. The
                    // signature is stripped before resending.
                    String notaString = tirarAssinatura(nota.getXmlString());                                                           
                    // The note's last-update date is passed as the send date.
                    GerenciadorProxy.getGerenciador().enviarNota(nota.getCnpj(), nota.getCnpjDestino(),nota.getId(), notaString, nota.getDataActualizada());
                }
                else{                	
                	// Code 100 is treated as authorized, so only the local state is corrected and
                	// nothing is resent.
                	nota.setEstado(ESTADO_NFE.AUTORIZADA);	                	
                	                
                	daoNota.unir(nota);
                	
                }
            }catch(Exception e){
                System.out.println("Problemas no reenvio");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same two-pass recovery as checarConsistencia, but for one CNPJ and driven by the note cache.
     * Notes the cache lists as sent as of the current time get a status query, and then notes
     * listed as not sent are resent unless their code is exactly 100. Unlike checarConsistencia,
     * there is no refresh and no CANCELADA skip before resending.
     */
    @Override
    public void tentarEnvioNotas(String cnpj) throws RemoteException {                
        
    	// The CNPJ is trimmed only for the cache lookups; the log line shows it as given.
    	Vector<EstadoNFe> notasEnviadas =  CacheNotas.obterInstancia().obterNotasEnviadas(cnpj.trim(), Calendar.getInstance().getTime());
    	System.out.println("notas a consultar:"+notasEnviadas.toString());
    	System.out.println("cnpj:"+cnpj);
        for(EstadoNFe nota: notasEnviadas){                        
        	
        	//Verificar se esta salva na base pois estado foi alterado
        	nota = daoNota.buscarPorIdString(nota.getId());
        	
            // This loop has no catch, so an exception while reloading or querying a note ends the
            // whole call before the resend pass.
            cancInut.consultarNota(nota.getId());
        }        
        
    	Vector<EstadoNFe> notas =  CacheNotas.obterInstancia().obterNotasNaoEnviadas(cnpj.trim(), Calendar.getInstance().getTime());
    	System.out.println("notas a enviar:"+notas.toString());
        System.out.println("cnpj:"+cnpj);
        for(EstadoNFe nota: notas){                        
            
        	//Verificar se esta salva na base pois estado foi alterado
        	nota = daoNota.buscarPorIdString(nota.getId());
        	
        	try{
			
		                // Notes without stored XML cannot be resent and are skipped.
		                if(nota.getXmlString()==null)
		                    continue;
                   					
		                //somente se nota nao estiver autorizada                            		
		                if(nota.getEstadoNFe()==null || !nota.getEstadoNFe().equals(100l)|| (nota.getEstadoNFe()!=null && nota.getEstadoNFe().equals(new Long(217l)))) {                        
		                    // Resent for a null code or any code other than 100; code 100 marks
		                    // the row AUTORIZADA instead.
		                    String notaString = tirarAssinatura(nota.getXmlString());                                                
		                    GerenciadorProxy.getGerenciador().enviarNota(nota.getCnpj(), nota.getCnpjDestino(),nota.getId(), notaString, nota.getDataActualizada());
		                }
		                else{                	
		                	nota.setEstado(ESTADO_NFE.AUTORIZADA);	                	
		                	                
		                	daoNota.unir(nota);
		                }
	            }catch(Exception e){
	                System.out.println("Problemas no reenvio");
	                e.printStackTrace();
	            }
        }
    }
    
    
    /**
     * Handles a note printed on paper, outside any batch. The CNPJ is checked against the central
     * manager's registry, not the gerenciadores map, the note is saved as GERADA in LASER mode,
     * and it is then sent to the "Laser" printer. A print failure stores its message and
     * ERRO_IMPRESSAO and returns without throwing; success stores IMPRESSA_LASER.
     */
    @Override
    public void enviarNotaLaser(String CNPJEmitente, String Destino, String idNota, String nota) throws RemoteException {
        Vector<String> cnpjs = gerenciador.obterCNPJRegistrados();        
        if(!cnpjs.contains(CNPJEmitente)){
            throw new RemoteException("CNPJ nao cadastrado no EmissorFiscal: " + CNPJEmitente);
        }                        
        
        EstadoNFe e = new EstadoNFe();
        e.setAssinada(false);
        e.setId(idNota);
        e.setDataGerada(new Date());
        e.setEstado(ESTADO_NFE.GERADA);
        e.setXmlString(nota);
        e.setModoOperacao(MODO_OP.LASER);
        e.setCnpj(CNPJEmitente);
        e.setCnpjDestino(Destino);
        // Saved before printing so a record exists even if the print call fails; later changes use
        // unir on the same object.
        daoNota.salvar(e);
        
        //enviar arquivo para impressao
        try {
            gerenciador.imprimir(idNota, "Laser", nota, null);
        } catch (Exception ex) {
            e.setMotivoErro(ex.getMessage());
            e.setEstado(ESTADO_NFE.ERRO_IMPRESSAO);
            daoNota.unir(e);
            return;
        }  
        
        e.setEstado(ESTADO_NFE.IMPRESSA_LASER);
        daoNota.unir(e);
    }
    private String lerArquivo(String id){
        ResourceBundle rb =ResourceBundle.getBundle("pastas_cnpj");        
        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
        String path= rb.getString(chave.getCnpj());        
        String file = path+"\\NFe_"+chave.getCnpj()+"_"+Integer.parseInt(chave.getSerie())+"_"+Integer.parseInt(chave.getNumeroNota())+".xml";        
        String xml = ImprimirDANFEImpl.lerArquivo(file);
        return xml;
    }
    
   

    /**
     * Main entry for a note to be sent. Only CNPJs with a batch manager are accepted, the text is
     * re-decoded for the configured charset, and the work goes to an EnviarThread on a new thread.
     * The call returns as soon as that thread starts, so errors during the send do not reach the
     * caller.
     */
    @Override
    public void enviarNota(String CNPJEmitente, String CNPJDestino, String idNota, String nota, Date data) throws RemoteException {                        
        
        GerenaciadoLotesAsString ger = gerenciadores.get(CNPJEmitente);        
        if(ger==null){
            throw new RemoteException("CNPJ nao cadastrado no EmissorFiscal: " + CNPJEmitente);
        }             
        
        try{
	        String coding = "";
	        if(PropriedadesMain.isUtf())
	        	coding = "UTF-8";
	        else
	        	coding = "ISO-8859-1";
	        
	        // getBytes() encodes with the platform default charset, and the bytes are then decoded
	        // as UTF-8 or ISO-8859-1. When the two charsets match, the text comes back unchanged.
	        // On any exception the original text is kept.
	        nota = new String(nota.getBytes(), Charset.forName(coding)); 
	    }catch(Exception ex){
	        ex.printStackTrace();
	    }
        
        EnviarThread e = new EnviarThread(ger, CNPJEmitente, CNPJDestino,  idNota,  nota, data);        
        Thread t = new Thread(e);
        t.start();
    }
    
    private String tirarCabecalho(String nota){
        int posicao = nota.indexOf("<NFe");
        if(posicao<0)return nota;        
        return nota.substring(posicao);
    }
    

    /**
     * Maps the manager's mode to an integer: CONTINGENCIA gives 0, NORMAL gives 1, and any other
     * mode, such as CONTINGENCIA_DPEC or CONTINGENCIA_SCAN, gives -1. This matches the 0/1
     * convention inicializarMensageiros reads from the central manager.
     */
    @Override
    public int getEstado(String cnpj) throws RemoteException {    
        GerenaciadoLotesAsString msn = gerenciadores.get(cnpj);            
        if(msn.getModoAtual() == MODO_OP.CONTINGENCIA)
            return 0;
        if(msn.getModoAtual() == MODO_OP.NORMAL)
            return 1;
        
        return -1;
        
    }

    /**
     * Applies one strategy to every batch manager at once.
     */
    @Override
    public void ajustarEstrategia(int estrategia) throws RemoteException { 
        
        for(String cnpj: gerenciadores.keySet()){
            
            // 0 selects manual contingency and 1 selects the LANLEDOR strategy. Any other value
            // changes nothing.
            if (estrategia == 0){
                gerenciadores.get(cnpj).ajustarEstrategia(ESTRATEGIA.MANUAL_CONTINGENCIA);
            }        
            
            if(estrategia == 1){        
                gerenciadores.get(cnpj).ajustarEstrategia(ESTRATEGIA.LANLEDOR);            
            }
        }
    }
    
    /**
     * Finds the note in the cache by CNPJ, model, series and number and cancels it by key. If no
     * note is found, the call does nothing and reports nothing.
     */
    @Override
    public void cancelarNota(String cnpj, String mod, String serie, String numero, String just) throws RemoteException {
        
        CacheNotas cache = CacheNotas.obterInstancia();
        EstadoNFe nota=cache.procurarNota(cnpj, mod,  serie, numero);                
        if(nota!=null){
            System.out.println("Achou nota para cancelar: "+nota.getId());
            cancelarNota(cnpj, nota.getId(), just);
        }
        
    }

    /**
     * Cancels asynchronously. The key is normalized, the CNPJ inside it must be registered with
     * the central manager, and then a CancelarThread is started without waiting for its result.
     */
    @Override
    public void cancelarNota(String cnpj, String idNota, String justificativa) throws RemoteException {        
        
        // A key without the "NFe" prefix gets it after trimming, so " 3512" becomes "NFe3512". A
        // key that already has the prefix is used as given, untrimmed.
        if(!idNota.startsWith("NFe"))
            idNota = "NFe"+idNota.trim();
        
        GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
        Vector<String> cnpjs = gerenciador.obterCNPJRegistrados();
        if(!cnpjs.contains(chave.getCnpj())){
            throw new RemoteException("CNPJ nao cadastrado no EmissorFiscal: " + chave.getCnpj());
        }       
        
        CancelarThread c = new CancelarThread(cancInut, idNota, justificativa);
        Thread t = new Thread(c);
        t.start();
    }

    /**
     * Voids a numbered range synchronously and returns the helper's result string. Any failure is
     * rethrown as a RemoteException carrying the original message and stack trace, so the remote
     * caller sees where it failed.
     */
    @Override
    public String inutilizarNota(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim, String just) throws RemoteException {       
        
        try{
            return cancInut.inutilizarNota(UF, ano, cnpj, mod, serie, ini , fim , just, false);
        }catch(Exception e){
            RemoteException re = new RemoteException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }
    
    /**
     * Voids the number identified by a note key, with the same exception wrapping as
     * inutilizarNota.
     */
    @Override
    public void inutilizarNumero(String idNota, String justificativa) throws RemoteException{
        
        try{
            cancInut.inutulizarNota(idNota, justificativa, false);
        }catch(Exception e){
            RemoteException re = new RemoteException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
    }

    /**
     * Switches one CNPJ to contingency: modoAtual is updated first, then the manager adjusts
     * itself. The RemoteException for an unknown CNPJ is thrown inside the try and caught by its
     * own catch, so the caller returns normally and only a stack trace is printed. The same holds
     * for the other mode-change methods, criarDpec and enviarNotasDpec.
     */
    @Override
    public void mudarEstadoContingencia(String cnpj) throws RemoteException {
        try {
        	GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            
            if(gerenciador==null){
                throw new RemoteException("CNPJ nao registrado: "+cnpj);
            }
            
            //Atualizar modo atual
            modoAtual.put(cnpj, MODO_OP.CONTINGENCIA);
            
            gerenciador.ajustarModoContigencia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Switches one CNPJ to CONTINGENCIA_DPEC, in the same order as mudarEstadoContingencia.
     */
    @Override
    public void mudarEstadoDpec(String cnpj) throws RemoteException {
        try {
        	GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            
            if(gerenciador==null){
                throw new RemoteException("CNPJ nao registrado: "+cnpj);
            }
            
            //Atualizar modo atual
            modoAtual.put(cnpj, MODO_OP.CONTINGENCIA_DPEC);
            
            gerenciador.ajustarModoContingenciaDpec();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates the DPEC files for a CNPJ; the manager lookup only validates the CNPJ. The static
     * output folder is set from the configured protocols folder before the generator is created
     * and asked to write.
     */
    @Override
    public void criarDpec(String cnpj) throws RemoteException {
        try {
        	GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            
            if(gerenciador==null){
                throw new RemoteException("CNPJ nao registrado: "+cnpj);
            }
           
            GeradorDPEC.setPASTA_ARQUIVOS(ConfiguracaoSys.getPastaProtocolos());            
            GeradorDPEC gerador = new GeradorDPEC(cnpj, null);
            gerador.criarArquivosDpec();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a CNPJ to NORMAL in modoAtual and asks its manager to send the notes held during
     * DPEC contingency.
     */
    @Override
    public void enviarNotasDpec(String cnpj) throws RemoteException {
        try {
        	GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            
            if(gerenciador==null){
                throw new RemoteException("CNPJ nao registrado: "+cnpj);
            }
            
            //Atualizar modo atual
            modoAtual.put(cnpj, MODO_OP.NORMAL);
            
            gerenciador.enviarNotasContingenciaDpec();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a CNPJ to NORMAL and calls ajustarModoEnvio on its manager;
     * mudarEstadoNormalSemEnvio is the variant that only sets the mode.
     */
    @Override
    public void mudarEstadoNormal(String cnpj) throws RemoteException {
        try {
        	GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            
            if(gerenciador==null){
                throw new RemoteException("CNPJ nao registrado: "+cnpj);
            }
            
            //Atualizar modo atual
            modoAtual.put(cnpj, MODO_OP.NORMAL);
            
            gerenciador.ajustarModoEnvio();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets NORMAL in modoAtual and on the manager through ajustarModoOperacao, without the
     * ajustarModoEnvio call made by mudarEstadoNormal.
     */
    @Override
    public void mudarEstadoNormalSemEnvio(String cnpj) throws RemoteException {
        try {
        	GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            
            if(gerenciador==null){
                throw new RemoteException("CNPJ nao registrado: "+cnpj);
            }
            
            //Atualizar modo atual
            modoAtual.put(cnpj, MODO_OP.NORMAL);
            
            //Alterar modo de operacao sem Enviar 
            gerenciador.ajustarModoOperacao(MODO_OP.NORMAL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the per-batch note limit from the CNPJ's manager. This method and the limit accessors
     * below have no surrounding catch, so their RemoteException for an unknown CNPJ reaches the
     * caller.
     */
    @Override
    public int getNumeroNotas(String cnpj) throws RemoteException {
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        if(gerenciador==null){
            throw new RemoteException("CNPJ nao registrado: "+cnpj);
        }
        return gerenciador.getNUMERO_NOTAS();
    }

    @Override
    public Long getTamanhoLote(String cnpj) throws RemoteException {
        return null;
    }

    /**
     * Returns the manager's timeout, which starts as the value from the messenger config.
     */
    @Override
    public Long getTimeOut(String cnpj) throws RemoteException {
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        if(gerenciador==null){
            throw new RemoteException("CNPJ nao registrado: "+cnpj);
        }
        return gerenciador.getTIME_OUT();
    }

    /**
     * Overwrites the note limit on the CNPJ's manager, replacing the value applied at startup.
     */
    @Override
    public void numeroNotas(String cnpj, int quantidade) throws RemoteException {
        
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        if(gerenciador==null){
            throw new RemoteException("CNPJ nao registrado: "+cnpj);
        }
        
        gerenciador.setNUMERO_NOTAS(quantidade);
    }

    /**
     * Sets the manager's maximum batch file size.
     */
    @Override
    public void tamanhoLote(String cnpj, Long tamanho) throws RemoteException {
        
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        
        if(gerenciador==null){
            throw new RemoteException("CNPJ nao registrado: "+cnpj);
        }
        
        gerenciador.setMAX_TAMANHO_ARQUIVO(tamanho);
    }

    /**
     * Sets the manager's timeout.
     */
    @Override
    public void timeOut(String cnpj, Long time) throws RemoteException {
        GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
        if(gerenciador==null){
            throw new RemoteException("CNPJ nao registrado: "+cnpj);
        }
        
        gerenciador.setTIME_OUT(time);
    }

    /**
     * Replaces only the static GerenciadorProxy reference used for notifications and resends. The
     * gerenciador field, used for registry checks and printing, keeps the manager given at
     * construction.
     */
    @Override
    public void registrarGerenciador(GerenciadorInterface gerenciador) throws RemoteException {
        GerenciadorProxy.setGerenciador(gerenciador);
    }
    
    private void backupNota(EstadoNFe nota){
        EstadoNFeOld old = new EstadoNFeOld();
        
        daoNota.refresh(nota);
        
        old.setIdNota(nota.getId());
        old.setCnpj(nota.getCnpj());
        old.setAssinada(nota.isAssinada());
        old.setCnpjDestino(nota.getCnpjDestino());
        old.setDataActualizacao(nota.getDataActualizada());
        old.setDataAutorizada(nota.getDataAutorizada());
        old.setDataEnviada(nota.getDataEnviada());
        old.setDataGerada(nota.getDataGerada());
        old.setEstado(nota.getEstado());
        old.setEstadoNFe(nota.getEstadoNFe());
        old.setModoOperacao(nota.getModoOperacao());      
        old.setXmlStringRecibo(nota.getXmlStringRecibo());
        old.setXmlString(nota.getXmlString());
        old.setProtocoloXML(nota.getProtocoloXML());
        old.setLote(null);
        
        daoNotaOld.unir(old);                
        
    }

	/**
	 * Reprints on a new thread, using the shared printer and the "IMPRIMIR/PDF" mode string;
	 * errors do not reach the caller.
	 */
	@Override
	public void reImprimirNota(String idNota) throws RemoteException {
		ReImprimirThread re = new ReImprimirThread(imprimir, idNota, "IMPRIMIR/PDF");        
		Thread t = new Thread(re);
		t.start();
	}
	
	/**
	 * Replaces the service types in XMLFactory, a static setting that applies to every CNPJ.
	 */
	@Override
	public void ajustarTipoServicos(Hashtable<String, String> tipoServicos) throws RemoteException {
	    XMLFactory.setTipoServicos(tipoServicos);
	}

	/**
	 * Looks up a model "55" note by CNPJ, series and number. If found, a controller built for the
	 * note's CNPJ and UF queries its status, the updated state is read back from the cache and
	 * pushed to the central manager. If no note is found, the call does nothing.
	 */
	@Override
	public void findProtocol(String cnpj, String serie, String numero)
			throws RemoteException {
		
		EstadoNFe estado =CacheNotas.obterInstancia().procurarNota(cnpj, "55", serie, numero);
		if(estado!=null){
			GerenciadorChavesNota chave = new GerenciadorChavesNota(estado.getId());
			ControleLotesAsStringInstance controle = new ControleLotesAsStringInstance(estado.getCnpj(), chave.getUF());
			controle.consularNota(estado.getId());
			estado = CacheNotas.obterInstancia().obterEstadoNota(estado.getId());
			GerenciadorProxy.getGerenciador().atualizarNota(estado);			
		}
	}

	/**
	 * Sends the note by email through the printer; failures are printed, not reported.
	 */
	@Override
	public void sendEmail(String id) throws RemoteException {
		try {
			imprimir.enviarEmail(id);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Switches one CNPJ to CONTINGENCIA_SCAN, in the same order as mudarEstadoContingencia.
	 */
	@Override
	public void mudarEstadoScan(String cnpj) throws RemoteException {
		try {
        	GerenaciadoLotesAsString gerenciador = gerenciadores.get(cnpj);
            
            if(gerenciador==null){
                throw new RemoteException("CNPJ nao registrado: "+cnpj);
            }
            
            //Atualizar modo atual
            modoAtual.put(cnpj, MODO_OP.CONTINGENCIA_SCAN);
            
            gerenciador.ajustarModoScan();
        } catch (Exception e) {
            e.printStackTrace();
        }		
	}        
}
