/*
 * Handles fiscal events of type 110110 for a note key. adicionarEvento is the main path. It takes
 * the next sequence number from the last authorized event, stamps the event time and Id, and
 * builds and signs the batch XML through toXMLString and repareXML. It then sends the XML through
 * GerenciadorProxy and lets processResult turn the answer into a state and a pipe-separated reply.
 * If the event is authorized, the note's EstadoNFe row is marked, the event XML and a fresh PDF
 * are written to disk, and a background thread mails both files. enviarEvento resends a stored
 * event through the same path, and xmlCCe returns the stored XML of an authorized event.
 */
package br.com.lanledor.nfe.event;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.event.xml.classes.ObjectFactory;
import br.com.lanledor.nfe.event.xml.classes.TEnvEvento;
import br.com.lanledor.nfe.event.xml.classes.ret.TRetEnvEvento;
import br.com.lanledor.nfe.event.xml.classes.ret.TretEvento;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.CodigoNFeManager;
import br.com.lanledor.nfe.util.DelayTable;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.IDSetManager;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.UFTable;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Query;
import javax.xml.bind.JAXBElement;

public class EventManagerImpl implements EventManagerInterface {

    /**
     * Event rows store the bare key, but EstadoNFe rows are looked up by EntidadeId built from the
     * "NFe"-prefixed key and tpAmb, so the key is re-prefixed before each daoxml lookup.
     */
    private DAOGenerico<EventoInfo> daoEvent = new DAOGenerico<EventoInfo>(EventoInfo.class);
    private DAOGenerico<EstadoNFe> daoxml = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
    /**
     * Two generators are needed because requests are marshalled from the classes package and
     * answers unmarshalled from the ret package.
     */
    private XMLGenerator gen = new XMLGenerator("br.com.lanledor.nfe.event.xml.classes");
    private XMLGenerator genret = new XMLGenerator("br.com.lanledor.nfe.event.xml.classes.ret");
    private ObjectFactory factory = new ObjectFactory();
    private String cnpj;
    private String UF;
    /**
     * Both are created in the constructor: sender is handed to each mailing thread, and print
     * regenerates the PDF after an authorization.
     */
    private MailSender sender;
    private ImprimirDANFEImpl print;

    /**
     * The offset and the seconds are literal text, so the clock time is not converted: 14:37:52
     * formats as "...T14:37:00-03:00" with sdfcentral. sdfsemfuso leaves the offset off so a
     * looked-up one can be appended.
     */
    private SimpleDateFormat sdfnordeste = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00'-04:00'");
    private SimpleDateFormat sdfcentral = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00'-03:00'");
    private SimpleDateFormat sdfsemfuso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00");

    public EventManagerImpl() {
        sender = new MailSender();
        print = new ImprimirDANFEImpl();

    }

    @Override
    public List<EventoInfo> obterEventos(String keyxml, String tpAmb, Hashtable<String, String> props) {
        System.out.println("Find events for:" + keyxml);
        // replace removes every "NFe" in the key, not only the prefix, and keys without the prefix
        // pass unchanged.
        if (keyxml.startsWith("NFe")) {
            keyxml = keyxml.replace("NFe", "");
        }
        // Returns events of any state, newest dataGerada first; enviarEvento takes index 0 as the
        // newest.
        String sql = "SELECT o FROM EventoInfo as o where o.event.infEvento.chNFe = :chave and o.event.infEvento.tpAmb = :tpAmb and o.event.infEvento.tpEvento = '110110' order by o.dataGerada desc ";
        Query query = daoEvent.criarQuery(sql);
        query.setParameter("chave", keyxml);
        query.setParameter("tpAmb", tpAmb);
        return query.getResultList();
    }

    /**
     * Only authorized events count, newest dataGerada first, so adicionarEvento reads the previous
     * sequence number from index 0.
     */
    public List<EventoInfo> obterEventosSequence(String keyxml, String tpAmb, Hashtable<String, String> props) {
        if (keyxml.startsWith("NFe")) {
            keyxml = keyxml.replace("NFe", "");
        }
        String sql = "SELECT o FROM EventoInfo as o where o.event.infEvento.chNFe = :chave and o.event.infEvento.tpAmb = :tpAmb and o.estado = :e and o.event.infEvento.tpEvento = '110110' order by o.dataGerada desc ";
        Query query = daoEvent.criarQuery(sql);
        query.setParameter("chave", keyxml);
        query.setParameter("tpAmb", tpAmb);
        query.setParameter("e", EstadoNFe.ESTADO_NFE.AUTORIZADA);
        return query.getResultList();
    }

