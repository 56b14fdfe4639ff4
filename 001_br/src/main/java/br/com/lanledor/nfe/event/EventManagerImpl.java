/*
 * Creates, stores, signs and submits fiscal events for an invoice access key, and records the
 * outcome on the EventoInfo entity. adicionarEvento looks up earlier events through obterEventos
 * to pick the next sequence number, then fills the event fields and saves it. It then marshals and
 * signs the event through toXMLString and repareXML, sends it via GerenciadorProxy and hands the
 * reply to processResult, which sets the final state. enviarEvento resends an already stored event
 * by id and returns the raw reply. The date format is a static field shared by all instances and
 * is replaced by every constructor call.
 */
package br.com.lanledor.nfe.event;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.event.xml.classes.ObjectFactory;
import br.com.lanledor.nfe.event.xml.classes.TEnvEvento;
import br.com.lanledor.nfe.event.xml.classes.ret.TRetEnvEvento;
import br.com.lanledor.nfe.event.xml.classes.ret.TretEvento;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.IDSetManager;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import javax.persistence.Query;
import javax.xml.bind.JAXBElement;

public class EventManagerImpl implements EventManagerInterface {
	private DAOGenerico<EventoInfo> daoEvent = new DAOGenerico<EventoInfo>(
			EventoInfo.class);
	/**
	 * gen marshals the outgoing TEnvEvento batch, and genret, which is bound to the ret package,
	 * unmarshals the service's retEnvEvento reply.
	 */
	private XMLGenerator gen = new XMLGenerator(
			"br.com.lanledor.nfe.event.xml.classes");
	private XMLGenerator genret = new XMLGenerator(
			"br.com.lanledor.nfe.event.xml.classes.ret");
	private ObjectFactory factory = new ObjectFactory();
	private String cnpj;
	private String UF;
	private static SimpleDateFormat sdf;

	
	public EventManagerImpl() {
		// The "-03:00" offset is a quoted literal, so every timestamp carries that suffix whatever
		// the JVM time zone is.
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'-03:00'");
	}

	/**
	 * A leading "NFe" prefix is removed so the value matches the stored chNFe. Results are sorted
	 * by nSeqEvento in descending order so that adicionarEvento can read the latest event at index
	 * 0. props is not read.
	 */
	public List<EventoInfo> obterEventos(String keyxml,
			Hashtable<String, String> props) {
		if (keyxml.startsWith("NFe")) {
			keyxml = keyxml.replace("NFe", "");
		}
		String sql = "SELECT o FROM EventoInfo as o where o.event.infEvento.chNFe = :chave"
				+ " order by o.event.infEvento.nSeqEvento desc";
		Query query = daoEvent.criarQuery(sql);
		query.setParameter("chave", keyxml);
		return query.getResultList();
	}

