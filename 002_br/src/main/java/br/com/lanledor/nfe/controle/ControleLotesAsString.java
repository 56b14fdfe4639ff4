/*
 * Queries the status of a single electronic invoice (NF-e) through a remote consultation service
 * and turns the returned status code into note state in a shared cache. Run as a thread, it also
 * starts one ChecarLoteThread per pending receipt. consularNota builds the query XML and header,
 * sends them through GerenciadorProxy, unmarshals a TRetConsSitNFe, records the code and derives
 * the protocol number and XML. It then hands these to processarCodigoConsulta, which updates
 * CacheNotas and may print a DANFE, forward a cancellation, save an error file or send a denial
 * email. Exceptions are printed and swallowed, so a failed query leaves the cache untouched.
 */
package br.com.lanledor.nfe.controle;

import br.com.lanledor.nfe.cancinut.SenderCancel;
import br.com.lanledor.nfe.classes.consulta.TConsSitNFe;
import br.com.lanledor.nfe.controle.eventoret.TProcEvento;
import br.com.lanledor.nfe.controle.eventoret.TProtNFe;
import br.com.lanledor.nfe.controle.eventoret.TRetConsSitNFe;
import br.com.lanledor.nfe.controle.eventoret.TRetEvento;
import br.com.lanledor.nfe.danfe.ImprimirDANFE;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.mensageiro.caches.CacheLotesPendentes;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.mensageiro.caches.CacheRecibos;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.util.CodigoNFeManager;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.FileManager;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.xml.bind.JAXBElement;

public class ControleLotesAsString  extends Thread{

    /**
     * Timeout handed to every ChecarLoteThread created by run; a new value set through the setter
     * affects only threads started afterwards.
     */
    private Long TEMPO_PROCESSAMENTO = 10000l;
    private Long DELAY = 5000l;

    private CacheRecibos cacheRecibos;

    private CacheLotesPendentes cacheLotes;

    private boolean checar = true;
    protected XMLGenerator xmlsConsulta;
    
    protected CacheNotas cacheNotas;

    protected String tpAmb, CNPJ;
    
    private PropriedadesSistema.MODO_OP modoAtual;
    
    protected ImprimirDANFE imprimir;
    
    /**
     * Receipts that already have a checker thread, compared through EstadoRecibo's equals and
     * hashCode; run consults it to avoid starting a second thread for the same receipt.
     */
    private Hashtable<EstadoRecibo, ChecarLoteThread> threads;
    
    protected String UF;
    
    private DAOGenerico<CodigoNFe> daoCodigo;
    
    /**
     * The caches are fetched through static obterInstancia calls rather than created here; the
     * DANFE printer and the receipt map are new for each controller.
     */
    public ControleLotesAsString(String tpAmb, String CNPJ, String UF, PropriedadesSistema.MODO_OP modoAtual){
        this.tpAmb = tpAmb;
        this.CNPJ = CNPJ;
        this.UF = UF;
        this.modoAtual = modoAtual;
            
        this.cacheNotas = CacheNotas.obterInstancia();
            
        this.cacheRecibos = CacheRecibos.obterInstancia();
                    
        this.cacheLotes = CacheLotesPendentes.obterInstancia();
        
        this.xmlsConsulta = XMLFactory.getXmlsConsulta();
        
        this.imprimir = new ImprimirDANFEImpl();
        
        this.threads = new Hashtable<EstadoRecibo, ChecarLoteThread>();
        
        this.daoCodigo = new DAOGenerico<CodigoNFe>(CodigoNFe.class);
    }

