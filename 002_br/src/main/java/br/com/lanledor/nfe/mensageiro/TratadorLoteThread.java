/*
 * Sends one batch of invoice XML on its own thread and records the outcome in shared batch,
 * invoice and receipt caches. The constructor registers the batch as pending. run then calls
 * enviarLote in a loop and, whenever a reply comes back, passes it to processarRecibo, sleeping
 * longer after each pass. In the online modes enviarLote posts the batch; in the contingency modes
 * it marks the batch, prints or notifies, or builds DPEC or EPEC messages instead, and returns
 * null so run stops. processarRecibo sorts the reply by status code and moves each invoice's state
 * to match.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.classes.recepcao.TEnviNFe;
import br.com.lanledor.nfe.controle.ChecarLoteThread;
import br.com.lanledor.nfe.danfe.ImprimirDANFE;
import br.com.lanledor.nfe.dpec.GeradorDPEC;
import br.com.lanledor.nfe.mensageiro.caches.CacheLotesPendentes;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.mensageiro.caches.CacheRecibos;
import br.com.lanledor.nfe.persistence.DPECInfo;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoLote.ESTADO_LOTE;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.CodigoNFeManager;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;
import br.com.ixdeno.dpec.classes.TRetDPEC;
import br.com.ixdeno.nfev310.retreci.TRetEnviNFe;
import br.com.ixdeno.sefaz.epec.EPECEventGenerator;

import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Each instance handles exactly one batch; threadLotes is the caller's table keyed by batch id,
 * and run removes this batch's entry when its loop ends without the early return.
 */
public class TratadorLoteThread implements Runnable {
	private String CNPJ;
	private String lote;
	private String idLote;
	private String tpAmb;
	private String UF;
	private CacheLotesPendentes cacheLotes;
	private CacheNotas cacheNotas;
	private CacheRecibos cacheRecibos;
	private XMLGenerator xmls;
	private XMLGenerator xmlsDpec;

	private MODO_OP modoAtual;
	private GeradorDPEC dpec;
	private EPECEventGenerator epecgen;
	/**
	 * Private copy of the invoice ids taken in the constructor, so later changes to the caller's
	 * set do not change which invoices this thread updates.
	 */
	private Set<String> notasLoteClone; 
	
	private Hashtable<String, TratadorLoteThread> threadLotes;
	/**
	 * Read only at the top of each run pass, so setting it does not cut short a send or sleep
	 * already under way.
	 */
	private boolean stop = false;
	
	private ImprimirDANFE imprimir;
	
	/**
	 * Base back-off in milliseconds; calcularTempo multiplies it by the batch's try count.
	 */
	private Long INTERVALO_TENTATIVA = 5000L;
	
	private boolean sincrono;
	
	private String idUsuario;
	