	public String adicionarEvento(String keyxml, EventoInfo info,
			Hashtable<String, String> props) {
		List<EventoInfo> oldevents = obterEventos(keyxml, null);
		String lastnumberb;
		EventoInfo lastevent;
		// The sequence starts at 1 for a key with no events. Otherwise it is the latest stored
		// number plus one: if the latest is "2", the new event gets "3".
		int nseqn = 1;
		if (oldevents != null && oldevents.size() >= 1) {
			lastevent = oldevents.get(0);
			lastnumberb = lastevent.getEvent().getInfEvento().getNSeqEvento();
			if (lastnumberb != null) {
				nseqn = Integer.parseInt(lastnumberb);
				nseqn++;
			}
		}
		info.setEstado(EstadoNFe.ESTADO_NFE.GERADA);
		info.setDataGerada(Calendar.getInstance().getTime());
		info.getEvent().getInfEvento().setNSeqEvento(nseqn + "");
		info.getEvent().setVersao("1.00");
		info.getEvent().getInfEvento().setDhEvento(sdf.format(Calendar.getInstance().getTime()));
		// The text is read from xCondUso.txt in the working directory. It is encoded with the
		// platform default charset and then decoded as UTF-8 before being set on detEvento.
		String xCondUso = ImprimirDANFEImpl.lerArquivo("xCondUso.txt");
		info.getEvent().getInfEvento().setTpAmb("2");
		try {
			info.getEvent().getInfEvento().getDetEvento().setXCondUso(new String(xCondUso.getBytes(),"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The event Id is "ID" followed by tpEvento, the access key, a literal "0" and the
		// sequence number. Sequence 3 therefore ends in "03", and sequence 10 ends in "010".
		String id = info.getEvent().getInfEvento().getTpEvento()
				+ info.getEvent().getInfEvento().getChNFe() + "0"
				+ info.getEvent().getInfEvento().getNSeqEvento();
		info.getEvent().setVersao("1.00");
		info.getEvent().getInfEvento().setId("ID" + id);
		String xml = null;
		try {
			// The event is saved in state GERADA before marshalling. The signed XML is also
			// written to evento.xml in the working directory.
			daoEvent.salvar(info);
			xml = toXMLString(info);
			xml = this.repareXML(xml);
			FileWriter fw = new FileWriter("evento.xml");
			fw.write(xml);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String resultxml;
		try {
			// Sent under the event's own CNPJ and cOrgao. A null reply returns null and leaves the
			// state at GERADA. If processResult returns null, reading cStat throws and the catch
			// block returns null.
			resultxml = GerenciadorProxy.enviarMensagemXML(
					PropriedadesSistema.ID_SERVICO_RECEPCAO_EVENTO, info
							.getEvent().getInfEvento().getCNPJ(), "", xml,
					info.getEvent().getInfEvento().getCOrgao());
			if (resultxml == null)
				return null;
			info.setEstado(EstadoNFe.ESTADO_NFE.ENVIADA);
			info.setDataEnviada(Calendar.getInstance().getTime());
			info.setDataAtualizada(Calendar.getInstance().getTime());
			TRetEnvEvento ret = processResult(info, resultxml);
			return ret.getCStat() + " - " + ret.getXMotivo();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public TRetEnvEvento processResult(EventoInfo info, String xml) {
		// The reply is trimmed to the full retEnvEvento element, including its closing tag. If
		// either tag is missing, the whole text is passed to the unmarshaller.
		String endtag = "</retEnvEvento>";
		int pos1 = xml.indexOf("<retEnvEvento");
		int pos2 = xml.indexOf(endtag);
		if (pos1 != -1 && pos2 != -1) {
			xml = xml.substring(pos1, pos2 + endtag.length());
		}
		JAXBElement<TRetEnvEvento> ret;
		try {
			ret = (JAXBElement<TRetEnvEvento>) genret.toObject(xml);
			String cstat = ret.getValue().getCStat();
			System.out.println(cstat);
			// When the batch status is "128", each retEvento is judged separately: "135" or "136"
			// marks the event AUTORIZADA, and any other code marks it REJEITADA with that event's
			// reason. With several entries, the last one decides the state. Any other batch status
			// sets ERRO with the batch reason.
			if (cstat.equals("128")) {
				List<TretEvento> results = ret.getValue().getRetEvento();
				for (TretEvento rett : results) {

					if (!rett.getInfEvento().getCStat().equals("135")
							&& !rett.getInfEvento().getCStat().equals("136")) {
						info.setEstado(EstadoNFe.ESTADO_NFE.REJEITADA);
						info.setMensagem(rett.getInfEvento().getXMotivo());
						info
								.setDataAtualizada(Calendar.getInstance()
										.getTime());
					} else {
						info.setEstado(EstadoNFe.ESTADO_NFE.AUTORIZADA);
						info.setDataAutorizada(Calendar.getInstance()
								.getTime());
						info
								.setDataAtualizada(Calendar.getInstance()
										.getTime());
						
					}
				}
			} else {
				info.setEstado(EstadoNFe.ESTADO_NFE.ERRO);
				info.setMensagem(ret.getValue().getXMotivo());
				info.setDataAtualizada(Calendar.getInstance().getTime());
			}
			
			return ret.getValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Removes the "ns2:" prefixes and turns the paired namespace declarations into a single
	 * default portal namespace. It also adds that namespace to the evento element. These rewrites
	 * come before signing, because any change to the text after signing would break the signature
	 * over infEvento. If signing fails, the unsigned XML is returned.
	 */
	private String repareXML(String xml) {
		xml = xml.replace("ns2:", "");
		
			
			xml = xml.replace("xmlns:ns2=\"http://www.portalfiscal.inf.br/nfe\" xmlns=\"http://www.w3.org/2000/09/xmldsig#\"", "xmlns=\"http://www.portalfiscal.inf.br/nfe\"");
		
			xml = xml.replace("<evento versao=\"1.00\">", "<evento versao=\"1.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
		try {
			xml = GerenciadorProxy.gerenciador.assinar("00000000000000",xml,"infEvento");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	private String toXMLString(EventoInfo info) {
		TEnvEvento envevento = new TEnvEvento();

		// Each batch gets the next id from IDSetManager as idLote and holds only this one event.
		envevento.setIdLote(IDSetManager.getNexIdSet() + "");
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
	 * Builds the same single-event batch as toXMLString, but without an idLote and without the
	 * rewrites or signature from repareXML.
	 */
	private String createXML(EventoInfo info) {

		TEnvEvento envevento = factory.createTEnvEvento();
		envevento.setVersao("1.00");
		envevento.getEvento().add(info.getEvent());
		String xmlevento = null;
		try {
			xmlevento = gen.toXMLString(envevento);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return xmlevento;
	}

	public String enviarEvento(String idevento, String keyxml,
			Hashtable<String, String> props) throws RemoteException {
		if (keyxml.startsWith("NFe")) {
			keyxml = keyxml.replace("NFe", "");
		}
		String sql = "SELECT o FROM EventoInfo as o where o.event.infEvento.chNFe = :chave"
				+ " and o.id = :idevento";
		Query query = daoEvent.criarQuery(sql);
		query.setParameter("chave", keyxml);
		query.setParameter("idevento", idevento);
		EventoInfo evento = null;
		List<EventoInfo> result = null;
		try {
			// getSingleResult throws when no row or more than one row matches the key and id. The
			// exception is only printed, and the method returns null.
			evento = (EventoInfo) query.getSingleResult();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (evento != null)
		{
			String xml = createXML(evento);
			try {
				// Returns the raw service reply without parsing it or changing the stored event's
				// state. The reply is sent under the instance's cnpj and UF fields.
				String resultxml = GerenciadorProxy.enviarMensagemXML(
						PropriedadesSistema.ID_SERVICO_RECEPCAO_EVENTO, cnpj,
						null, xml, UF);
				return resultxml;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	public static void main(String[] args) {
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'-03:00'");
		System.out.println(sdf.format(Calendar.getInstance().getTime()));
	}

}
