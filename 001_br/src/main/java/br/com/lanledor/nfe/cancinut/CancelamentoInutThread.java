/*
 * Sends a signed cancellation request for one note to the cancellation service and applies the
 * reply. The constructor derives CNPJ and UF from the key, and cancelarNota builds the header and
 * body through XMLFactory. It then signs the infCanc element through the remote manager, sends the
 * message, and passes any reply to processarRespostaCanc. processarRespostaCanc first notifies the
 * manager, on the contingency or normal path, then parses the reply and updates CacheNotas
 * according to its cStat. run repeats the attempt a limited number of times, and main only parses
 * a saved reply from a file.
 */
package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.classes.cancelamento.TCancNFe;
import br.com.lanledor.nfe.classes.retcancelamento.TRetCancNFe;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.File;
import java.io.FileWriter;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

public class CancelamentoInutThread implements Runnable {

	private String idNota;
	private String CNPJ;
	private XMLGenerator xmlsRet;
	private CacheNotas cacheNotas;
	/**
	 * Holds the last exception caught by run, exposed through getE.
	 */
	private Exception e;
	private String just;
	private boolean contingencia;
	private GerenciadorChavesNota chave;
	private String protocolo;

	public CancelamentoInutThread(String idNota, String protocolo, String just, boolean contingencia) throws Exception {
		xmlsRet = XMLFactory.getXmlsRetCanc();
		cacheNotas = CacheNotas.obterInstancia();
		this.idNota = idNota;
		this.chave = new GerenciadorChavesNota(this.idNota);
		this.CNPJ = chave.getCnpj();
		this.just = just;
		this.contingencia = contingencia;
		this.protocolo = protocolo;
	}

	/**
	 * Cancela uma NFe ja registrada no SEFAZ
	 * @return boolean se foi possivel o cancelamento ou nao
	 * @throws Exception
	 */
	public boolean cancelarNota() throws Exception{
		return cancelarNota(idNota, protocolo);
	}
	
