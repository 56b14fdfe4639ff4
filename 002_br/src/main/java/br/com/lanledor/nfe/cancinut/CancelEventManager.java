/*
 * Builds, signs, sends and records an NF-e cancellation event, then updates the note it cancels.
 * cancelNFe fills a TEvento from the access key and hands it to adicionarEvento. adicionarEvento
 * stamps it with a UF-adjusted time and an ID, persists it, marshals it via toXMLString, rewrites
 * and signs it in repareXML and sends it through GerenciadorProxy. processResult parses the reply
 * and sets the event's state. adicionarEvento then branches on that state: it either marks the
 * stored EstadoNFe cancelled (saving the protocol file, reprinting the PDF and notifying the
 * recipient) or records a cancellation error.
 */
package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.event.EventXMLCreator;
import br.com.lanledor.nfe.event.xml.classes.TEnvEvento;
import br.com.lanledor.nfe.event.xml.classes.TEvento;
import br.com.lanledor.nfe.event.xml.classes.ret.TRetEnvEvento;
import br.com.lanledor.nfe.event.xml.classes.ret.TretEvento;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.CodigoNFeManager;
import br.com.lanledor.nfe.util.DelayTable;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.IDSetManager;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.UFTable;
import br.com.lanledor.nfe.util.logger.NFeLogger;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.File;
import java.io.FileWriter;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.xml.bind.JAXBElement;

public class CancelEventManager {

	
	private DAOGenerico<EventoInfo> daoEvent = new DAOGenerico<EventoInfo>(EventoInfo.class);
	private DAOGenerico<EstadoNFe> daoxml = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
	/**
	 * Marshals outgoing event batches from the request classes; genret below unmarshals replies
	 * with the ret classes.
	 */
	private XMLGenerator gen = new XMLGenerator("br.com.lanledor.nfe.event.xml.classes");
	private XMLGenerator genret = new XMLGenerator("br.com.lanledor.nfe.event.xml.classes.ret");
	/**
	 * These patterns force seconds to 00 and write a literal offset rather than one taken from the
	 * date; sdfsemfuso has no offset so one can be appended later.
	 */
	private SimpleDateFormat sdfnordeste = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00'-04:00'");
	private SimpleDateFormat sdfcentral = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00'-03:00'");
	private SimpleDateFormat sdfsemfuso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00");
	private ImprimirDANFEImpl print = new ImprimirDANFEImpl();
	public CancelEventManager() {
		super();
	}

	public void cancelNFe(String keyxml, String tpAmb, String nprot, String justificativa, String idUsuario) throws Exception {
		TEvento event = new TEvento();
		TEvento.InfEvento infevent = new TEvento.InfEvento();
		TEvento.InfEvento.DetEvento detevent = new TEvento.InfEvento.DetEvento();
	
		// Parses the access key to get the issuer CNPJ and the UF code used as cOrgao, which later
		// drives the delay, offset and service routing.
		GerenciadorChavesNota km = new GerenciadorChavesNota(keyxml);
		
		infevent.setDetEvento(detevent);
		// chNFe carries the bare key, so an "NFe" prefix is removed here; adicionarEvento re-adds
		// it when it looks up the stored note.
		infevent.setChNFe(keyxml.replace("NFe",""));
		infevent.setCNPJ(km.getCnpj());
		infevent.setCOrgao(km.getUF());
		infevent.setTpEvento("110111");
		infevent.setVerEvento("1.00");
		infevent.setTpAmb(tpAmb);
		
		detevent.setVersao("1.00");
		detevent.setDescEvento("Cancelamento");
		detevent.setnProt(nprot);
		detevent.setxJust("Motivo do cancelamento da NF-e:"+justificativa);
		event.setInfEvento(infevent);
		
		EventoInfo info = new EventoInfo();
		info.setEvent(event);
		
		
		
		// Passes null props, which adicionarEvento never reads.
		adicionarEvento(keyxml, tpAmb, info, null, idUsuario);
		
	}