	public TratadorLoteThread(String idLote, String tpAmb, String lote, String CNPJ, String UF, Set<String> notasLote, 
			MODO_OP modoAtual, ImprimirDANFE imprimir, Hashtable<String, TratadorLoteThread> threadLotes, String idUsuario) 
	{
		this.idUsuario = idUsuario;
		this.notasLoteClone = new HashSet<>();
		this.idLote = idLote;
		this.tpAmb = tpAmb;
		this.lote = lote;
		this.CNPJ = CNPJ;
		this.UF = UF;
		this.modoAtual = modoAtual;
		this.xmls = XMLFactory.getXmlsRecepcao();
		this.cacheLotes = CacheLotesPendentes.obterInstancia();
		this.cacheRecibos = CacheRecibos.obterInstancia();
		this.cacheNotas = CacheNotas.obterInstancia();
		
		// Plain text match: the flag is set only when the batch XML holds this exact element with
		// value 1, with no spaces or namespace prefix.
		this.sincrono = lote.contains("<indSinc>1</indSinc>");
		
		String idNotass = "";
		// copia todas as notas que foram enviadas
		for (String string : notasLote) {			
			notasLoteClone.add(string);
			idNotass += string;
		}
		// Ids are joined with no separator, so the logged list reads as one run of characters.
		LoggingJava.logger.log(Level.WARNING, "lote id: "+idLote+" notas: "+idNotass);
		
		this.imprimir = imprimir;
		
		this.threadLotes = threadLotes;

		this.dpec = new GeradorDPEC(this.CNPJ, this.UF);
		this.epecgen = new EPECEventGenerator();
		
		// The batch must be cached here, before any send, because calcularTempo and the state
		// updates look it up by idLote and tpAmb.
		cacheLotes.cacheLotePendente(this.lote, this.idLote, tpAmb, this.CNPJ, notasLoteClone);
		
	}
	
		
	/**
	 * Returns the raw reply in the online modes, or null when the send fails or the mode is a
	 * contingency mode; the invoices it updates always come from notasLoteClone.
	 */
	private String enviarLote(String loteXML, String idLote, Set<String> notasDoLote){

		if (modoAtual == MODO_OP.NORMAL || modoAtual == MODO_OP.CONTINGENCIA_SCAN 
				|| modoAtual == MODO_OP.SVC_AN || modoAtual == MODO_OP.SVC_RS){
			
			try {
				String cabecalho = XMLFactory.montarCabecalho(TEnviNFe.class, CNPJ);	
	
				// atualiza os estados do lote pendente e do pacote de notas			
				for (String idNota : notasLoteClone) 
				{					
					// Invoices already authorised keep their state; every other invoice is marked
					// as being sent before the remote call.
					EstadoNFe nn = cacheNotas.obterEstadoNota(idNota, tpAmb);
					if (nn.getEstado() != ESTADO_NFE.AUTORIZADA)
					{
						cacheNotas.ajustarEstado(idNota, tpAmb, ESTADO_NFE.TENTANDO_ENVIO, true, idUsuario);
					}
				}
				
				// Blocks until the remote reception service answers; any exception lands in the
				// catch below.
				String recibo = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RECEPCAO, CNPJ, cabecalho, loteXML, UF, idUsuario);
					
				LoggingJava.logger.log(Level.WARNING, "Lote enviado:" +idLote+ " estado: "+modoAtual);
				
				return recibo;
			} catch (Exception ex) {
				ex.printStackTrace();
				
				// On failure the batch and every non-authorised invoice go to ERRO_ENVIO, and the
				// null return makes run sleep and try again.
				cacheLotes.ajustarEstadoSemNotas(idLote, tpAmb, ESTADO_LOTE.ERRO_ENVIO);
				
				// atualiza os estados do lote pendente e do pacote de notas
				for (String idNota : notasLoteClone) 
				{					
					EstadoNFe nn = cacheNotas.obterEstadoNota(idNota, tpAmb);
					if (nn.getEstado() != ESTADO_NFE.AUTORIZADA)
					{
						cacheNotas.ajustarEstado(idNota, tpAmb, ESTADO_NFE.ERRO_ENVIO, true, idUsuario);
					}
				}	
				return null;
			} 
			
		}else {
			//modo de contingencia			
			if (modoAtual == MODO_OP.CONTINGENCIA) {
				// Offline contingency: nothing is transmitted, each invoice is tagged with the
				// mode, printed and reported to the ERP, and null makes run break out.
				cacheLotes.ajustarContingencia(idLote, tpAmb);
				
				for (String idNota : notasLoteClone) {	
					cacheNotas.ajustarModoOp(idNota, tpAmb, MODO_OP.CONTINGENCIA);
	
					imprimir.imprimirNota(idNota, tpAmb, "IMPRIMIR", false, null, idUsuario);
					
					try {
						// Strips the "NFe" prefix so the ERP gets the bare key; a failed
						// notification is only printed and the loop goes on.
						GerenciadorProxy.gerenciador.notificarNotaERP(idNota.replace("NFe", ""), tpAmb, MODO_OP.CONTINGENCIA.toString(), null);
					} catch (RemoteException e) {
						System.out.println("Nao foi possivel notificar a nota para o ERP: "+idNota);
					}
				}
			
			}else if (modoAtual == MODO_OP.CONTINGENCIA_DPEC){
				// All invoices of the batch are added to one generator, so a single DPEC message
				// covers the whole batch.
				cacheLotes.ajustarContingenciaDpec(idLote, tpAmb);
				
				for (String idNota : notasLoteClone) {
					
					EstadoNFe nota = cacheNotas.obterEstadoNota(idNota, tpAmb);
					dpec.adicionarNota(nota, CNPJ);
					
				}
				
				String xmlDPEC = dpec.createDpecNow();
				try {
					String recibo = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RECEPCAO_DPEC, CNPJ, null, xmlDPEC, UF, idUsuario);
					// Only a non-null reply is parsed; exceptions are printed, and the method
					// still returns null, so run stops either way.
					if (recibo != null){
						processReciboDPEC(xmlDPEC, recibo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (MODO_OP.CONTINGENCIA_EPEC.equals(modoAtual)){
				// Each invoice gets its own EPEC event with an empty property table; an error on
				// one invoice is printed and the others are still tried.
				for (String idNota : notasLoteClone) {
					EstadoNFe nota = cacheNotas.obterEstadoNota(idNota, tpAmb);
					
					Hashtable<String, String> props = new Hashtable<>();
					try {
						epecgen.adicionarEvento(nota.getId(), tpAmb, nota.getXmlString(), props, idUsuario);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}		
		
		return null;
	}
	
	/**
	 * Parses the DPEC reply and moves every invoice of the batch to DPEC_ENVIADO when the code
	 * equals DPEC_RECEBIDO, or to PROBLEMAS_DPEC_ENVIADO otherwise.
	 */
	@SuppressWarnings("unchecked")
	private boolean processReciboDPEC(String xmlDPEC, String result){
			
		xmlsDpec = XMLFactory.getXmlsDpec();
		
		try {
			TRetDPEC retDpec = (TRetDPEC)xmlsDpec.toObject(result);
			int codigo = Integer.parseInt(retDpec.getInfDPECReg().getCStat());
			
			
			if (codigo == PropriedadesSistema.DPEC_RECEBIDO.getId()){
				String data = "";
				if (retDpec.getInfDPECReg().getDhRegDPEC() != null){
					// Builds the protocol suffix, so the stored protocol reads "registration
					// number|registration time"; with no time it is just the number.
					data  = "|" + retDpec.getInfDPECReg().getDhRegDPEC().toString();
				}
				// atualiza o estado das notas
				for (String idNota : this.notasLoteClone) {
					
					cacheNotas.ajustarProtocolo(idNota, tpAmb, retDpec.getInfDPECReg().getNRegDPEC().toString() + data);
					
					cacheNotas.ajustarEstado(idNota, tpAmb, ESTADO_NFE.DPEC_ENVIADO, true, idUsuario);					
					cacheNotas.ajustarEstadoNota(idNota, tpAmb, 124L, idUsuario);
					cacheNotas.ajustarProtocolo(idNota, tpAmb, retDpec.getInfDPECReg().getNRegDPEC().toString() + data);
					
					cacheNotas.ajustarModoOp(idNota, tpAmb, MODO_OP.CONTINGENCIA_DPEC);					
					cacheNotas.ajustarEstadoNota(idNota, tpAmb, 124L, idUsuario);
					// Each invoice is printed and then added to the DPEC generator again, now with
					// its updated state from the cache.
					imprimir.imprimirNota(idNota, tpAmb, "IMPRIMIR/PDF", false, null, idUsuario);
					
					// adiciona as notas no dpec
					EstadoNFe nota = cacheNotas.obterEstadoNota(idNota, tpAmb);
					dpec.adicionarNota(nota, CNPJ);
				}
				
				String[] chaves = new String[notasLoteClone.size()];
				notasLoteClone.toArray(chaves);
				
				// Gathers the invoice keys, code, reason, both XML texts and the send time into
				// one DPECInfo record for this batch.
				DPECInfo dpecInfo = new DPECInfo();
				dpecInfo.setChaves(chaves);
				dpecInfo.setCodigoEstado(codigo);
				dpecInfo.setMotivo(retDpec.getInfDPECReg().getXMotivo());
				dpecInfo.setResultadoDPEC(result);
				dpecInfo.setXmlDPEC(xmlDPEC);
				dpecInfo.setDataEnvio(new Date());
				if (retDpec.getInfDPECReg().getNRegDPEC() != null)
				{
					dpecInfo.setProcolo(retDpec.getInfDPECReg().getNRegDPEC().toString());
				}
				
				if (retDpec.getInfDPECReg().getDhRegDPEC() != null)
				{
					String prot = dpecInfo.getProcolo();
					dpecInfo.setProcolo(prot + "|" + retDpec.getInfDPECReg().getDhRegDPEC().toString());
				}
					
				return false;
			} else {
				
				// The reply may name the first failing invoice key; it is kept in the record built
				// below, while every invoice of the batch is still marked as failed.
				String notaErro = null;
				if (retDpec.getInfDPECReg().getChNFe() != null)
				{
					notaErro = retDpec.getInfDPECReg().getChNFe();
				}
				
				// atualiza o estado das notas
				for (String idNota : this.notasLoteClone) {
					
					cacheNotas.ajustarEstado(idNota, tpAmb, ESTADO_NFE.PROBLEMAS_DPEC_ENVIADO, true, idUsuario);
					cacheNotas.ajustarXMotivo(idNota, tpAmb, retDpec.getInfDPECReg().getXMotivo());
					cacheNotas.ajustarEstadoNota(idNota, tpAmb, new Long(999L), idUsuario);								
				}
				
				String[] chaves = new String[notasLoteClone.size()];
				notasLoteClone.toArray(chaves);
				
				DPECInfo dpecInfo = new DPECInfo();
				dpecInfo.setChaves(chaves);
				dpecInfo.setCodigoEstado(codigo);
				dpecInfo.setMotivo(retDpec.getInfDPECReg().getXMotivo());
				dpecInfo.setResultadoDPEC(result);
				dpecInfo.setXmlDPEC(xmlDPEC);
				dpecInfo.setDataEnvio(new Date());					
				dpecInfo.setFirstNota(notaErro);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Returns true when the reply settles the batch (schema error, immediate protocol or accepted)
	 * and false on rejection or a parse error, which makes run retry; synchronized on this
	 * instance.
	 */
	private synchronized boolean processarRecibo(String reciboStr, String idLote){
		
		
		JAXBElement<TRetEnviNFe> recibo = null;
		try {
			recibo = (JAXBElement<TRetEnviNFe>)xmls.toObject(reciboStr);
			
			int codigo = Integer.parseInt(recibo.getValue().getCStat());
			
			// Records the code and its reason text before branching, whichever branch is taken.
			CodigoNFeManager.insereCodigo(codigo, recibo.getValue().getXMotivo());
			
			// Schema and malformed-XML codes mark the batch ERRO_ESQUEMA and every invoice
			// ERRO_ESQUEMA_LOTE, without checking for authorised invoices.
			if(codigo == PropriedadesSistema.FALHA_ESQUEMA.getId() || 
					codigo == PropriedadesSistema.FALHA_ESQUEMA_NFE.getId() ||
					codigo == PropriedadesSistema.XML_MAL_FORMADO.getId() 				
					){
				cacheLotes.ajustarEstadoNFe(idLote, tpAmb, Long.parseLong(recibo.getValue().getCStat()));
				
				cacheLotes.ajustarEstado(idLote, tpAmb, ESTADO_LOTE.ERRO_ESQUEMA);
				
				for (String idNota : notasLoteClone) {
					cacheNotas.ajustarEstado(idNota, tpAmb, ESTADO_NFE.ERRO_ESQUEMA_LOTE, true, idUsuario);
				}
				return true;
				
			}else if(recibo.getValue().getProtNFe() != null){
				// resposta sincrona com o protocolo da nota
				ChecarLoteThread check = new ChecarLoteThread(this.CNPJ, this.UF, "", notasLoteClone, imprimir, 2000L, this.tpAmb, idUsuario);
				
				String idNota = recibo.getValue().getProtNFe().getInfProt().getChNFe();
				String numeroProtocolo = recibo.getValue().getProtNFe().getInfProt().getNProt();
				
				// Appends the receipt time when both are present, for example number N and time T
				// give "N|T"; an empty number is left as it is.
				if (numeroProtocolo != null && !numeroProtocolo.equals("")){
					if (recibo.getValue().getProtNFe().getInfProt().getDhRecbto() != null 
							&& !recibo.getValue().getProtNFe().getInfProt().getDhRecbto().equals("")){
						numeroProtocolo += "|" +recibo.getValue().getProtNFe().getInfProt().getDhRecbto();
					}
				}
				
				String protocolo = "";
				// The caches key invoices with the "NFe" prefix, so a bare key from the reply is
				// prefixed to match.
				if(!idNota.startsWith("NFe")){
					idNota = "NFe"+idNota;
				}
				
				// Requires the element to start after position 0; the copy of the protNFe element
				// is passed on as the protocol XML.
				if (reciboStr.indexOf("<protNFe") > 0){
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setNamespaceAware(false);
					// Rejects any DOCTYPE, so an external entity in the reply cannot be resolved
					// while parsing.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc =  db.parse(new InputSource(new StringReader(reciboStr)));
					
					XPath xp = XPathFactory.newInstance().newXPath();
					
					// Takes the first protNFe anywhere in the reply and serialises it without an
					// XML declaration.
					Node prot = (Node) xp.evaluate("//protNFe", doc, XPathConstants.NODE);
					if (prot != null)
					{
						Transformer tf = TransformerFactory.newInstance().newTransformer();
						tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
						StringWriter sw = new StringWriter();
						tf.transform(new DOMSource(prot), new StreamResult(sw));
						protocolo = sw.toString();
					}
				}
				
				// In synchronous mode the invoice is first marked as sent, so the protocol
				// handling below starts from that state.
				if (this.sincrono)
				{
					cacheNotas.ajustarAEnviada(idNota, tpAmb, idUsuario);
				}
								
				String xMotivo = recibo.getValue().getProtNFe().getInfProt().getXMotivo();
				// The invoice's own status code, which can differ from the batch code read above,
				// decides the invoice outcome.
				int codigo2 = Integer.parseInt(recibo.getValue().getProtNFe().getInfProt().getCStat());
				CodigoNFeManager.insereCodigo(codigo2, xMotivo);
				check.processarCodigoConsulta(codigo2, idNota, numeroProtocolo, protocolo, xMotivo);
				
				return true;
						
			}else if (codigo != PropriedadesSistema.LOTE_RECEBIDO.getId() ){
				System.out.println("Erro envio do lote:" + idLote + " codigo: " + codigo); 
				
				cacheLotes.ajustarEstadoNFe(idLote, tpAmb, Long.parseLong(recibo.getValue().getCStat()));
				
				cacheLotes.ajustarErroEnvio(idLote, tpAmb, -1);
				
				cacheLotes.ajustarEstadoSemNotas(idLote, tpAmb, ESTADO_LOTE.ERRO_ENVIO);
				
				// atualiza os estados do lote pendente e do pacote de notas
				for (String idNota : notasLoteClone) 
				{					
					EstadoNFe nn = cacheNotas.obterEstadoNota(idNota, tpAmb);
					if (nn.getEstado() != ESTADO_NFE.AUTORIZADA)
					{
						cacheNotas.ajustarEstado(idNota, tpAmb, ESTADO_NFE.ERRO_ENVIO, true, idUsuario);
						cacheNotas.ajustarEstadoNota(idNota, tpAmb, Long.parseLong(recibo.getValue().getCStat()), idUsuario);
					}
				}
				return false;				
				
			}else{
				
				// caches o recibo
				cacheRecibos.cacheReciboWithLote(recibo.getValue(), idLote, this.tpAmb, reciboStr);
				cacheLotes.ajustarEstadoNFe(idLote, tpAmb, Long.parseLong(recibo.getValue().getCStat()));
				cacheLotes.ajustarAEnviado(idLote, tpAmb);
				
				// atualiza os estados do lote pendente e do pacote de notas
				for (String idNota : notasLoteClone) {
					
					EstadoNFe nn = cacheNotas.obterEstadoNota(idNota, tpAmb);
					if (nn.getEstado() != ESTADO_NFE.AUTORIZADA)
					{
						cacheNotas.ajustarAEnviada(idNota, tpAmb, idUsuario);
					}										
				}
				
				// Both caches are flushed before the controller is notified with the receipt
				// number, so the notified side reads the new states.
				cacheNotas.flushcache();
				cacheLotes.flushcache();
				
				// notifica o pacote de notas de que uma mudanca está no ar
				GerenciadorProxy.getGerenciador().notificarControle(CNPJ, idLote, 
						recibo.getValue().getInfRec().getNRec(), notasLoteClone, tpAmb, idUsuario);
				
				return true;
			}	
			
		} catch (Exception ex) {
			ex.printStackTrace();				
		}
		return false;
	}

	/**
	 * Each pass sends, parses any reply, sleeps, then counts; with counter stepping 0, 1, 2, 3
	 * there are at most four passes.
	 */
	public void run(){
		boolean recebeulote = false;
		
		int counter = 0;
		
		while (!recebeulote && !stop){
			
			String recibo;
			
			recibo = enviarLote(this.lote, this.idLote, notasLoteClone);
			
			if (recibo != null)
			{
				System.out.println("Recibo: "+recibo);
				
				// A false result keeps the loop going, so the batch is sent again after the sleep.
				recebeulote = processarRecibo(recibo, this.idLote);					
			}
			
			else if (this.modoAtual == MODO_OP.CONTINGENCIA 
					|| this.modoAtual == MODO_OP.CONTINGENCIA_DPEC 
					|| this.modoAtual == MODO_OP.CONTINGENCIA_EPEC)
			{
				// In a contingency mode enviarLote always returns null, so the loop ends after one
				// pass and the entry is removed.
				break;
			}
			
			try {
				// The sleep runs even after a settled reply, before the loop condition is checked
				// again.
				Thread.sleep(calcularTempo(idLote));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Updates the cached retry time, which the next calcularTempo call reads through the
			// batch state.
			cacheLotes.ajustarTempoDeTentativa(idLote, tpAmb);
			
			// On the fourth pass counter is already 3, so the method returns here, and threadLotes
			// keeps this batch's entry.
			if (counter >= 3)
			{
				return;
			}
			counter++;
		}
		
		threadLotes.remove(idLote);
	}
	
	/**
	 * Linear back-off: a batch on its third try with the default base waits 3 × 5000 = 15000 ms.
	 */
	private Long calcularTempo(String idLote){
		EstadoLote lote = cacheLotes.obterLotePendente(idLote, this.tpAmb);
		return lote.getNumeroTentativa() * INTERVALO_TENTATIVA;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public Long getINTERVALO_TENTATIVA() {
		return INTERVALO_TENTATIVA;
	}

	/**
	 * The new base is used from the next calcularTempo call onward.
	 */
	public void setINTERVALO_TENTATIVA(Long intervalo_tentativa) {
		INTERVALO_TENTATIVA = intervalo_tentativa;
	}
	

}
