/*
 * Cancels an issued NF-e. It builds a cancellation XML for the note key, signs its infCanc
 * element, sends it through GerenciadorProxy and applies the cStat of the parsed reply to the note
 * held in CacheNotas. The constructor derives the CNPJ and UF from the key, and run retries
 * cancelarNota. processarRespostaCanc first forwards the raw reply to the ERP notifier and then
 * updates state, on some codes also sending the reply through SenderCancel and writing it to disk.
 */
package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.classes.cancelamento.TCancNFe;
import br.com.lanledor.nfe.classes.retcancelamento.TRetCancNFe;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.CodigoNFeManager;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import javax.xml.bind.JAXBElement;

public class CancelamentoInutThread implements Runnable{

	private String idNota;
	private String tpAmb;
	private String CNPJ;
	private XMLGenerator xmlsRet;
	private CacheNotas cacheNotas;
	/**
	 * Last exception caught by run, returned by getE; it stays null while no attempt throws.
	 */
	private Exception e;
	private String just;
	private boolean contingencia;
	/**
	 * Parsed from idNota; it supplies the CNPJ used for the header, signing and sending, and the
	 * UF passed when sending.
	 */
	private GerenciadorChavesNota chave;
	private String protocolo;
	private String idUsuario;
	
	public CancelamentoInutThread(String idNota, String tpAmb,String protocolo, String just, boolean contingencia,String idUsuario) throws Exception {
		xmlsRet = XMLFactory.getXmlsRetCanc();
		cacheNotas = CacheNotas.obterInstancia();
		this.idNota = idNota;
		this.tpAmb = tpAmb;
		chave = new GerenciadorChavesNota(this.idNota);
		CNPJ = chave.getCnpj();
		this.just = just;
		this.contingencia = contingencia;
		this.protocolo = protocolo;
		this.idUsuario = idUsuario;
	}

	public boolean cancelarNota() throws Exception{
		return cancelarNota(idNota, tpAmb, protocolo);
	}
	
	/**
	 * Header and body are built outside the try, so their exceptions reach run, where they are not
	 * counted. A failure while signing or sending returns false and counts as an attempt, and so
	 * does a null reply.
	 */
	public boolean cancelarNota(String idNota, String tpAmb,String protocolo) throws Exception{
		//gerar xml e enviar mensagem...
		//chamar servicoCanc
		String cabecalho = XMLFactory.montarCabecalho(TCancNFe.class, CNPJ);
		String cancString = XMLFactory.montarCancelamento(idNota, tpAmb,protocolo,CNPJ,just);
		String resultado = null;
		try{
			System.out.println("XML Cancelamento:"+cancString);
			cancString = GerenciadorProxy.getGerenciador().assinar(CNPJ,cancString,"infCanc");
			resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_CANCELAMENTO, CNPJ, cabecalho, cancString,chave.getUF(),this.idUsuario);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		if(resultado!=null){
			return processarRespostaCanc(idNota, resultado);
		}
		return false;
	}
	
