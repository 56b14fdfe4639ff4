/*
 * Polls the receipt service for one submitted lot until its outcome is settled, then updates the
 * cached state of the lot, its receipt and each note. The constructor loads the receipt from the
 * receipt cache. run calls checarRecibo every two seconds until it returns true. checarRecibo
 * sends the query through GerenciadorProxy, parses the reply and passes it to processarResposta.
 * processarResposta settles the lot and hands each chosen protocol to processarCodigoConsulta,
 * which sets the note's state, its reason text and its printing or email.
 */
package br.com.lanledor.nfe.controle;

import br.com.lanledor.nfe.classes.retrecepcao.TConsReciNFe;
import br.com.lanledor.nfe.classes.retrecepcao.TProtNFe;
import br.com.lanledor.nfe.classes.retrecepcao.TRetConsReciNFe;
import br.com.lanledor.nfe.danfe.ImprimirDANFE;
import br.com.lanledor.nfe.mensageiro.caches.CacheLotesPendentes;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.mensageiro.caches.CacheRecibos;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.util.CodigoNFeManager;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

public class ChecarLoteThread implements Runnable {

    private CacheRecibos cacheRecibos;
    private CacheLotesPendentes cacheLotes;
    private CacheNotas cacheNotas;
    private ImprimirDANFE imprimir;
    private XMLGenerator xmlsRetRecepcao;
    /**
     * Looked up once in the constructor by receipt number and environment; its id and lot id drive
     * every later query.
     */
    private EstadoRecibo recibo;
    /**
     * Compared with the difference of two Date.getTime values, so it is read in milliseconds.
     */
    private Long TEMPO_PROCESSAMENTO;
    private String CNPJ;
    private String UF;
    /**
     * Keys of the notes sent in the lot; only the schema-failure branch uses them, since protocols
     * carry their own keys.
     */
    private Set<String> notas;
    private String tpAmb;
    private String idUsuario;

    public ChecarLoteThread(String cnpj, String UF, String nRecibo,
            Set<String> notas, ImprimirDANFE imprimir, Long TEMPO_PROCESSAMENTO, String tpAmb, String idUsuario) {
        this.UF = UF;
        this.cacheNotas = CacheNotas.obterInstancia();
        this.cacheRecibos = CacheRecibos.obterInstancia();
        this.cacheLotes = CacheLotesPendentes.obterInstancia();
        this.xmlsRetRecepcao = XMLFactory.getXmlsRetRecepcao();
        this.recibo = this.cacheRecibos.obterRecibo(nRecibo,tpAmb);
        if (notas != null) {
            this.notas = notas;
        } else {
            // An empty set lets the schema-failure loop run zero times instead of failing on null.
            this.notas = new HashSet<String>();
        }
        this.imprimir = imprimir;
        this.CNPJ = cnpj;
        this.TEMPO_PROCESSAMENTO = TEMPO_PROCESSAMENTO;
        this.tpAmb = tpAmb;
        this.idUsuario =idUsuario;
    }

