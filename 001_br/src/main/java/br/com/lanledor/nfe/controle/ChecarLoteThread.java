/*
 * Polls the batch-receipt query service for one submitted batch until it gets an answer that ends
 * the polling, and records the outcome in the shared note, batch and receipt caches. run calls
 * checarRecibo every 2 seconds while it returns false. checarRecibo builds the query XML, sends it
 * through GerenciadorProxy and passes the unmarshalled reply to processarResposta, which decides
 * whether to stop. For a processed batch, each note protocol goes through processarCodigoConsulta,
 * which notifies the ERP, stores the status code and prints the DANFE for authorized notes in
 * normal or SCAN mode.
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

public class ChecarLoteThread implements Runnable
{
	
	private CacheRecibos cacheRecibos;

	private CacheLotesPendentes cacheLotes;

	

	private CacheNotas cacheNotas;

	private ImprimirDANFE imprimir;

	private XMLGenerator xmlsRetRecepcao;

	/**
	 * Looked up once, in the constructor, from the receipt cache by the receipt number; every
	 * later query and log line reads its id and batch id.
	 */
	private EstadoRecibo recibo;

	/**
	 * Limit in milliseconds, compared with the difference of two Date.getTime values, that is, how
	 * long ago the batch was sent.
	 */
	private Long TEMPO_PROCESSAMENTO;

	private String CNPJ;

	private String UF;

	/**
	 * Note ids that are marked as schema errors when the whole batch fails validation; a null
	 * argument becomes an empty set so that loop never dereferences null.
	 */
	private Set<String> notas;
	
	public ChecarLoteThread(String cnpj, String UF, String nRecibo, Set<String> notas, ImprimirDANFE imprimir, Long TEMPO_PROCESSAMENTO) 
	{

		this.UF = UF;

		cacheNotas = CacheNotas.obterInstancia();
		cacheRecibos = CacheRecibos.obterInstancia();
		cacheLotes = CacheLotesPendentes.obterInstancia();
		xmlsRetRecepcao = XMLFactory.getXmlsRetRecepcao();

		recibo  = cacheRecibos.obterRecibo(nRecibo); 
		if(notas!=null)
		{
			this.notas = notas;
		} else {
			this.notas = new HashSet<String>();
		}
		
		this.imprimir = imprimir;
		this.CNPJ = cnpj;
		this.TEMPO_PROCESSAMENTO = TEMPO_PROCESSAMENTO;
	}

	/**
	 * Returns true to stop polling and false to retry; a null service reply stops polling without
	 * touching any cache, and any exception is printed and turned into a retry.
	 */
	public boolean checarRecibo() {

		try {

			LoggingJava.logger.log(Level.WARNING, (new StringBuilder("Checando recibo:").append(recibo.getId())).toString());


			String consulta = XMLFactory.criarConsultaLote(recibo.getId(), CNPJ);
			String cabecalho = XMLFactory.montarCabecalho(TConsReciNFe.class, CNPJ);



			String resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RETRECEPCAO,CNPJ, cabecalho, consulta, this.UF);
			if(resultado == null)
			{
				return true;
			}

			// Unchecked cast: the generator for receipt-query replies is expected to return a
			// JAXBElement wrapping TRetConsReciNFe.
			JAXBElement<TRetConsReciNFe> resposta = (JAXBElement<TRetConsReciNFe>) xmlsRetRecepcao.toObject(resultado);

				return processarResposta(recibo.getId(), resposta.getValue(), recibo.getIdLote());
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} 
	}

	/**
	 * Returns false only when the batch is still pending and younger than TEMPO_PROCESSAMENTO;
	 * every other outcome, including an exception, returns true and ends the polling.
	 */
	private boolean processarResposta(String nRec, TRetConsReciNFe resposta, String idLote)
	{


		int codigo = Integer.parseInt(resposta.getCStat());
		System.out.println("Codigo retorno consulta: "+codigo + " lote: "+idLote);
		LoggingJava.logger.log(Level.WARNING, (new StringBuilder("Checando recibo:").append(recibo.getId())).append(" codigo: ").append(codigo).toString());


		try {

			// A schema or malformed-XML rejection affects the whole batch: each listed note, the
			// batch state and code, and the receipt flag are set, with no per-note protocols read.
			if (codigo == PropriedadesSistema.FALHA_ESQUEMA.getId() || codigo == PropriedadesSistema.FALHA_ESQUEMA_NFE.getId() || codigo == PropriedadesSistema.XML_MAL_FORMADO.getId()) {

				for(String idNota : notas)
				{
					cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA_LOTE);
				}

				cacheLotes.ajustarEstado(idLote, EstadoLote.ESTADO_LOTE.ERRO_ESQUEMA);

				cacheLotes.ajustarEstadoNFe(idLote, new Long(codigo));
				cacheRecibos.estadoRecibo(nRec, true);

				return true;

			} else {

				// Any code other than batch-processed is treated as still in progress. With a
				// limit of 60000 and a batch sent 90000 ms ago, 90000 > 60000 marks it timed out
				// and notifies; at 30000 ms only the retry time is updated.
				if (codigo != PropriedadesSistema.LOTE_PROCESSADO.getId()) {
					Date hoje = new Date();
					EstadoLote lote = cacheLotes.obterLotePendente(idLote);

					if ((hoje.getTime() - lote.getDataEnvio().getTime()) > TEMPO_PROCESSAMENTO) {

						cacheLotes.ajustarEstado(idLote, EstadoLote.ESTADO_LOTE.TEMPO_PROCESSAMENTO_LIMITE);
						cacheLotes.ajustarEstadoNFe(idLote, new Long(codigo));

						GerenciadorProxy.notificarLote(cacheLotes.obterLotePendente(idLote));
						return true;

					}

					cacheLotes.ajustarTempoDeTentativa(idLote);

					return false;
				} else {

					// Later protocols for the same key replace earlier ones unless the held one is
					// 100: the sequence 204, 100, 539 ends holding 100.
					List<TProtNFe> protocolos = resposta.getProtNFe();
					Hashtable<String,TProtNFe> selectedProtocols = new Hashtable<String, TProtNFe>();

					// one protocol per key; an authorized one (100) is never replaced
					for(TProtNFe protocolo : protocolos)
					{
						if(selectedProtocols.containsKey(protocolo.getInfProt().getChNFe()))
						{
							TProtNFe pp = selectedProtocols.get(protocolo.getInfProt().getChNFe());
							String codigo2 = pp.getInfProt().getCStat().trim();
							if(codigo2.trim().equals("100"))
							{

							}else
							{
								selectedProtocols.put(protocolo.getInfProt().getChNFe(), protocolo);
							}


						}else
						{
							selectedProtocols.put(protocolo.getInfProt().getChNFe(), protocolo);
						}	
					}

					LoggingJava.logger.log(Level.WARNING, (new StringBuilder("Protocolos pre-processados:").append(selectedProtocols.toString())).toString());

					// Each protocol has its own try, so one failing protocol does not stop the
					// rest or the batch being marked processed below.
					for( TProtNFe protocolo : selectedProtocols.values())
					{
						try
						{
							int codigo2 = Integer.parseInt(protocolo.getInfProt().getCStat());
							System.out.println("processando nota -> "+protocolo.getInfProt().getChNFe()+ " com codigo "+codigo2);
							String xMotivo = null;

							if(protocolo.getInfProt().getXMotivo()!=null)
							{
								xMotivo = protocolo.getInfProt().getXMotivo();
							}

							String protNumber = null;

							if(protocolo.getInfProt().getNProt()!=null)
							{
								protNumber = protocolo.getInfProt().getNProt();
							}

							// When a receipt timestamp exists, the stored protocol number takes
							// the form nProt|dhRecbto.
							if(protocolo.getInfProt().getDhRecbto()!=null)
							{
								protNumber = protNumber + "|" +protocolo.getInfProt().getDhRecbto().toString();
							}

							processarCodigoConsulta(codigo2, protocolo.getInfProt().getChNFe(), protNumber, xmlsRetRecepcao.toXMLString(protocolo),xMotivo);

						}catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}


					cacheLotes.ajustarEstado(idLote, EstadoLote.ESTADO_LOTE.PROCESSADO);
					cacheLotes.ajustarEstadoNFe(idLote, new Long(codigo));
					cacheRecibos.estadoRecibo(nRec, true);

					return true;
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception inside the try, so polling ends even though the caches
		// may be partly updated.
		return true;

	}

	/**
	 * Ids are normalized to carry the NFe prefix before any cache lookup; the ERP notification has
	 * its own try so its failure does not block the state update that follows.
	 */
	protected void processarCodigoConsulta(int codigo, String idNota, String numeroProtocolo, String protocolo, String xMotivo)
	{
		if(!idNota.startsWith("NFe"))
		{
			idNota = "NFe"+idNota;
		}
		
		
		try{
		EstadoNFe estado = cacheNotas.obterEstadoNota(idNota);
		System.out.println("--->"+estado.getModoOperacao().toString());
		// String.replace removes every occurrence of NFe, so the ERP receives the bare key.
		GerenciadorProxy.gerenciador.notificarNotaERP(idNota.replace("NFe", ""), estado.getModoOperacao().toString(), protocolo);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		try {

		
			// For code 204 the note is re-queried through a ControleLotesAsStringInstance built
			// from the CNPJ and UF parsed out of the key, and the method returns before any state
			// is recorded here.
			if(codigo == 204)
			{
				GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
				ControleLotesAsStringInstance controle = new ControleLotesAsStringInstance(chave.getCnpj(),chave.getUF());
				
				controle.consularNota(idNota);
				return;
				
			}

			cacheNotas.ajustarEstadoNota(idNota, new Long(codigo));

			if (codigo == PropriedadesSistema.NOTA_AUTORIZADA.getId()) {


				EstadoNFe estadoNota = cacheNotas.obterEstadoNota(idNota);

				cacheNotas.ajustarAutorizada(idNota, protocolo, numeroProtocolo);

				// Only NORMAL and CONTINGENCIA_SCAN notes are printed; in any other mode the note
				// is still stored as authorized.
				if (estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.NORMAL) || estadoNota.getModoOperacao().equals(PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN)) {

					System.out.println("Imprimindo Normal");

					imprimir.imprimirNota(idNota, "IMPRIMIR/PDF",true);
				} 

				return;



			} else if (((codigo < 201 || codigo > 299) && (codigo < 401 || codigo > 407))) {

				if ((301 <= codigo) && (codigo <= 302)) {

					cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.USO_DENEGADO);

				} else {

					if(codigo == 999)
					{
						cacheNotas.ajustarXMotivo(idNota, xMotivo);
						cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.REJEITADA);

					}else
					{
						cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.ERRO);
					}
				}

			} else {

				// a rejection never overrides a note that is already authorized
				EstadoNFe current = cacheNotas.obterEstadoNota(idNota);

				// A missing note or a note with no state yet is rejected directly; only an
				// AUTORIZADA state is left unchanged.
				if(current ==null)
				{
					cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.REJEITADA);
				}else
				{
					if(current.getEstado() ==null)
					{
						cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.REJEITADA);
					}else
					{


						if(current.getEstado() == EstadoNFe.ESTADO_NFE.AUTORIZADA)	
						{

						}else
						{
							cacheNotas.ajustarEstado(idNota, EstadoNFe.ESTADO_NFE.REJEITADA);
						}
					}
				}
			}

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}


	/**
	 * The 2-second sleep also runs once after the final check; an interrupt is printed and the
	 * loop continues, and only an exception escaping checarRecibo ends it early.
	 */
	public void run() {
		boolean checar=false;  
		while(!checar)
		{
			try {
				checar  = checarRecibo();
			} catch (Exception e) {
				return;
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

}