	/**
	 * Returns true for any reply that parses, whatever its code, so run stops retrying once the
	 * service answers; it returns false only when parsing or state handling throws. A failed ERP
	 * notification is only printed and processing goes on.
	 */
	private boolean processarRespostaCanc(String idNota, String resultado){
	try{
		// replace removes every "NFe" in the id, e.g. "NFe123" becomes "123".
		String chaveNota = idNota.replace("NFe", "");
		if(this.contingencia){
			GerenciadorProxy.getGerenciador().notificarProtocoloCancelamentoContingecia(chaveNota, tpAmb, resultado);
		}else{
			GerenciadorProxy.getGerenciador().notificarProtocoloCancelamentoNormal(chaveNota, tpAmb, resultado);			
		}
	}catch(Exception e){
			System.out.println("Nao foi possivel notificar ao ERP");
		}	
		try {
			@SuppressWarnings("unchecked")
			JAXBElement<TRetCancNFe> canc = (JAXBElement<TRetCancNFe>) xmlsRet.toObject(resultado);
			// The cancelled branch looks the note up by the key the service echoes back, prefixed
			// with "NFe", while the other branches use the idNota parameter.
			String idNotaNFe = "NFe"+canc.getValue().getInfCanc().getChNFe();
			int codigo = Integer.parseInt(canc.getValue().getInfCanc().getCStat());
			CodigoNFeManager.insereCodigo(codigo,canc.getValue().getInfCanc().getXMotivo());
			System.out.println("Ajustando nota cancelamento: " + idNota + " codigo: " + codigo );
			if(codigo == PropriedadesSistema.LIMITE_CANCELAMENTO.getId()){
				if(!idNota.startsWith("NFe")){ idNota = "NFe" + idNota;}
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNota, tpAmb);
				estado.setEstado(EstadoNFe.ESTADO_NFE.ERRO_CANCELAMENTO);
				estado.setEstadoNFe(new Long(codigo));
				if(canc.getValue().getInfCanc().getXMotivo() != null)
					estado.setMotivoErro(canc.getValue().getInfCanc().getXMotivo());
				GerenciadorProxy.notificarNota(estado);
				return true;
			}else if(codigo == PropriedadesSistema.NOTA_CANCELADA.getId()||codigo == PropriedadesSistema.JA_CANCELADA.getId() || codigo == 420 ){
				if(!idNotaNFe.startsWith("NFe")){ idNotaNFe = "NFe" + idNotaNFe;}
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNotaNFe, tpAmb);
				// The note is marked cancelled with the returned protocol before the optional
				// forwarding. If SenderCancel or the file write then throws, the note stays
				// cancelled in the cache but the method returns false.
				cacheNotas.ajustarCancelada(idNotaNFe, tpAmb, canc.getValue().getInfCanc().getNProt(), "Cancelamento de NF-e homologado",true, this.idUsuario);
				if(PropriedadesMain.isCancelamento()){
					String cnpj = "";
					if(estado.getCnpjDestino()!=null)
						cnpj = estado.getCnpjDestino().trim();
					SenderCancel.getInstace().sendCancel(idNotaNFe,tpAmb,cnpj,resultado);
					// The reply is stored as "<id>_canc_prot.xml" in the directory PathFileFinder
					// picks for this note, environment and the current time.
					String filename = estado.getId()+"_canc_prot.xml";
					String path = PathFileFinder.getINSTANCE().findXMLCancelPath(estado.getId(), tpAmb, Calendar.getInstance().getTime());
					FileWriter fw = new FileWriter(path+"/"+filename);
					fw.write(resultado);
					fw.close();
				}
				return true;
			}else if(codigo == PropriedadesSistema.NOTA_CANCELADA.getId()){
				return false;
			}else{			
				if(!idNota.startsWith("NFe")){ idNota = "NFe" + idNota;}
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNota, tpAmb);
				estado.setEstado(EstadoNFe.ESTADO_NFE.ERRO_CANCELAMENTO);
				estado.setEstadoNFe(new Long(codigo));
				if(canc.getValue().getInfCanc().getXMotivo() != null)
					estado.setMotivoErro(canc.getValue().getInfCanc().getXMotivo());
				GerenciadorProxy.notificarNota(estado);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void run() {
		// counter goes up on each attempt that returns normally; the loop ends once cancelarNota
		// returns true or after the third such attempt. The 2-second pause follows every normal
		// attempt, including a successful one.
		boolean cancelar = false;
		int counter = 0;
		while(!cancelar){
			try {
				cancelar = cancelarNota();
				Thread.sleep(2000);
				if(++counter < 3){
					continue;
				}
			} catch (Exception e) {
				//tentativas com excecao nao entram na contagem
				this.e = e;
				e.printStackTrace();
				continue;
			}
			break;
		}
	}

	public Exception getE() {
		return e;
	}

	/**
	 * Parses a saved cancellation reply from a fixed file and prints its cStat.
	 */
	public static void main(String[] args) {
		try {
			XMLGenerator xmls = XMLFactory.getXmlsRetCanc();
			@SuppressWarnings("unchecked")
			JAXBElement<TRetCancNFe> t = (JAXBElement<TRetCancNFe>)xmls.toObjectFromFile(new File("/home/usuario/resposta_canc.xml"));
			System.out.println(t.getValue().getInfCanc().getCStat());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