    /**
     * Returns true when polling should stop and false to try again. A null reply stops polling;
     * any exception is printed and gives false, so run retries.
     */
    public boolean checarRecibo() {
        try {
            LoggingJava.logger.log(Level.WARNING,new StringBuilder("Checando recibo:").append(recibo.getId()).toString());
            String consulta = XMLFactory.criarConsultaLote(recibo.getId(),tpAmb,this.CNPJ);
            String cabecalho = XMLFactory.montarCabecalho(TConsReciNFe.class,CNPJ);

            String resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RETRECEPCAO, CNPJ, cabecalho, consulta, this.UF,idUsuario);
            if (resultado == null) {
                return true;
            }
            JAXBElement<TRetConsReciNFe> resposta = (JAXBElement<TRetConsReciNFe>)this.xmlsRetRecepcao.toObject(resultado);

            // Records the returned status code and its text so later lookups by code can find a
            // description.
            CodigoNFeManager.insereCodigo(Integer.valueOf(resposta.getValue().getCStat()), resposta.getValue().getXMotivo());

            return processarResposta(recibo.getId(), resposta.getValue(), recibo.getIdLote());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The three outcomes are schema failure, still pending and processed. Only a pending lot that
     * is still within its time limit returns false. Every other path returns true, including the
     * outer catch.
     */
    public boolean processarResposta(String nRec, TRetConsReciNFe resposta, String idLote) {
        int codigo = Integer.parseInt(resposta.getCStat());

        System.out.println("Codigo retorno consulta: " + codigo + " lote: " + idLote);
        LoggingJava.logger.log(Level.WARNING,new StringBuilder("Checando recibo:").append(recibo.getId()).append(" codigo: ").append(codigo).toString());
        try {
            // All three schema or XML failure codes reject the whole lot, so every note listed for
            // it is marked, not just those with protocols.
            if (codigo == PropriedadesSistema.FALHA_ESQUEMA.getId() || codigo == PropriedadesSistema.FALHA_ESQUEMA_NFE.getId() ||
                    codigo == PropriedadesSistema.XML_MAL_FORMADO.getId()) { //Tratar a geracao do problema de erro
                for (String idNota : this.notas) {
                    this.cacheNotas.ajustarEstado(idNota, tpAmb, EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA_LOTE, true,idUsuario);
                }
                this.cacheLotes.ajustarEstado(idLote, tpAmb, EstadoLote.ESTADO_LOTE.ERRO_ESQUEMA);
                this.cacheLotes.ajustarEstadoNFe(idLote, tpAmb, new Long(codigo));
                this.cacheRecibos.estadoRecibo(nRec, tpAmb, true);
                return true;
            }

            // A pending lot keeps polling until its time runs out. For example, a lot sent at
            // 10:00:00 and checked at 10:00:45 with a limit of 30000 has 45000 ms elapsed, which
            // exceeds the limit, so it is closed as TEMPO_PROCESSAMENTO_LIMITE.
            if (codigo != PropriedadesSistema.LOTE_PROCESSADO.getId()) {
                Date hoje = new Date();
                EstadoLote lote = this.cacheLotes.obterLotePendente(idLote,tpAmb);
                if (hoje.getTime() - lote.getDataEnvio().getTime() > TEMPO_PROCESSAMENTO) {
                    this.cacheLotes.ajustarEstado(idLote,tpAmb, EstadoLote.ESTADO_LOTE.TEMPO_PROCESSAMENTO_LIMITE);
                    this.cacheLotes.ajustarEstadoNFe(idLote, tpAmb, new Long(codigo));
                    // The lot is read again after both updates so the notification carries the new
                    // state.
                    GerenciadorProxy.notificarLote(this.cacheLotes.obterLotePendente(idLote,tpAmb));
                    return true;
                }
                // Records this attempt and returns false, so run sleeps and asks again.
                this.cacheLotes.ajustarTempoDeTentativa(idLote, tpAmb);
                return false;
            }

            List<TProtNFe> protocolos = resposta.getProtNFe();
			// um protocolo por chave; um protocolo ja autorizado nao e substituido
			Hashtable<String, TProtNFe> selectedProtocols = new Hashtable<String,TProtNFe>();
            // When two protocols share a key and neither is authorized, the later one in the list
            // wins. Once an authorized protocol is stored for a key, no later one replaces it.
            for (TProtNFe protocolo : protocolos) {
            	if(selectedProtocols.containsKey(protocolo.getInfProt().getChNFe())){
            		TProtNFe pp= selectedProtocols.get(protocolo.getInfProt().getChNFe());
            		String codigo1 = pp.getInfProt().getCStat().trim();
					if(!PropriedadesSistema.isCodigoAutorizado(codigo1.trim())){
						selectedProtocols.put(protocolo.getInfProt().getChNFe(),protocolo);
					}
            	}else{
					selectedProtocols.put(protocolo.getInfProt().getChNFe(),protocolo);
            	}
            }
			LoggingJava.logger.log(Level.WARNING,new StringBuilder("Protocolos pre-processados:").append(selectedProtocols.toString()).toString());
            // Hashtable values come back in no fixed order. Each protocol has its own try, so a
            // failure on one note is printed and the rest still run.
            for (TProtNFe protocolo : selectedProtocols.values()) {
                try {
                    int codigoProt = Integer.parseInt(protocolo.getInfProt().getCStat());
                    System.out.println("processando nota -> " + protocolo.getInfProt().getChNFe() + " com codigo " + codigoProt);
                    String xMotivo = null;
                    if (protocolo.getInfProt().getXMotivo() != null) {
                        xMotivo = protocolo.getInfProt().getXMotivo();
                    }
                    String protNumber = null;
                    if(protocolo.getInfProt().getNProt() != null){
                        protNumber = protocolo.getInfProt().getNProt();
                    }

                    // The receipt timestamp is appended after a '|' separator. For example,
                    // protocol number 123 with timestamp T becomes "123|T".
                    if(protocolo.getInfProt().getDhRecbto() != null){
                        protNumber += "|" + protocolo.getInfProt().getDhRecbto().toString();
                    }

                    this.processarCodigoConsulta(codigoProt, protocolo.getInfProt().getChNFe(),
                            protNumber, this.xmlsRetRecepcao.toXMLString(protocolo), xMotivo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // The lot is marked PROCESSADO after the loop even if some notes failed inside it.
            this.cacheLotes.ajustarEstado(idLote,tpAmb, EstadoLote.ESTADO_LOTE.PROCESSADO);
            this.cacheLotes.ajustarEstadoNFe(idLote, tpAmb, new Long(codigo));
            this.cacheRecibos.estadoRecibo(nRec,tpAmb, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The code is checked in a fixed order. Code 204 leads to a fresh query of the note and an
     * early return. An authorized code comes next. Then 201–299 or 401–600 means rejection,
     * 301–302 means denial and 999 means rejection, and anything else is ERRO.
     */
    public void processarCodigoConsulta(int codigo, String idNota, String numeroProtocolo, String protocolo, String xMotivo) {
        // Cache keys carry the "NFe" prefix, so a bare key is prefixed here. The ERP notification
        // below strips it again.
        if (!idNota.startsWith("NFe")) {
            idNota = "NFe" + idNota;
        }
        System.out.println("processarCodigoConsulta: " + idNota + " com codigo " + codigo + 
              " protocolo: " + protocolo);
        // The ERP is notified before any state change. A missing state or a failed notification is
        // only printed and does not stop the update.
        try {
            EstadoNFe estado = this.cacheNotas.obterEstadoNota(idNota,tpAmb);
            System.out.println("modoOp: "+estado.getModoOperacao().toString());
            GerenciadorProxy.gerenciador.notificarNotaERP(idNota.replace("NFe", ""),tpAmb,estado.getModoOperacao().toString(),protocolo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reason text comes from three sources in turn: the description stored for the code,
        // then the protocol's xMotivo, then text parsed from the protocol XML. It is stored only
        // if one of them yields non-blank text.
        if (!PropriedadesSistema.isCodigoAutorizado(codigo)) {
            String motivo = CodigoNFeManager.obterDescricao(codigo);
            if(motivo == null || motivo.trim().isEmpty()){
                // obter o motivo de nota
                motivo = xMotivo;
            }
            if((motivo == null || motivo.trim().isEmpty()) && protocolo != null){
                // como ultimo recurso extrair o motivo do protocolo
                motivo = ControleLotesAsStringInstance.extrairXMotivo(protocolo);
            }
            if(motivo != null && !motivo.trim().isEmpty()){
                this.cacheNotas.ajustarXMotivo(idNota, tpAmb, motivo.trim());
            }
        }

        try {
            // The 201–299 range below also contains 204, so this check must come first. It returns
            // before ajustarEstadoNota, leaving the note's state to the new query.
            if (codigo == 204) {
                GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
                ControleLotesAsStringInstance controle = new ControleLotesAsStringInstance(tpAmb,chave.getCnpj(), chave.getUF());
                controle.consularNota(idNota, tpAmb, true, idUsuario);
                return;
            }
            this.cacheNotas.ajustarEstadoNota(idNota, tpAmb, new Long(codigo), idUsuario);
            if (PropriedadesSistema.isCodigoAutorizado(codigo)) {
                // The state is read before ajustarAutorizada, so the mode checked below is the one
                // the note already had.
                EstadoNFe estadoNota = this.cacheNotas.obterEstadoNota(idNota,tpAmb);
                this.cacheNotas.ajustarAutorizada(idNota,tpAmb, protocolo, numeroProtocolo,true, idUsuario);
                if (estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.NORMAL) ||
                	estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN) ||
                	estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC)||
                	estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.CONTINGENCIA_EPEC) ||
                	estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.SVC_AN)||
                	estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.SVC_RS)) {
                    System.out.println("Imprimindo Normal");
                    // DPEC and EPEC notes get only a PDF. The other four listed modes use
                    // "IMPRIMIR/PDF", and any other mode gets a PDF plus an email.
                    if (estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC) || estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.CONTINGENCIA_EPEC)) {
                        imprimir.imprimirNota(idNota, tpAmb, "PDF", true, null, idUsuario);
                        return;
                    }
                    imprimir.imprimirNota(idNota,tpAmb, "IMPRIMIR/PDF", true, null, idUsuario);
                } else {
                    imprimir.imprimirNota(idNota,tpAmb, "PDF", true, null, idUsuario);
                    imprimir.enviarEmail(idNota, tpAmb);
                }

            } else if (201 <= codigo && codigo <= 299 || 401 <= codigo && codigo <= 600) {
                EstadoNFe current =  this.cacheNotas.obterEstadoNota(idNota,tpAmb);
                // A note already AUTORIZADA is not downgraded to REJEITADA by a later rejection
                // code.
                if(current == null || current.getEstado() == null ||(current.getEstado() != null && current.getEstado() != EstadoNFe.ESTADO_NFE.AUTORIZADA)){
                    this.cacheNotas.ajustarEstado(idNota,tpAmb, EstadoNFe.ESTADO_NFE.REJEITADA, true, idUsuario);
                }
            } else if (301 <= codigo && codigo <= 302) {
                this.cacheNotas.ajustarDenegada(idNota,tpAmb, protocolo, numeroProtocolo,true, true, idUsuario);
            } else if (codigo == 999) {
                this.cacheNotas.ajustarEstado(idNota,tpAmb, EstadoNFe.ESTADO_NFE.REJEITADA, true, idUsuario);
            } else {
                this.cacheNotas.ajustarEstado(idNota, tpAmb, EstadoNFe.ESTADO_NFE.ERRO, true, idUsuario);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Polls every 2000 ms until checarRecibo returns true. An interrupt during sleep is only
     * printed and the loop goes on.
     */
    public void run() {
        boolean checar = false;
        while (!checar) {
            try {
                checar = this.checarRecibo();
            } catch (Exception e) {
                return;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

    }
}