	/**
	 * Returns processResult's "cStat:xMotivo" text and throws RemoteException when the send fails
	 * or returns nothing. infEvento must already hold cOrgao, chNFe, CNPJ and tpEvento, because
	 * the time, ID, signing and routing are built from them.
	 */
	public String adicionarEvento(String keyxml, String tpAmb, EventoInfo info, Hashtable<String, String> props, String idUsuario) throws RemoteException {
		// The sequence is fixed at 1, so every ID built below ends in "01".
		int nseqn=1; // event sequence number
		info.setEstado(ESTADO_NFE.GERADA);
		info.setDataGerada(Calendar.getInstance().getTime());
		info.getEvent().getInfEvento().setNSeqEvento(nseqn+"");
		info.getEvent().setVersao("1.00");
		/*
		 * Set date taking the delay configured for the UF
		 */
		long currentlonf = Calendar.getInstance().getTimeInMillis();
		Date currentdata = new Date(currentlonf);
		try{
		// DelayTable gives a signed minute offset per cOrgao: "+30" moves the time forward
		// 30*60*1000 = 1,800,000 ms, and "-15" moves it back 900,000 ms. A missing key or a
		// non-numeric value throws and leaves the current time.
		String delay = DelayTable.delay.getString(info.getEvent().getInfEvento().getCOrgao());
		if(delay.contains("+")){
			delay = delay.replace("+","");
			currentdata = new Date(currentlonf+(Integer.parseInt(delay)*60*1000L)) ;
		} else {
			delay = delay.replace("-","");
			currentdata = new Date(currentlonf-(Integer.parseInt(delay)*60*1000L)) ;			
		}
		}catch(Exception e){
			// no delay configured: keep current time
		}
		/*
		 * verifica no arquivo fusohorario.properties antes de mais nada!
		 */
		String fusohorario="-03:00";
		String dhevento="";
		try{
		// The offset read from UFTable is appended to the offset-less text, e.g. "...T10:45:00"
		// plus "-03:00".
		fusohorario  = UFTable.fuso.getString(info.getEvent().getInfEvento().getCOrgao());
		dhevento = new StringBuilder(sdfsemfuso.format(currentdata)).append(fusohorario).toString();
		}catch (Exception e) {
			System.out.println("nao foi possivel usar o arquivo fusohorario.properties");
			// Fallback when the table lookup fails: codes in this list get the -03:00 format, and
			// every other code gets the -04:00 one.
			if(!(info.getEvent().getInfEvento().getCOrgao().equals("42")  ||  info.getEvent().getInfEvento().getCOrgao().equals("35") || info.getEvent().getInfEvento().getCOrgao().equals("33") 
					|| info.getEvent().getInfEvento().getCOrgao().equals("31") /* MG */
					|| info.getEvent().getInfEvento().getCOrgao().equals("32") /* ES */
					|| info.getEvent().getInfEvento().getCOrgao().equals("43") /* RS */ || info.getEvent().getInfEvento().getCOrgao().equals("53") /* DF */
					|| info.getEvent().getInfEvento().getCOrgao().equals("52") /* GO  */
					|| info.getEvent().getInfEvento().getCOrgao().equals("41") || info.getEvent().getInfEvento().getCOrgao().equals("51")
					|| info.getEvent().getInfEvento().getCOrgao().equals("50")))
				dhevento = sdfnordeste.format(currentdata);
			else
				dhevento = sdfcentral.format(currentdata);
				
		}
		info.getEvent().getInfEvento().setDhEvento(dhevento);	
		info.getEvent().getInfEvento().setTpAmb(tpAmb);
		// Set event id
		String id = new StringBuilder().append(info.getEvent().getInfEvento().getTpEvento()).append(info.getEvent().getInfEvento().getChNFe()).append("0").append(info.getEvent().getInfEvento().getNSeqEvento()).toString();
		info.getEvent().setVersao("1.00");
		info.getEvent().getInfEvento().setId("ID"+id);
		String xmlCancelEvent=null;
		try {
			// The event is stored in state GERADA before sending. A failure here or in marshalling
			// is only printed, so xmlCancelEvent can still be null when it is sent.
			daoEvent.salvar(info);
			xmlCancelEvent = toXMLString(info);
			xmlCancelEvent = repareXML(info.getEvent().getInfEvento().getCNPJ(), xmlCancelEvent);
			

			FileWriter fw = new FileWriter("cancelamento_evento.xml");
			fw.write(xmlCancelEvent);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String resultxml = null;
		try {
			resultxml = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RECEPCAO_EVENTO, info.getEvent().getInfEvento().getCNPJ(), "", xmlCancelEvent, info.getEvent().getInfEvento().getCOrgao(), idUsuario);
		} catch (Exception e1) {
			// Any send failure reaches callers as a RemoteException that carries the original
			// cause.
			throw new RemoteException(e1.getLocalizedMessage(), e1.fillInStackTrace());
		}
		if (resultxml != null) {
			info.setEstado(ESTADO_NFE.ENVIADA);
			info.setDataEnviada(Calendar.getInstance().getTime());
			info.setDataAtualizada(Calendar.getInstance().getTime());
			
			
			// processResult must run before the state check below. It moves the event to
			// AUTORIZADA, REJEITADA or ERRO; if parsing fails the state stays ENVIADA, which leads
			// into the error branch.
			String rets = processResult(info, resultxml);
			String endtag = "</retEnvEvento>";
			int pos1 = resultxml.indexOf("<retEnvEvento");
			int pos2 = resultxml.indexOf(endtag);
			// Keeps only the retEnvEvento element, so the stored protocol has nothing around it;
			// if either tag is missing, the whole reply is kept.
			if(pos1!=-1 && pos2!=-1)
				resultxml = resultxml.substring(pos1, pos2+endtag.length());
			
			info.setXmlString(xmlCancelEvent);
			info.setProtocoloXML(resultxml);

			// Merges the updated event (state, XML, protocol) into the persisted copy and flushes
			// it before the note itself is changed.
			daoEvent.unir(info);
			daoEvent.flush();
			
			if (info.getEstado().equals(ESTADO_NFE.AUTORIZADA)) {
				if(!keyxml.startsWith("NFe"))
					keyxml = new StringBuilder("NFe").append(keyxml).toString();
				EntidadeId eid = new EntidadeId(keyxml, tpAmb);
				// The stored note is keyed by the "NFe"-prefixed key plus the environment.
				EstadoNFe xmlinfo = daoxml.buscarPorIdObject(eid);
				xmlinfo.setEstado(ESTADO_NFE.CANCELADA);
				xmlinfo.setProtocoloCancelamentoXML(resultxml);
				xmlinfo.setDataActualizada(Calendar.getInstance().getTime());
				
				xmlinfo.setEstadoNFe(101L);
				// On success processResult replaced dhEvento with "nProt|dhRegEvento", so this
				// field ends up holding that pair.
				xmlinfo.setMotivoErro(info.getEvent().getInfEvento().getDhEvento());
				daoxml.unir(xmlinfo);
				daoxml.flush();
				NFeLogger.log(xmlinfo.getId(), xmlinfo.getAmbiente(), xmlinfo.getModoOperacao() , ESTADO_NFE.CANCELADA, null, idUsuario);
				try {
					GerenciadorProxy.gerenciador.atualizarNota(xmlinfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					GerenciadorProxy.gerenciador.notificarNotaConector(xmlinfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The protocol folder is resolved for the current date, while the PDF folder below
				// uses the note's generation date.
				String pathcancel = PathFileFinder.getINSTANCE().findXMLCancelPath(keyxml, tpAmb, Calendar.getInstance().getTime());
				String cancelfile = new StringBuilder(String.valueOf(pathcancel)).append("/").append(keyxml).append("_canc_prot.xml").toString();
				EventXMLCreator xmlc = new EventXMLCreator(info);
				// EventXMLCreator builds the protocol XML from the event; the same text is written
				// to disk and later sent to the recipient.
				String protcancel = xmlc.extractXML();
				try{
					FileWriter fw = new FileWriter(cancelfile);
					fw.write(protcancel);
					fw.close();
				}catch (Exception e) {e.printStackTrace();
				}
//---------- Atualizar PDF -----------	
				String pdfpath = PathFileFinder.getINSTANCE().findPDFPath(keyxml, tpAmb, xmlinfo.getDataGerada());
				String pdffile = new StringBuilder(String.valueOf(pdfpath)).append("/").append(keyxml).append(".pdf").toString();
				File file = new File(pdffile);
				file.lastModified();
				// reimprimir a nota
				print.imprimirNota(keyxml, tpAmb, "PDF", false, null, idUsuario);
				// Wait DANFE generation before send to buyer
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
//---------- Fim Atualizar PDF --------
				// Enviar cancelamento ao destinatário
				try {
					// The recipient CNPJ is trimmed first; any exception from this send is only
					// printed.
					SenderCancel.getInstace().sendCancel(xmlinfo.getId(), tpAmb, xmlinfo.getCnpjDestino().trim(), protcancel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Fim envio ao destinatário
			}
			else {
				if(!keyxml.startsWith("NFe"))
					keyxml = new StringBuilder("NFe").append(keyxml).toString();
				EntidadeId eid = new EntidadeId(keyxml, tpAmb);
				EstadoNFe xmlinfo = daoxml.buscarPorIdObject(eid);
				// Rejected, error and unparsed replies all land here. The message and numeric
				// cStat come from processResult; a missing or non-numeric cStat skips
				// setEstadoNFe.
				xmlinfo.setEstado(ESTADO_NFE.ERRO_CANCELAMENTO);
				xmlinfo.setMotivoErro(info.getMensagem());
				try {
					xmlinfo.setEstadoNFe(Long.parseLong(info.getCstat()));
				} catch (Exception e) {
					// ignore 
				}

				try {
					GerenciadorProxy.gerenciador.notificarNotaConector(xmlinfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					GerenciadorProxy.gerenciador.atualizarNota(xmlinfo);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			return rets;
		} else {
			throw new RemoteException("Evento sem retorno da sefaz");
		}
	}
	
	/**
	 * Wraps the single event in a batch whose id comes from IDSetManager; returns null when
	 * marshalling fails.
	 */
	private String toXMLString(EventoInfo info) {
		TEnvEvento envevento = new TEnvEvento();
		envevento.setIdLote(IDSetManager.getNexIdSet().toString());
		envevento.getEvento().add(info.getEvent());
		envevento.setVersao("1.00");
		try {
			String xml = gen.toXMLString(envevento);
			return xml;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns "cStat:xMotivo", or null if the reply cannot be parsed. Individual results are read
	 * only when the batch status is "128"; any other batch status sets ERRO.
	 */
	public String processResult(EventoInfo event, String xml) {
		String endtag = "</retEnvEvento>";
		int pos1 = xml.indexOf("<retEnvEvento");
		int pos2 = xml.indexOf(endtag);
		if(pos1!=-1 && pos2!=-1)
			xml = xml.substring(pos1, pos2+endtag.length());
		
		try {
			JAXBElement<TRetEnvEvento> ret = (JAXBElement<TRetEnvEvento>) genret.toObject(xml);
			String cstat =  ret.getValue().getCStat();
			System.out.println(cstat);
			// Records each received code with its message in CodigoNFeManager; a non-numeric cStat
			// throws here and the method returns null.
			CodigoNFeManager.insereCodigo(Integer.valueOf(cstat), ret.getValue().getXMotivo());
			if (cstat.equals("128")) {
				List<TretEvento> results = ret.getValue().getRetEvento();
			
				// The loop returns during its first pass, so only the first retEvento sets the
				// state; an empty list falls through to the batch-level return.
				for (TretEvento rett : results) {
					// 135, 136 e 155: evento registrado
					if (rett.getInfEvento().getCStat().equals("135") || rett.getInfEvento().getCStat().equals("136") || rett.getInfEvento().getCStat().equals("155"))
						{event.setEstado(ESTADO_NFE.AUTORIZADA);
						event.setDataAutorizada(Calendar.getInstance().getTime());
						event.setDataAtualizada(Calendar.getInstance().getTime());
						event.setCstat(rett.getInfEvento().getCStat());
						event.setMensagem(rett.getInfEvento().getXMotivo());
						// Overwrites dhEvento with the protocol number and registration time
						// joined by "|".
						event.getEvent().getInfEvento().setDhEvento(rett.getInfEvento().getNProt()+"|"+rett.getInfEvento().getDhRegEvento());
						}
					else{
						event.setEstado(ESTADO_NFE.REJEITADA);
						event.setMensagem(rett.getInfEvento().getXMotivo());
						event.setDataAtualizada(Calendar.getInstance().getTime());
						event.setCstat(rett.getInfEvento().getCStat());
						}
					System.out.println(event.getEstado().toString());
					return rett.getInfEvento().getCStat()+":"+rett.getInfEvento().getXMotivo();
					
				}
			} else {
				event.setEstado(ESTADO_NFE.ERRO);
				event.setMensagem(ret.getValue().getXMotivo());
				event.setDataAtualizada(Calendar.getInstance().getTime());
			}
			return ret.getValue().getCStat()+":"+ ret.getValue().getXMotivo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	
		
	/**
	 * Strips the XML declaration, makes the NF-e namespace the default on envEvento and drops
	 * "ns2:" prefixes. It then signs the infEvento element through the proxy and puts the
	 * namespace back on a bare envEvento root. If signing throws, the unsigned rewritten XML is
	 * returned.
	 */
	private String repareXML(String cnpj, String xml) {
		try {
			FileWriter fw = new FileWriter("C:\\preassinado.xml");
			fw.write(xml);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}				
		xml = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", "");
		xml = xml.replace("<envEvento versao=\"1.00\" xmlns=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns2=\"http://www.portalfiscal.inf.br/nfe\">", "<envEvento versao=\"1.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
		xml = xml.replace("ns2:", "");
		try {
			xml = GerenciadorProxy.gerenciador.assinar(cnpj,xml, "infEvento");
			xml = xml.replace("<envEvento versao=\"1.00\">", "<envEvento versao=\"1.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
			FileWriter fw = new FileWriter("C:\\postpreassinado.xml");
			fw.write(xml);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}				
		
		return xml;
	}

	
	
	
}
