/*
 * Sends one batch of invoice XML for a given CNPJ and UF, retrying with growing pauses, and
 * records batch and per-invoice states in the shared singleton caches. The constructor copies the
 * invoice ids and registers the batch as pending. run then calls enviarLote, which, depending on
 * modoAtual, transmits the batch and returns a receipt, marks and prints the invoices for
 * contingency, or builds and sends a DPEC message. A receipt goes to processarRecibo, which reads
 * its status code and updates the caches. The loop ends on a final receipt, the stop flag, a
 * contingency mode, or the attempt cap.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.classes.recepcao.TEnviNFe;
import br.com.lanledor.nfe.classes.recepcao.TRetEnviNFe;
import br.com.lanledor.nfe.danfe.ImprimirDANFE;
import br.com.lanledor.nfe.dpec.GeradorDPEC;
import br.com.lanledor.nfe.mensageiro.caches.CacheLotesPendentes;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.mensageiro.caches.CacheRecibos;
import br.com.lanledor.nfe.persistence.DPECInfo;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;
import br.com.ixdeno.dpec.classes.TRetDPEC;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

public class TratadorLoteThread implements Runnable {

	/**
	 * Base pause unit in milliseconds; calcularTempo multiplies it by the cached attempt count.
	 */
	private Long INTERVALO_TENTATIVA = 5000L;
	private String lote;
	private String idLote;
	private CacheLotesPendentes cacheLotes;
	private CacheRecibos cacheRecibos;
	private CacheNotas cacheNotas;
	private XMLGenerator xmls;
	private MODO_OP modoAtual;
	/**
	 * Private copy of the caller's invoice ids, filled in the constructor, so later changes to the
	 * caller's set do not alter this batch.
	 */
	private Set<String> notasLoteClone;	
	/**
	 * Shared map keyed by batch id; run removes this batch's entry when its loop exits through the
	 * condition or a break.
	 */
	private Hashtable<String, TratadorLoteThread> threadLotes;
	/**
	 * Checked only before each attempt, so setStop(true) ends the loop after the current send and
	 * pause.
	 */
	private boolean stop = false;
	private ImprimirDANFE imprimir;
	private String CNPJ;
	private String UF;
	private GeradorDPEC dpec;
	private XMLGenerator xmlsDpec;


	

	public TratadorLoteThread(String idLote, String lote, String CNPJ, String UF, Set<String> notasLote, MODO_OP modoAtual, ImprimirDANFE imprimir, Hashtable<String, TratadorLoteThread> threadLotes) {
		notasLoteClone = new HashSet<String>();
		this.idLote = idLote;
		this.lote = lote;
		this.CNPJ = CNPJ;
		this.UF = UF;
		this.modoAtual = modoAtual;
		xmls = XMLFactory.getXmlsRecepcao();
		cacheLotes = CacheLotesPendentes.obterInstancia();
		cacheRecibos = CacheRecibos.obterInstancia();
		cacheNotas = CacheNotas.obterInstancia();
		// Ids are joined with no separator; the result is used only for the log line below.
		String idNotass = "";
		for(String nota : notasLote) {
			notasLoteClone.add(nota);
			idNotass += nota;
		}
		
		LoggingJava.logger.log(Level.WARNING, "lote id: "+idLote+ " notas: " + idNotass);
		
		this.imprimir = imprimir;
		this.threadLotes = threadLotes;		
		dpec = new GeradorDPEC(this.CNPJ, this.UF);		
		// Registers the batch as pending with the copied id set, so calcularTempo can find it by
		// idLote.
		this.cacheLotes.cacheLotePendente(lote, idLote, CNPJ, notasLoteClone);
	}

	
	private String enviarLote(String loteXML, String idLote, Set<String> notasDoLote) {
		if(modoAtual == MODO_OP.NORMAL ||modoAtual == MODO_OP.CONTINGENCIA_SCAN ) {
			try {
				String cabecalho = XMLFactory.montarCabecalho(TEnviNFe.class, CNPJ);
				// Invoices already AUTORIZADA keep that state; all others become TENTANDO_ENVIO
				// before transmission.
				for(String idNota : notasLoteClone) {			
					EstadoNFe nn = cacheNotas.obterEstadoNota(idNota);
					if (nn.getEstado() != EstadoNFe.ESTADO_NFE.AUTORIZADA){
						cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.TENTANDO_ENVIO);	
					}
				}				

				//transmitir o lote.				
				String recibo = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RECEPCAO, CNPJ, cabecalho, loteXML, UF);			
				
				LoggingJava.logger.log(Level.WARNING, "Lote enviado:"+idLote+" estado: "+modoAtual);
				
				return  recibo;
			} catch (Exception ex) {
				// Any failure marks the batch ERRO_ENVIO and non-authorized invoices ERRO_ENVIO,
				// and returns null so run pauses and tries again.
				ex.printStackTrace();				
				cacheLotes.ajustarEstadoSemNotas(idLote, EstadoLote.ESTADO_LOTE.ERRO_ENVIO);
				for(String idNota : notasLoteClone) {			
					EstadoNFe nn = cacheNotas.obterEstadoNota(idNota);
					if (nn.getEstado() != EstadoNFe.ESTADO_NFE.AUTORIZADA)
						cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.ERRO_ENVIO);					
				}
				return null;
			} 
		}else if(modoAtual == MODO_OP.CONTINGENCIA) {					
			// No transmission in this mode: each invoice is flagged, printed, and reported to the
			// ERP with the "NFe" prefix removed from its id. A failed notification is only
			// printed, and the loop goes on to the next invoice.
			cacheLotes.ajustarContingencia(idLote);
			
			LoggingJava.logger.log(Level.WARNING, "Lote em contingencia:"+idLote+" estado: "+modoAtual);
			
			for (String idNota : notasLoteClone){
				cacheNotas.ajustarModoOp(idNota, MODO_OP.CONTINGENCIA);
				imprimir.imprimirNota(idNota, "IMPRIMIR", false);
				try {
					GerenciadorProxy.gerenciador.notificarNotaERP(idNota.replace("NFe", ""), PropriedadesSistema.MODO_OP.CONTINGENCIA.toString() , null);
				} catch (RemoteException e) {
					System.out.println("Nao foi possivel notificar a nota para o ERP: "+idNota);
				}
			}	
			return null;
		} else if (modoAtual == MODO_OP.CONTINGENCIA_DPEC) {			
			cacheLotes.ajustarContingenciaDpec(idLote);
			
			// Every invoice is added to the generator before one DPEC message is built and sent.
			// The response is handled here, and null is returned, so run leaves its loop.
			for(String idNota : notasLoteClone) {
				EstadoNFe nota = cacheNotas.obterEstadoNota(idNota);
				dpec.adicionarNota(nota, CNPJ);			 
			}
			
			String xmlDPEC = dpec.createDpecNow();
			try {
				String recibo = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RECEPCAO_DPEC, CNPJ, null, xmlDPEC, UF);
				if (recibo != null) {
					processReciboDPEC(xmlDPEC, recibo);
				} 
			} catch (Exception e) {			
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}
	
	
	
	
	
	/**
	 * Parses the DPEC response and compares its status with DPEC_RECEBIDO. On a match, invoices
	 * become DPEC_ENVIADO, get the registration protocol, are set to DPEC mode and printed.
	 * Otherwise each invoice gets the reason text and state code 999. Every path returns false,
	 * and enviarLote does not use the result.
	 */
	private boolean processReciboDPEC(String xmlDPEC, String result) {		
		xmlsDpec = XMLFactory.getXmlsDpec();
		try {
			TRetDPEC retDpec = (TRetDPEC)xmlsDpec.toObject(result);			
			int codigo = Integer.parseInt(retDpec.getInfDPECReg().getCStat());
			if(codigo == PropriedadesSistema.DPEC_RECEBIDO.getId()) {
				
				for(String idNota : notasLoteClone) {
					cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.DPEC_ENVIADO);
				}
				// The protocol is the registration number, followed by "|" and the registration
				// time when present; for example, number 123 with a timestamp gives "123|" plus
				// that timestamp.
				String data = "";
				if(retDpec.getInfDPECReg().getDhRegDPEC() != null) {						
					data = "|" + retDpec.getInfDPECReg().getDhRegDPEC().toString();						
				}
				for(String idNota : notasLoteClone) {
					cacheNotas.ajustarProtocolo(idNota, retDpec.getInfDPECReg().getNRegDPEC().toString()+data );
					cacheNotas.ajustarModoOp(idNota, MODO_OP.CONTINGENCIA_DPEC);
					imprimir.imprimirNota(idNota, "IMPRIMIR", false);
					EstadoNFe nota = cacheNotas.obterEstadoNota(idNota);
					dpec.adicionarNota(nota, CNPJ);					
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
					
					if(retDpec.getInfDPECReg().getNRegDPEC() != null){
						dpecInfo.setProcolo(retDpec.getInfDPECReg().getNRegDPEC().toString());
					}
					if(retDpec.getInfDPECReg().getDhRegDPEC() != null){
						String prot = dpecInfo.getProcolo();
						dpecInfo.setProcolo(prot + "|" + retDpec.getInfDPECReg().getDhRegDPEC().toString());
					}
				return false;
			} else {
				// Holds the access key named in a rejection, if the response carries one, and is
				// stored as the first invoice.
				String notaErro = null;
				if(retDpec.getInfDPECReg().getChNFe() != null) {
					notaErro = retDpec.getInfDPECReg().getChNFe();
				} 
				for(String idNota : notasLoteClone) {
					cacheNotas.ajustarXMotivo(idNota, retDpec.getInfDPECReg().getXMotivo());
					cacheNotas.ajustarEstadoNota(idNota, new Long(999));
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
				return false;
			}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return false;
	}
	
	

	


	/**
	 * Processar o recibo, colocando na cache do estado do lote e na cache dos recibos.
	 * @param reciboStr
	 * @param idLote
	 */
	private synchronized boolean processarRecibo(String reciboStr, String idLote) {  
		// Synchronized on this instance. It returns true when retrying should stop and false when
		// run should send again.
		JAXBElement<TRetEnviNFe> recibo = null;
		try {
			recibo = (JAXBElement<TRetEnviNFe>) xmls.toObject(reciboStr);
			
			int codigo = Integer.parseInt(recibo.getValue().getCStat());
			
			LoggingJava.logger.log(Level.WARNING, "Resultado envio lote:"+idLote+" codigo: "+codigo);
			
			// Schema or malformed-XML codes put the batch in ERRO_ESQUEMA and every invoice in
			// ERRO_ESQUEMA_LOTE, authorized ones included. Returning true stops retries.
			if (codigo == PropriedadesSistema.FALHA_ESQUEMA.getId() ||
					codigo == PropriedadesSistema.FALHA_ESQUEMA_NFE.getId() ||
					codigo == PropriedadesSistema.XML_MAL_FORMADO.getId() ){
				
					cacheLotes.ajustarEstadoNFe(idLote, Long.parseLong(recibo.getValue().getCStat()));
					cacheLotes.ajustarEstado(idLote, EstadoLote.ESTADO_LOTE.ERRO_ESQUEMA);					
					
					for(String idNota : this.notasLoteClone){							
						cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA_LOTE);
					}
				return true;	
				
			} else {
				// On LOTE_RECEBIDO the receipt is cached under the batch id, the batch and
				// non-authorized invoices are marked sent, and both caches are flushed. Control is
				// then notified with the receipt number and the invoice ids.
				if (codigo == PropriedadesSistema.LOTE_RECEBIDO.getId()){	
					cacheRecibos.cacheReciboWithLote(recibo.getValue(), idLote);						
						cacheLotes.ajustarEstadoNFe(idLote, Long.parseLong(recibo.getValue().getCStat()));
					cacheLotes.ajustarAEnviado(idLote);				
					for(String idNota : this.notasLoteClone){								
						EstadoNFe nn = cacheNotas.obterEstadoNota(idNota);
						if (nn.getEstado() != EstadoNFe.ESTADO_NFE.AUTORIZADA)
							cacheNotas.ajustarAEnviada(idNota);
					}
					this.cacheNotas.flushcache();
					this.cacheLotes.flushcache();	
					GerenciadorProxy.getGerenciador().notificarControle(CNPJ, idLote, recibo.getValue().getInfRec().getNRec(), this.notasLoteClone);
					
					return true;
				} else {
					
					// Any other code records the code and an error state, then returns false so
					// run retries.
					System.out.println("Erro envio do lote:"+idLote+" codigo: "+codigo);
					
					cacheLotes.ajustarEstadoNFe(idLote, Long.parseLong(recibo.getValue().getCStat()));
					cacheLotes.ajustarErroEnvio(idLote, -1);
					cacheLotes.ajustarEstadoSemNotas(idLote, EstadoLote.ESTADO_LOTE.ERRO_ENVIO);
					for(String idNota : notasLoteClone){							
						EstadoNFe nn = cacheNotas.obterEstadoNota(idNota);
						if (nn.getEstado() != EstadoNFe.ESTADO_NFE.AUTORIZADA)
							cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.ERRO_ENVIO);
					}				
					return false;
				}					
			}			
		} catch (Exception ex) {
			// A parse or notification exception returns false, which leads run to send the batch
			// again.
			ex.printStackTrace();
		}
		return false;
	}



	public void run() {
		// recebeulote becomes true only when processarRecibo reports a final outcome, accepted or
		// schema error.
		boolean recebeulote = false;
		int i = 0;
		while (!recebeulote && (!this.stop)){			
			String recibo = this.enviarLote(lote, idLote, this.notasLoteClone);
			if (recibo != null){				
				recebeulote = this.processarRecibo(recibo, idLote);
			} else { // sem recibo em contingencia, quebra o loop
				// Contingency modes never produce a receipt, so the loop is left at once instead
				// of pausing and retrying.
				if(modoAtual == MODO_OP.CONTINGENCIA || modoAtual == MODO_OP.CONTINGENCIA_DPEC) {
					break;				 
				}							
			}
			try {
				// The pause also happens after a final receipt, before the loop condition is
				// checked again.
				Thread.sleep(this.calcularTempo(idLote));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			cacheLotes.ajustarTempoDeTentativa(idLote);
			
			// i is checked before it is incremented, so at most four sends happen (i = 0, 1, 2,
			// 3). This return leaves run without reaching the removal below.
			if(i >= 3) {
				return;
			}
			i++;
		}
		//Tirando a thread da lista de threads de lotes.
		threadLotes.remove(idLote);
	
	}

	

	/**
	 * Pause is attempt count times INTERVALO_TENTATIVA; with the default 5000 ms, a batch on its
	 * third attempt waits 15000 ms.
	 */
	private Long calcularTempo(String idLote) {
		EstadoLote lote = cacheLotes.obterLotePendente(idLote);
		return lote.getNumeroTentativa() * this.INTERVALO_TENTATIVA;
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
	 * Changes the backoff unit for later calls to calcularTempo; it does not shorten a pause
	 * already in progress.
	 */
	public void setINTERVALO_TENTATIVA(Long intervalo_tentativa) {
		INTERVALO_TENTATIVA = intervalo_tentativa;
	}
	
	
}