	public boolean cancelarNota(String idNota, String protocolo) throws Exception{
		// The header depends only on the TCancNFe type and the issuer CNPJ, while the body carries
		// the key, protocol and justification.
		String cabecalho = XMLFactory.montarCabecalho(TCancNFe.class, CNPJ);
		String cancString = XMLFactory.montarCancelamento(idNota, protocolo, CNPJ, this.just);
		String resultado = null;
		try{
			// Assinar
			LoggingJava.logger.log(Level.WARNING,cancString);
			System.out.println("XML Cancelamento:" + cancString);
			// Signing replaces the unsigned XML. Any failure in signing or sending returns false,
			// so run tries again.
			cancString = GerenciadorProxy.getGerenciador().assinar(CNPJ, cancString, "infCanc");
			resultado = GerenciadorProxy.enviarMensagemXML(
					PropriedadesSistema.ID_SERVICO_CANCELAMENTO, CNPJ, 
					cabecalho, cancString, this.chave.getUF());
			LoggingJava.logger.log(Level.WARNING,resultado);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		if(resultado!=null){
			return processarRespostaCanc(idNota, resultado);    	
		}else{ 
			return false;
		}
	}
	
	private boolean processarRespostaCanc(String idNota, String resultado){
		try{
			// The manager is notified with the raw reply before it is parsed, so it is notified
			// even when parsing later fails. A failed notification is only printed.
			String chaveNota = idNota.replace("NFe", "");
			if(this.contingencia){
				GerenciadorProxy.getGerenciador().notificarProtocoloCancelamentoContingecia(chaveNota, resultado);
			}else{
				GerenciadorProxy.getGerenciador().notificarProtocoloCancelamentoNormal(chaveNota, resultado);
			}
			
		}catch(Exception e){
			System.out.println("Nao foi possivel notificar ao ERP");
		}
		try{
			@SuppressWarnings("unchecked")
			JAXBElement<TRetCancNFe> canc = (JAXBElement<TRetCancNFe>)xmlsRet.toObject(resultado); 
			// The successful branch uses the key echoed in the reply, while the error branches use
			// the passed id. Both get the "NFe" prefix back, because callers pass the bare key;
			// "123" becomes "NFe123".
			String idNotaNFe = "NFe" + canc.getValue().getInfCanc().getChNFe();
			int codigo = Integer.parseInt(canc.getValue().getInfCanc().getCStat());
			System.out.println("Ajustando nota cancelamento: " +idNota + " codigo: " + codigo);
			// LIMITE_CANCELAMENTO is recorded as ERRO_CANCELAMENTO along with its cStat and
			// reason. It returns true so that run stops retrying.
			if(codigo == PropriedadesSistema.LIMITE_CANCELAMENTO.getId()){
				if(!idNota.startsWith("NFe")){
					idNota = "NFe" + idNota;
				}
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNota);
				estado.setEstado(EstadoNFe.ESTADO_NFE.ERRO_CANCELAMENTO);
				estado.setEstadoNFe(new Long(codigo));
				if(canc.getValue().getInfCanc().getXMotivo() != null){
					estado.setMotivoErro(canc.getValue().getInfCanc().getXMotivo());
				}
				GerenciadorProxy.notificarNota(estado);
				return true;
			}else if(codigo == PropriedadesSistema.NOTA_CANCELADA.getId()   /*obteve sucesso*/ 
					|| codigo == PropriedadesSistema.JA_CANCELADA.getId() 
					|| codigo == 420){
				
				if(!idNotaNFe.startsWith("NFe")){
					idNotaNFe = "NFe" + idNotaNFe;
				}
				
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNotaNFe);
				cacheNotas.ajustarCancelada(idNotaNFe, canc.getValue().getInfCanc().getNProt(), "Cancelamento de NF-e homologado");
				// When cancellation forwarding is on, the reply is sent to the destination CNPJ,
				// or to "" if none is set. It is also written to "<id>_canc_prot.xml" in the
				// working directory.
				if(PropriedadesMain.isCancelamento()){
					String cnpj = "";
					if(estado.getCnpjDestino()!=null){
						cnpj = estado.getCnpjDestino().trim();
					}
					SenderCancel.getInstace().sendCancel(idNotaNFe, cnpj, resultado);
					FileWriter fw = new FileWriter(estado.getId()+"_canc_prot.xml");
					fw.write(resultado);
					fw.close();
				}
				return true;
			}else if(codigo == PropriedadesSistema.NOTA_CANCELADA.getId()){
				return false;
			}else{
				// Every other cStat is stored as ERRO_CANCELAMENTO and returns true, so rejected
				// requests are not sent again.
				if(!idNota.startsWith("NFe")){
					idNota = "NFe" + idNota;
				}
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNota);
				estado.setEstado(EstadoNFe.ESTADO_NFE.ERRO_CANCELAMENTO);
				estado.setEstadoNFe(new Long(codigo));
				if(canc.getValue().getInfCanc().getXMotivo() != null){
					estado.setMotivoErro(canc.getValue().getInfCanc().getXMotivo());
				}
				GerenciadorProxy.notificarNota(estado);
				return true;
			}	
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stops as soon as cancelarNota returns true, or after three counted attempts that each end
	 * with a 2-second sleep; three false results end the loop after about 6 s. An exception is
	 * stored in e, and the loop continues without counting that attempt.
	 */
	public void run() {
		boolean cancelar = false;
		int counter = 0;
		while(!cancelar){
			try{
				cancelar = cancelarNota();
				Thread.sleep(2000);
				if(++counter >=3){
					break;
				} 
			}catch(Exception e){
				this.e = e;
				e.printStackTrace();
			}

		}
	}
	
	public Exception getE() {
		return e;
	}
	
	/**
	 * Reads a stored cancellation reply from a fixed path and prints its cStat, without creating
	 * an instance.
	 */
	public static void main(String[] args) {
		try{
			XMLGenerator xmls = XMLFactory.getXmlsRetCanc();
			@SuppressWarnings("unchecked")
			JAXBElement<TRetCancNFe> t = (JAXBElement<TRetCancNFe>) xmls.toObjectFromFile(new File("/home/usuario/resposta_canc.xml"));
			System.out.println(t.getValue().getInfCanc().getCStat());
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