    @Override
    public String adicionarEvento(String keyxml, String tpAmb, EventoInfo info, Hashtable<String, String> props, String idUsuario) throws RemoteException {
        // If the newest authorized event has nSeqEvento "2", nseqn becomes 3; with none, or a null
        // number, it stays 1. A non-numeric number throws NumberFormatException out of this
        // method.
        List<EventoInfo> oldevents = obterEventosSequence(keyxml, tpAmb, null);
        int nseqn = 1;
        if ((oldevents != null) && (oldevents.size() >= 1)) {
            EventoInfo lastevent = oldevents.get(0);
            String lastnumberb = lastevent.getEvent().getInfEvento().getNSeqEvento();
            if (lastnumberb != null) {
                nseqn = Integer.parseInt(lastnumberb);
                nseqn++;
            }
        }
        // The event is saved as GERADA before sending, so a row exists even when the send fails.
        info.setEstado(EstadoNFe.ESTADO_NFE.GERADA);
        info.setDataGerada(Calendar.getInstance().getTime());

        info.getEvent().getInfEvento().setNSeqEvento(String.valueOf(nseqn));
        info.getEvent().setVersao("1.00");

        long currentlonf = Calendar.getInstance().getTimeInMillis();
        Date currentdata = new Date(currentlonf);
        try {
            // The delay is a signed minute count per cOrgao: "+5" gives now + 300000 ms, while
            // "-10" or plain "10" gives now − 600000 ms. A missing entry or unparsable value
            // leaves the current time.
            String delay = DelayTable.delay.getString(info.getEvent().getInfEvento().getCOrgao());
            if (delay.contains("+")) {
                delay = delay.replace("+", "");
                currentdata = new Date(currentlonf + (Integer.parseInt(delay) * 60 * 1000L));
            } else {
                delay = delay.replace("-", "");
                currentdata = new Date(currentlonf - (Integer.parseInt(delay) * 60 * 1000L));
            }
        } catch (Exception e) {
        }

        String fusohorario = "-03:00";
        String dhevento = "";
        try {
            // On success the table's offset is appended, e.g. "...T14:37:00" + "-03:00". On any
            // failure, the listed cOrgao codes get the -03:00 formatter and all others -04:00.
            fusohorario = UFTable.fuso.getString(info.getEvent().getInfEvento().getCOrgao());
            dhevento = sdfsemfuso.format(currentdata) + fusohorario;
        } catch (Exception e) {
            System.out.println("nao foi possivel usar o arquivo fusohorario.properties");
            if (info.getEvent().getInfEvento().getCOrgao().equals("42")
                    || info.getEvent().getInfEvento().getCOrgao().equals("35")
                    || info.getEvent().getInfEvento().getCOrgao().equals("33")
                    || info.getEvent().getInfEvento().getCOrgao().equals("31")
                    || info.getEvent().getInfEvento().getCOrgao().equals("32")
                    || info.getEvent().getInfEvento().getCOrgao().equals("43")
                    || info.getEvent().getInfEvento().getCOrgao().equals("53")
                    || info.getEvent().getInfEvento().getCOrgao().equals("52")
                    || info.getEvent().getInfEvento().getCOrgao().equals("41")
                    || info.getEvent().getInfEvento().getCOrgao().equals("51")
                    || info.getEvent().getInfEvento().getCOrgao().equals("50")) {
                dhevento = sdfcentral.format(currentdata);
            } else {
                dhevento = sdfnordeste.format(currentdata);
            }
        }
        info.getEvent().getInfEvento().setDhEvento(dhevento);

        // The condition-of-use text comes from the file xCondUso.txt, read through
        // ImprimirDANFEImpl.lerArquivo.
        String xCondUso = ImprimirDANFEImpl.lerArquivo("xCondUso.txt");

        // The environment sent to the service comes from XMLFactory for this CNPJ and replaces the
        // caller's tpAmb in the event.
        String tipoamb = XMLFactory.obterTipoAmbiente(info.getEvent().getInfEvento().getCNPJ(), tpAmb);
        info.getEvent().getInfEvento().setTpAmb(tipoamb);
        try {
            // getBytes() uses the platform charset and the result is decoded as UTF-8, so the text
            // is unchanged only when the platform charset is UTF-8.
            info.getEvent().getInfEvento().getDetEvento().
                    setXCondUso(new String(xCondUso.getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The Id is tpEvento + key + the sequence padded to two digits: for tpEvento "110110" and
        // nseqn 3 it is "ID110110" + key + "03". A sequence of 100 or more gives three digits.
        String id = info.getEvent().getInfEvento().getTpEvento() + info.getEvent().getInfEvento().getChNFe() + String.format("%02d", nseqn);
        info.getEvent().setVersao("1.00");
        info.getEvent().getInfEvento().setId("ID" + id);

        String xml = null;
        //save into database
        try {
            // The save, marshalling, signing and the copy to ultimo_evento.xml in the working
            // directory share one try. A failure here is only printed, and the send below runs
            // with whatever xml holds.
            daoEvent.salvar(info);
            xml = toXMLString(info);

            xml = repareXML(info.getEvent().getInfEvento().getCNPJ(), xml);

            FileWriter fw = new FileWriter("ultimo_evento.xml");
            fw.write(xml);
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String resultxml = null;
        try {
            // Any send failure is rethrown as RemoteException, leaving the saved row in GERADA.
            resultxml = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RECEPCAO_EVENTO, info.getEvent().getInfEvento().getCNPJ(), "", xml, info.getEvent().getInfEvento().getCOrgao(), idUsuario);
        } catch (Exception e) {
            throw new RemoteException(e.getLocalizedMessage(), e.fillInStackTrace());
        }

        if (resultxml != null) {
            info.setEstado(EstadoNFe.ESTADO_NFE.ENVIADA);
            info.setDataEnviada(Calendar.getInstance().getTime());
            info.setDataAtualizada(Calendar.getInstance().getTime());
            // processResult sets the event state from the full answer. The stored protocol keeps
            // only the retEnvEvento element when both of its tags are found, otherwise the whole
            // answer.
            String rets = processResult(info, resultxml);
            final String endtag = "</retEnvEvento>";
            int pos1 = resultxml.indexOf("<retEnvEvento");
            int pos2 = resultxml.indexOf(endtag);
            if ((pos1 != -1) && (pos2 != -1)) {
                resultxml = resultxml.substring(pos1, pos2 + endtag.length());
            }
            info.setXmlString(xml);
            info.setProtocoloXML(resultxml);
            // The merge and flush write the event before the note row is changed.
            daoEvent.unir(info);
            daoEvent.flush();
            if (info.getEstado().equals(EstadoNFe.ESTADO_NFE.AUTORIZADA)) {
                //insert CCe(Carta de Correcao) into NFe
                if (!keyxml.startsWith("NFe")) {
                    keyxml = "NFe" + keyxml;
                }
                EntidadeId eid = new EntidadeId(keyxml, tpAmb);
                EstadoNFe xmlinfo = daoxml.buscarPorIdObject(eid);
                xmlinfo.setCartacorrecao(EstadoNFe.ESTADO_NFE.AUTORIZADA);
                daoxml.unir(xmlinfo);
                daoxml.flush();
                //now extract xml of CCe and save in disk
                String pathevento = PathFileFinder.getINSTANCE().findXMLEventoPath(keyxml, tpAmb, Calendar.getInstance().getTime());
                String ccenome = "CCe" + keyxml.replace("NFe", "") + ".xml";
                String ccefile = pathevento + "/" + ccenome;
                try {
                    // A name whose File.getName differs, for example one that carries a path
                    // separator, raises IOException. The XML is then not written, yet its path is
                    // still passed to the mailer below.
                    if (!new File(ccenome).getName().equals(ccenome)) {
                        throw new IOException("Nome de arquivo invalido: " + ccenome);
                    }
                    EventXMLCreator xmlc = new EventXMLCreator(info);
                    FileWriter fw = new FileWriter(ccefile);
                    fw.write(xmlc.extractXML());
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The PDF folder depends on the note's dataGerada. lastModified returns 0 when the
                // file does not exist yet.
                String pdfpath = PathFileFinder.getINSTANCE().findPDFPath(keyxml, tpAmb, xmlinfo.getDataGerada());
                String pdffile = pdfpath + "/" + keyxml + ".pdf";
                File file = new File(pdffile);
                long lasmodified = file.lastModified();
                print.imprimirNota(keyxml, tpAmb, "PDF", false, null, idUsuario);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The first check comes after one second, and the loop checks again after the
                // second and third seconds. On the fourth pass it breaks after sleeping without
                // checking, so mailing starts after at most about four seconds whether or not the
                // PDF changed.
                long newmodified = file.lastModified();
                int counter = 0;
                // wait up to a few seconds for the PDF to be regenerated
                while (lasmodified == newmodified) {
                    System.out.println("esperando criar PDF...");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    counter++;
                    if (counter >= 3) {
                        break;
                    }
                    newmodified = file.lastModified();
                }

                String[] filesnames = new String[]{ccefile, pdffile};
                String cnpjdest = xmlinfo.getCnpjDestino();
                String cnpjtransp = ImprimirDANFEImpl.obterCNPJTransp(xmlinfo.getXmlString());
                // Mail goes to the destination CNPJ and to the carrier CNPJ read from the note
                // XML. The thread runs detached, so this method returns without waiting for it.
                EventoSendThread envsend = new EventoSendThread(sender, filesnames, keyxml, tpAmb, cnpjdest, cnpjtransp);
                Thread t = new Thread(envsend);
                t.start();
            } else {
                // Every state other than AUTORIZADA lands here, including ERRO, and also an
                // unchanged state when the answer could not be parsed. The note is marked
                // REJEITADA and merged without a flush.
                if (!keyxml.startsWith("NFe")) {
                    keyxml = "NFe" + keyxml;
                }
                EntidadeId eid = new EntidadeId(keyxml, tpAmb);
                EstadoNFe xmlinfo = daoxml.buscarPorIdObject(eid);
                xmlinfo.setCartacorrecao(EstadoNFe.ESTADO_NFE.REJEITADA);
                daoxml.unir(xmlinfo);
            }
            GerenciadorProxy.notificarEventoCCe(keyxml, rets);
            // rets is null when processResult failed to parse the answer, and that null is also
            // what the notification receives.
            return rets;
        } else {
            throw new RemoteException("Evento sem retorno da sefaz");
        }
    }

    /**
     * Cuts the answer down to the retEnvEvento element, unmarshals it and records its cStat and
     * xMotivo in CodigoNFeManager. A batch cStat of "128" lets the first retEvento decide the
     * state. Any other batch cStat sets ERRO and returns "cStat|xMotivo||". Any exception,
     * including a null xml, returns null and leaves the state unchanged.
     */
    public String processResult(EventoInfo event, String xml) {
        final String endtag = "</retEnvEvento>";
        int pos1 = xml.indexOf("<retEnvEvento");
        int pos2 = xml.indexOf(endtag);
        if ((pos1 != -1) && (pos2 != -1)) {
            xml = xml.substring(pos1, pos2 + endtag.length());
        }
        try {

            JAXBElement<TRetEnvEvento> ret = (JAXBElement<TRetEnvEvento>) genret.toObject(xml);
            String cstat = ret.getValue().getCStat();
            System.out.println(cstat);

            CodigoNFeManager.insereCodigo(Integer.valueOf(cstat), ret.getValue().getXMotivo());

            String autorizada = "";
            // A "128" answer with an empty retEvento list leaves the state unchanged and falls
            // through to the "cStat|xMotivo||" reply.
            if (cstat.equals("128")) {
                List<TretEvento> results = ret.getValue().getRetEvento();
                // only the first event result is considered
                for (TretEvento rett : results) {
                    if (rett.getInfEvento().getCStat().equals("135") || rett.getInfEvento().getCStat().equals("136")) {
                        //event has been autorized
                        event.setEstado(EstadoNFe.ESTADO_NFE.AUTORIZADA);
                        event.setDataAutorizada(Calendar.getInstance().getTime());
                        event.setDataAtualizada(Calendar.getInstance().getTime());
                        // An authorized reply reads, e.g., "135|" + xMotivo + "|" + nProt + "|" +
                        // dhRegEvento. A rejected reply has only "cStat|xMotivo".
                        autorizada = "|" + rett.getInfEvento().getNProt() + "|" + rett.getInfEvento().getDhRegEvento();
                    } else {
                        event.setEstado(EstadoNFe.ESTADO_NFE.REJEITADA);
                        event.setMensagem(rett.getInfEvento().getXMotivo());
                        event.setDataAtualizada(Calendar.getInstance().getTime());
                    }
                    System.out.println(event.getEstado().toString());
                    return rett.getInfEvento().getCStat() + "|" + rett.getInfEvento().getXMotivo() + autorizada;
                }
            } else {
                event.setEstado(EstadoNFe.ESTADO_NFE.ERRO);
                event.setMensagem(ret.getValue().getXMotivo());
                event.setDataAtualizada(Calendar.getInstance().getTime());
            }

            return ret.getValue().getCStat() + "|" + ret.getValue().getXMotivo() + "||";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes copies of the XML before and after signing to fixed file paths, and a failed copy
     * does not stop the signing. The XML declaration is removed first so the signed text starts at
     * the root element.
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
        try {
            // Only the infEvento element is signed. The namespace is then added to the root by
            // exact text match, so a root written any other way keeps no namespace.
            xml = GerenciadorProxy.gerenciador.assinar(cnpj, xml, "infEvento");
            xml = xml.replace("<envEvento versao=\"1.00\">", "<envEvento versao=\"1.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
            FileWriter fw = new FileWriter("C:\\postpreassinado.xml");
            fw.write(xml);
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If signing fails, the text returned still has its declaration removed but is unsigned.
        return xml;
    }

    /**
     * Wraps the single event in a batch with idLote taken from IDSetManager. On a marshalling
     * error it returns null.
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
     * Builds the same batch as toXMLString through ObjectFactory, but leaves idLote unset.
     */
    private String createXML(EventoInfo info) {
        TEnvEvento envevento = factory.createTEnvEvento();
        envevento.setVersao("1.00");
        envevento.getEvento().add(info.getEvent());
        String xmlevento = null;
        try {
            xmlevento = gen.toXMLString(envevento);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlevento;
    }

    @Override
    public String enviarEvento(String idevento, String keyxml, String tpAmb, Hashtable<String, String> props, String idUsuario) throws RemoteException {
        // sends a stored event again (the cockpit's copy may carry no id: then the key's newest)
        EventoInfo info = null;
        try {
            // A null or non-numeric id, or a failed lookup, is swallowed and falls back to the
            // key's newest event.
            info = daoEvent.buscarPorIdLong(Long.valueOf(idevento));
        } catch (Exception e) {
        }
        if (info == null) {
            List<EventoInfo> eventos = obterEventos(keyxml, tpAmb, props);
            if (eventos.isEmpty()) {
                throw new RemoteException("Evento nao encontrado: " + idevento + " " + keyxml);
            }
            info = eventos.get(0);
        }
        // an authorized event is not sent twice: its stored answer is given back
        if (EstadoNFe.ESTADO_NFE.AUTORIZADA.equals(info.getEstado())) {
            // The stored protocol is replayed through processResult, which resets the state fields
            // in memory and records the code again, but nothing is saved here.
            return processResult(info, info.getProtocoloXML());
        }
        // The stored bare key is passed on. The event being resent is not authorized, so its
        // sequence number and Id are computed again from the last authorized event.
        return adicionarEvento(info.getEvent().getInfEvento().getChNFe(), tpAmb, info, props, idUsuario);
    }

    public static void main(String[] args) {
        System.out.println(String.format("%02d", "13"));
    }

    @Override
    public String xmlCCe(String keyxml, String tpAmb, int num) throws RemoteException {
        // Returns the stored signed request XML of the first authorized 110110 event, ordered by
        // nSeqEvento descending, or null if there is none. replace strips "NFe" anywhere in the
        // key.
        String sql = "SELECT o FROM EventoInfo as o where o.event.infEvento.chNFe = :chave and o.event.infEvento.tpAmb = :tpAmb and o.estado = :e and o.event.infEvento.tpEvento ='110110' order by o.event.infEvento.nSeqEvento desc ";
        System.out.println(sql);
        Query query = daoEvent.criarQuery(sql);
        query.setParameter("chave", keyxml.replace("NFe", ""));
        query.setParameter("tpAmb", tpAmb);
        query.setParameter("e", EstadoNFe.ESTADO_NFE.AUTORIZADA);
        List<EventoInfo> result = query.getResultList();
        if (result.size() > 0) {
            return result.get(0).getXmlString();
        } else {
            return null;
        }
    }

}