    /**
     * The result is delivered only through processarCodigoConsulta; notificar and idUsuario pass
     * through unchanged.
     */
    public void consularNota(String id, String tpAmb, boolean notificar, String idUsuario) {
        // Removes every "NFe" occurrence to get the bare access key for the query;
        // processarCodigoConsulta puts the prefix back before using the cache.
        id = id.replace("NFe", "");
        
        try {
            String consulta = XMLFactory.criarConsultaNota(id, tpAmb, CNPJ);
                            
            String cabecalho = XMLFactory.montarCabecalho(TConsSitNFe.class, CNPJ);
                            
            String resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_CONSULTA, CNPJ, cabecalho, consulta, UF, idUsuario);
            
            // If the response does not unmarshal to a JAXBElement of TRetConsSitNFe, the cast
            // throws, the catch below prints it and no state changes.
            TRetConsSitNFe protocolo = ((JAXBElement<TRetConsSitNFe>)xmlsConsulta.toObject(resultado)).getValue();
            
            // A non-numeric cStat throws NumberFormatException and ends processing in the catch.
            int codigo = Integer.parseInt(protocolo.getCStat());
            
            // The code and its message are stored before any branching, so even code 217 is
            // recorded.
            CodigoNFeManager.insereCodigo(codigo, protocolo.getXMotivo());
            
            // Returning here means processarCodigoConsulta's own 217 branch (state GERADA) is
            // never reached from this method.
            if (codigo == 217) {
                return;
            }
            
            List<TProcEvento> eventsprot = protocolo.getProcEventoNFe();
            
            // evento 110111 (cancelamento) com cStat 135 marca a nota como cancelada
            if (!eventsprot.isEmpty()) {
                    // Any cancellation event with cStat 135 overrides the overall code with 101,
                    // whatever the response's top-level cStat was.
                    for (TProcEvento t : eventsprot) {
                            if (t.getRetEvento() != null) {
                                    if (t.getRetEvento().getInfEvento() != null) {
                                            if ("110111".equals(t.getRetEvento().getInfEvento().getTpEvento())) {
                                                    if ("135".equals(t.getRetEvento().getInfEvento().getCStat())) {
                                                            codigo = 101;
                                                    }
                                            }
                                    }
                            }
                    }
            }
            
            String protocoloNumber = "", protocoloXML = "";
            
            // For an authorized code the code is replaced by protNFe's own cStat when protNFe is
            // present; with nProt N and receipt time D the protocol number becomes "N|D", and with
            // a null nProt it starts with "|".
            if (PropriedadesSistema.isCodigoAutorizado(codigo)) {
                TProtNFe.InfProt prot = null;
                    
                if (protocolo.getProtNFe() != null) {
                    codigo = Integer.parseInt(protocolo.getProtNFe().getInfProt().getCStat());
                    prot = protocolo.getProtNFe().getInfProt();
                }
                if (prot != null) {
                    if (prot.getNProt() != null) {
                        protocoloNumber = prot.getNProt();
                    }
        
                    if (prot.getDhRecbto() != null) {
                        protocoloNumber += "|" + prot.getDhRecbto().toString();
                    }
                }
                
                if (protocolo.getProtNFe() != null) {
                    protocoloXML = xmlsConsulta.toXMLString(protocolo.getProtNFe());
                }
            }
            // A cancelled note takes its protocol number and XML from the cancellation event
            // instead; if several events match, the last one wins.
            if (codigo == 101) { // Cancelado
                List<TProcEvento> events = protocolo.getProcEventoNFe();
                    
                for (TProcEvento event : events) {
                    TRetEvento eventret = event.getRetEvento();
                    if (eventret.getInfEvento().getTpEvento().equals("110111")) {
                        if (eventret.getInfEvento().getCStat().equals("135")) {
                            protocoloNumber = eventret.getInfEvento().getNProt() + "|" + eventret.getInfEvento().getDhRegEvento();
                            protocoloXML = xmlsConsulta.toXMLString(event);
                        }
                    }
                }
            }
            
            // Strips the marshaller's ns2 prefix, so "<ns2:protNFe xmlns:ns2=..." becomes
            // "<protNFe xmlns=...".
            protocoloXML = protocoloXML.replace("ns2:", "");         
                            protocoloXML = protocoloXML.replace(":ns2", "");
                            
                            System.out.println("codigo:"+codigo);
                            System.out.println("protocolo XML:"+protocoloXML);
                            System.out.println("protocolo:"+protocoloNumber);
                            
            // Empty strings are passed when no branch above produced a protocol.
            processarCodigoConsulta(codigo, id, tpAmb, protocoloNumber, protocoloXML, notificar, idUsuario);
                            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
        
    /**
     * Synchronized on the controller, so concurrent calls on one instance apply their cache
     * updates one after another; the raw code is always stored before the state change.
     */
    protected synchronized void processarCodigoConsulta(int codigo, String idNota,
            String tpAmb, String numeroProtocolo, String protocoloXML, boolean notificar, String idUsuario) {
            
        if (!idNota.startsWith("NFe")) {
            idNota = "NFe" + idNota;
        }
                    
        try {
            // Stores the numeric status on the note whatever branch follows.
            cacheNotas.ajustarEstadoNota(idNota, tpAmb, new Long(codigo), idUsuario);
            
            if (codigo == 217) {                                
                cacheNotas.ajustarEstado(idNota, tpAmb, EstadoNFe.ESTADO_NFE.GERADA, notificar, idUsuario);
                return;
            } else {
                if (codigo == 101) {
                    cacheNotas.ajustarCancelada(idNota, tpAmb, numeroProtocolo, protocoloXML, notificar, idUsuario);
                    
                    EstadoNFe nota = cacheNotas.obterEstadoNota(idNota, tpAmb);
                    
                    // Wraps the cancellation XML that ajustarCancelada has just stored in a
                    // procEventoNFe element with the portal namespace and version 1.00 before
                    // passing it to SenderCancel.
                    String protxmlcancel = "<procEventoNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">" 
                            + nota.getProtocoloCancelamentoXML() + "</procEventoNFe>";
                                        
                    SenderCancel.getInstace().sendCancel(nota.getId(), tpAmb, nota.getCnpjDestino().trim(), protxmlcancel);
                    
                    return;
                }
            }
                                    
            if (PropriedadesSistema.isCodigoAutorizado(codigo)) {
                // The state object is read before the note is marked authorized; a PDF DANFE is
                // produced only when isAssinada reports false.
                EstadoNFe estadoNota = cacheNotas.obterEstadoNota(idNota, tpAmb);
                
                cacheNotas.ajustarAutorizada(idNota, tpAmb, protocoloXML, numeroProtocolo, notificar, idUsuario);
                
                if (!estadoNota.isAssinada()) {
                    imprimir.imprimirNota(idNota, tpAmb, "IMPRIMIR/PDF", true, null, idUsuario);                  
                }
            } else {
                // Example: code 250 or 405 marks the note REJEITADA and saves an error file, 301
                // or 302 is handled as denied, and 408 ends as ERRO.
                if ((201 <= codigo && codigo <= 299) || (401 <= codigo && codigo <= 407)) {
                    
                    cacheNotas.ajustarEstado(idNota, tpAmb, EstadoNFe.ESTADO_NFE.REJEITADA, notificar, idUsuario);                    
                    
                    FileManager.salvarNotaErro(idNota, codigo);
                } else {
                        if (301 <= codigo && codigo <= 302) { // Denegada
                            cacheNotas.ajustarDenegada(idNota, tpAmb, protocoloXML, numeroProtocolo, notificar, false, idUsuario);
                            imprimir.enviarDenegadaEmail(idNota, tpAmb);
                            
                        } else {
                            cacheNotas.ajustarEstado(idNota, tpAmb, EstadoNFe.ESTADO_NFE.ERRO, notificar, idUsuario);
                        }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }    

    /**
     * The checar flag is only read and written by these accessors.
     */
    public boolean isChecar() {        
        return checar;
    }
    
    public void setChecar(boolean checar){
        this.checar = checar;
    }
    
    public EstadoNFe.ESTADO_NFE estadoNota(String id, String tpAmb) {
        return cacheNotas.obterEstado(id, tpAmb);
    }

    public Long estadoNotaNFe(String id, String tpAmb) {
        return cacheNotas.obterEstadoNFe(id, tpAmb);
    }

    
    public PropriedadesSistema.MODO_OP getModoAtual() {
        return modoAtual;
    }

    public void setModoAtual(PropriedadesSistema.MODO_OP modoAtual) {
        this.modoAtual = modoAtual;
    }
        
    /**
     * Replaces the map with an empty one, so the next run starts checkers for every pending
     * receipt again, even for receipts whose earlier threads are still running.
     */
    public void tentarChecarRecibos(){
        threads = new Hashtable<EstadoRecibo, ChecarLoteThread>();
    }
    
    
    /**
     * A single pass, not a loop: it acts only in NORMAL mode, loads pending receipts for this
     * tpAmb and CNPJ from the database and starts one checker per receipt not yet in the map. The
     * started threads are neither joined nor kept apart from their ChecarLoteThread.
     */
    @Override
    public void run() {
        try {
            if(modoAtual == PropriedadesSistema.MODO_OP.NORMAL){
                Collection<EstadoRecibo> recibos = cacheRecibos.obterRecibosPendentesDB(tpAmb, CNPJ);                                        

                for (EstadoRecibo recibo : recibos) {
                    if(! threads.containsKey(recibo)){                        
                        System.out.println("Checando lote"+recibo.getIdLote());
                        
                        // Only CNPJ, UF, the receipt id, the printer and the timeout are supplied;
                        // the remaining arguments are null.
                        ChecarLoteThread check = new ChecarLoteThread(CNPJ, UF, recibo.getId(), null, imprimir, TEMPO_PROCESSAMENTO, null, null);
                        Thread t = new Thread(check);
                        t.start();
                        // The receipt is recorded after the thread starts, which is what stops
                        // later runs from starting it again.
                        threads.put(recibo, check);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Long getTEMPO_PROCESSAMENTO() {
        return TEMPO_PROCESSAMENTO;
    }

    public void setTEMPO_PROCESSAMENTO(Long tempo_processamento) {
        this.TEMPO_PROCESSAMENTO = tempo_processamento;
    }
}
