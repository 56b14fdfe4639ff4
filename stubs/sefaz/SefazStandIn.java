/*
 * Stand-in for the tax authority's (SEFAZ) NF-e web services, for this machine only: a small SOAP
 * server on 127.0.0.1 that answers reception (enviNFe, sync and async), receipt query
 * (consReciNFe), status query (consSitNFe), voiding (inutNFe), events (envEvento: 110111
 * cancellation, 110110 correction letter, 110140 EPEC), service status (consStatServ) and DPEC
 * (envDPEC). Every answer is worked out from the request: the XML signature and the access key
 * are checked, receipt and protocol numbers are given in sequence, and each key's state is kept
 * in memory. CNPJs listed in the system property sefaz.irregulares get "uso denegado".
 *
 * java -cp target/classes sefaz.SefazStandIn [port] [-https <port>]     (default port 8090)
 * -https also gives the same answers over HTTPS, with a self-signed certificate (CN and SAN
 * 127.0.0.1/localhost) that keytool makes at start.
 */
package sefaz;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * handle answers GET with fixed text and sends each POST body to processarSoap; any exception
 * becomes HTTP 500 carrying the exception text. processarSoap is synchronized, so requests from
 * the HTTP and HTTPS servers, which share this instance, reach the maps and the counter one at a
 * time. It finds the request under nfeDadosMsg or directly in Body, re-parses it alone, dispatches
 * on its local name in processar and wraps the result in an envelope of the request's SOAP
 * namespace. Authorized and denied notes stored in notas are what status queries, events and usado
 * later see, and recibos keeps each batch result for consReciNFe.
 */
public class SefazStandIn {

    static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

    /** What the authority knows of one access key. */
    static class Nota {
        String cStat;       // 100 autorizada, 101 cancelada, 110/301/302 denegada
        String protNFe;     // protNFe element as sent
        final List<String> eventos = new ArrayList<>();
        final Map<String, Integer> seqPorTipo = new HashMap<>();
    }

    private final Map<String, Nota> notas = new HashMap<>();
    private final Map<String, String> recibos = new HashMap<>();     // nRec -> retConsReciNFe body
    private final Set<String> inutilizados = new HashSet<>();       // cnpj|mod|serie|numero
    private final Set<String> irregulares = new HashSet<>();
    // starts from the clock, so a restarted stand-in does not give again numbers a manager has kept
    private final AtomicLong sequencia = new AtomicLong(System.currentTimeMillis() % 10_000_000_000L);
    private HttpServer server;
    private HttpsServer httpsServer;

    public SefazStandIn() {
        String irr = System.getProperty("sefaz.irregulares", "");
        for (String c : irr.split(",")) {
            if (!c.trim().isEmpty()) {
                irregulares.add(c.trim());
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int https = Arrays.asList(args).indexOf("-https");
        int port = args.length > 0 && https != 0 ? Integer.parseInt(args[0]) : 8090;
        SefazStandIn standIn = new SefazStandIn();
        standIn.start(port);
        System.out.println("SEFAZ stand-in on http://127.0.0.1:" + port + "/");
        if (https >= 0) {
            int hp = Integer.parseInt(args[https + 1]);
            standIn.startHttps(hp);
            System.out.println("SEFAZ stand-in on https://127.0.0.1:" + hp + "/");
        }
    }

    /** The same answers over HTTPS, with a self-signed certificate made by the JDK's keytool. */
    public void startHttps(int port) throws Exception {
        File ks = File.createTempFile("sefaz", ".p12");
        ks.delete();
        ks.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "standin",
                "-alias", "sefaz", "-keyalg", "RSA", "-validity", "365", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        httpsServer.createContext("/", this::handle);
        httpsServer.start();
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (httpsServer != null) {
            httpsServer.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] resposta;
        int status = 200;
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = ex.getRequestBody()) {
            if ("GET".equals(ex.getRequestMethod())) {
                resposta = "SEFAZ stand-in".getBytes(StandardCharsets.UTF_8);
            } else {
                resposta = processarSoap(in.readAllBytes()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            resposta = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", ctype != null ? ctype : "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(status, resposta.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resposta);
        }
    }

    /** Unwraps the request document from the SOAP body and wraps the answer in the same envelope. */
    synchronized String processarSoap(byte[] soap) throws Exception {
        Document doc = parse(soap);
        Element env = doc.getDocumentElement();
        Element dados = first(doc, "nfeDadosMsg");
        Element pedido;
        String wsdlNs;
        if (dados != null) {
            pedido = firstChildElement(dados);
            wsdlNs = dados.getNamespaceURI();
        } else {
            Element body = firstChildElement(first(doc, "Body"));
            pedido = NFE.equals(body.getNamespaceURI()) ? body : firstChildElement(body);
            wsdlNs = body.getNamespaceURI();
        }
        // the request document is checked as the service receives it, apart from the envelope
        String retorno = processar(parse(xml(pedido).getBytes(StandardCharsets.UTF_8)).getDocumentElement());
        String ns = env.getNamespaceURI();
        // the DPEC service (SCE) names its result element after its operation
        String resultado = pedido.getLocalName().equals("envDPEC") ? "sceRecepcaoDPECResult" : "nfeResultMsg";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ns + "\"><soap:Body>"
                + "<" + resultado + " xmlns=\"" + wsdlNs + "\">" + retorno + "</" + resultado + "></soap:Body></soap:Envelope>";
    }

    String processar(Element pedido) throws Exception {
        switch (pedido.getLocalName()) {
            case "enviNFe":
                return enviNFe(pedido);
            case "consReciNFe":
                return consReciNFe(pedido);
            case "consSitNFe":
                return consSitNFe(pedido);
            case "inutNFe":
                return inutNFe(pedido);
            case "envEvento":
                return envEvento(pedido);
            case "consStatServ":
                return ret("retConsStatServ", pedido, "107", "Servico em Operacao",
                        tag("cUF", text(pedido, "cUF")) + tag("dhRecbto", agora()));
            case "envDPEC":
                return envDPEC(pedido);
            default:
                return ret("ret" + pedido.getLocalName(), pedido, "999", "Rejeicao: Erro nao catalogado", "");
        }
    }

    private String enviNFe(Element pedido) throws Exception {
        List<Element> nfes = children(pedido, "NFe");
        if (nfes.isEmpty() || nfes.size() > 50) {
            return ret("retEnviNFe", pedido, "225", "Rejeicao: Falha no Schema XML do lote de NFe", "");
        }
        StringBuilder prots = new StringBuilder();
        for (Element nfe : nfes) {
            prots.append(protocolar(nfe));
        }
        boolean sinc = "1".equals(text(pedido, "indSinc"));
        String cUF = text(nfes.get(0), "cUF");
        if (sinc && nfes.size() == 1) {
            return ret("retEnviNFe", pedido, "104", "Lote processado",
                    tag("cUF", cUF) + tag("dhRecbto", agora()) + prots);
        }
        String nRec = numero(cUF, "1");
        recibos.put(nRec, tag("cUF", cUF) + tag("nRec", nRec) + tag("dhRecbto", agora()) + prots);
        return ret("retEnviNFe", pedido, "103", "Lote recebido com sucesso",
                tag("cUF", cUF) + tag("dhRecbto", agora()) + "<infRec>" + tag("nRec", nRec) + tag("tMed", "1") + "</infRec>");
    }

    /** Checks one note and returns its protNFe. */
    private String protocolar(Element nfe) throws Exception {
        Element inf = first(nfe, "infNFe");
        String chave = inf.getAttribute("Id").replace("NFe", "");
        String cStat;
        String motivo;
        String cnpjEmit = text(first(inf, "emit"), "CNPJ");
        Element dest = first(inf, "dest");
        String cnpjDest = dest == null ? null : text(dest, "CNPJ");
        Nota existente = notas.get(chave);
        // Only the signature, the key's check digit, the key's cUF, CNPJ and model fields,
        // duplicates and the sefaz.irregulares list are checked. The real authority also validates
        // the schema and many business rules, so a note it would reject can be authorized here.
        if (!assinaturaValida(nfe, inf)) {
            cStat = "297";
            motivo = "Rejeicao: Assinatura difere do calculado";
        } else if (!chaveValida(chave)) {
            cStat = "236";
            motivo = "Rejeicao: Chave de Acesso com digito verificador invalido";
        } else if (!chave.substring(6, 20).equals(cnpjEmit) || !chave.substring(20, 22).equals(text(inf, "mod"))
                || !chave.substring(0, 2).equals(text(inf, "cUF"))) {
            cStat = "502";
            motivo = "Rejeicao: Erro na Chave de Acesso - Campo Id nao corresponde a concatenacao dos campos correspondentes";
        } else if (existente != null) {
            cStat = "204";
            motivo = "Rejeicao: Duplicidade de NF-e";
        } else if (irregulares.contains(cnpjEmit)) {
            cStat = "301";
            motivo = "Uso Denegado: Irregularidade fiscal do emitente";
        } else if (cnpjDest != null && irregulares.contains(cnpjDest)) {
            cStat = "302";
            motivo = "Uso Denegado: Irregularidade fiscal do destinatario";
        } else {
            cStat = "100";
            motivo = "Autorizado o uso da NF-e";
        }
        boolean registra = cStat.equals("100") || cStat.startsWith("30");
        String nProt = registra ? numero(chave.substring(0, 2), "1") : null;
        String digVal = text(nfe, "DigestValue");
        String prot = "<protNFe versao=\"" + inf.getAttribute("versao") + "\"><infProt"
                + (nProt != null ? " Id=\"ID" + nProt + "\"" : "") + ">"
                + tag("tpAmb", text(inf, "tpAmb")) + tag("verAplic", "STANDIN") + tag("chNFe", chave)
                + tag("dhRecbto", agora()) + (nProt != null ? tag("nProt", nProt) : "")
                + (digVal != null ? tag("digVal", digVal) : "") + tag("cStat", cStat) + tag("xMotivo", motivo)
                + "</infProt></protNFe>";
        if (registra) {
            Nota n = new Nota();
            n.cStat = cStat;
            n.protNFe = prot;
            notas.put(chave, n);
        }
        return prot;
    }

    private String consReciNFe(Element pedido) {
        String nRec = text(pedido, "nRec");
        String lote = recibos.get(nRec);
        if (lote == null) {
            return ret("retConsReciNFe", pedido, "106", "Rejeicao: Lote nao localizado", tag("nRec", nRec));
        }
        return ret("retConsReciNFe", pedido, "104", "Lote processado", lote);
    }

    private String consSitNFe(Element pedido) {
        String chave = text(pedido, "chNFe");
        Nota n = notas.get(chave);
        if (n == null) {
            return ret("retConsSitNFe", pedido, "217", "Rejeicao: NF-e nao consta na base de dados da SEFAZ", tag("chNFe", chave));
        }
        String motivo = n.cStat.equals("101") ? "Cancelamento de NF-e homologado"
                : n.cStat.equals("100") ? "Autorizado o uso da NF-e" : "Uso Denegado";
        StringBuilder eventos = new StringBuilder();
        for (String e : n.eventos) {
            eventos.append(e);
        }
        return ret("retConsSitNFe", pedido, n.cStat, motivo, tag("cUF", chave.substring(0, 2))
                + tag("chNFe", chave) + n.protNFe + eventos);
    }

    private String inutNFe(Element pedido) throws Exception {
        Element inf = first(pedido, "infInut");
        String cnpj = text(inf, "CNPJ");
        String mod = text(inf, "mod");
        int serie = Integer.parseInt(text(inf, "serie"));
        int ini = Integer.parseInt(text(inf, "nNFIni"));
        int fim = Integer.parseInt(text(inf, "nNFFin"));
        String cStat = "102";
        String motivo = "Inutilizacao de numero homologado";
        if (!assinaturaValida(pedido, inf)) {
            cStat = "297";
            motivo = "Rejeicao: Assinatura difere do calculado";
        } else if (text(inf, "xJust") == null || text(inf, "xJust").trim().length() < 15) {
            cStat = "225";
            motivo = "Rejeicao: Falha no Schema XML";
        } else if (fim < ini) {
            cStat = "453";
            motivo = "Rejeicao: Numero inicial maior que numero final";
        } else {
            for (int i = ini; i <= fim; i++) {
                if (inutilizados.contains(cnpj + "|" + mod + "|" + serie + "|" + i)) {
                    cStat = "256";
                    motivo = "Rejeicao: Uma NF-e da faixa ja esta inutilizada na Base de dados da SEFAZ";
                    break;
                }
                if (usado(cnpj, mod, serie, i)) {
                    cStat = "241";
                    motivo = "Rejeicao: Um numero da faixa ja foi utilizado";
                    break;
                }
            }
        }
        String nProt = null;
        if (cStat.equals("102")) {
            for (int i = ini; i <= fim; i++) {
                inutilizados.add(cnpj + "|" + mod + "|" + serie + "|" + i);
            }
            nProt = numero(text(inf, "cUF"), "1");
        }
        String corpo = "<infInut" + (nProt != null ? " Id=\"ID" + nProt + "\"" : "") + ">" + tag("tpAmb", text(inf, "tpAmb"))
                + tag("verAplic", "STANDIN") + tag("cStat", cStat) + tag("xMotivo", motivo) + tag("cUF", text(inf, "cUF"))
                + tag("ano", text(inf, "ano")) + tag("CNPJ", cnpj) + tag("mod", mod) + tag("serie", text(inf, "serie"))
                + tag("nNFIni", text(inf, "nNFIni")) + tag("nNFFin", text(inf, "nNFFin")) + tag("dhRecbto", agora())
                + (nProt != null ? tag("nProt", nProt) : "") + "</infInut>";
        return "<retInutNFe xmlns=\"" + NFE + "\" versao=\"" + pedido.getAttribute("versao") + "\">" + corpo + "</retInutNFe>";
    }

    private boolean usado(String cnpj, String mod, int serie, int numero) {
        for (String chave : notas.keySet()) {
            if (chave.substring(6, 20).equals(cnpj) && chave.substring(20, 22).equals(mod)
                    && Integer.parseInt(chave.substring(22, 25)) == serie && Integer.parseInt(chave.substring(25, 34)) == numero) {
                return true;
            }
        }
        return false;
    }

    private String envEvento(Element pedido) throws Exception {
        StringBuilder rets = new StringBuilder();
        for (Element evento : children(pedido, "evento")) {
            rets.append(evento(evento));
        }
        return ret("retEnvEvento", pedido, "128", "Lote de Evento Processado",
                tag("idLote", text(pedido, "idLote")) + tag("cOrgao", "91") + rets);
    }

    private String evento(Element evento) throws Exception {
        Element inf = first(evento, "infEvento");
        String chave = text(inf, "chNFe");
        String tpEvento = text(inf, "tpEvento");
        int seq = Integer.parseInt(text(inf, "nSeqEvento"));
        Nota n = notas.get(chave);
        String cStat;
        String motivo;
        String xJust = text(inf, "xJust");
        String xCorrecao = text(inf, "xCorrecao");
        if (!assinaturaValida(evento, inf)) {
            cStat = "297";
            motivo = "Rejeicao: Assinatura difere do calculado";
        } else if (!chaveValida(chave)) {
            cStat = "236";
            motivo = "Rejeicao: Chave de Acesso com digito verificador invalido";
        } else if (tpEvento.equals("110140")) {
            if (n != null) {
                cStat = "573";
                motivo = "Rejeicao: Duplicidade de Evento";
            } else {
                cStat = "136";
                motivo = "Evento registrado, mas nao vinculado a NF-e";
            }
        } else if (n == null) {
            cStat = "494";
            motivo = "Rejeicao: Chave de Acesso inexistente";
        } else if (n.cStat.equals("101")) {
            cStat = "573";
            motivo = "Rejeicao: Duplicidade de Evento";
        } else if (!n.cStat.equals("100")) {
            cStat = "650";
            motivo = "Rejeicao: Evento de Cancelamento para NF-e Denegada";
        } else if (tpEvento.equals("110111") && (xJust == null || xJust.trim().length() < 15)) {
            cStat = "225";
            motivo = "Rejeicao: Falha no Schema XML";
        } else if (tpEvento.equals("110110") && (xCorrecao == null || xCorrecao.trim().length() < 15)) {
            cStat = "225";
            motivo = "Rejeicao: Falha no Schema XML";
        } else if (n.seqPorTipo.getOrDefault(tpEvento, 0) >= seq) {
            cStat = "573";
            motivo = "Rejeicao: Duplicidade de Evento";
        } else if (!tpEvento.equals("110111") && !tpEvento.equals("110110")) {
            cStat = "491";
            motivo = "Rejeicao: O tpEvento informado invalido";
        } else {
            cStat = "135";
            motivo = "Evento registrado e vinculado a NF-e";
        }
        boolean registrado = cStat.equals("135") || cStat.equals("136");
        String nProt = registrado ? numero(chave.substring(0, 2), "1") : null;
        String ret = "<retEvento versao=\"" + evento.getAttribute("versao") + "\"><infEvento"
                + (nProt != null ? " Id=\"ID" + nProt + "\"" : "") + ">" + tag("tpAmb", text(inf, "tpAmb"))
                + tag("verAplic", "STANDIN") + tag("cOrgao", text(inf, "cOrgao")) + tag("cStat", cStat)
                + tag("xMotivo", motivo) + tag("chNFe", chave) + tag("tpEvento", tpEvento)
                + tag("nSeqEvento", text(inf, "nSeqEvento")) + tag("dhRegEvento", agora())
                + (nProt != null ? tag("nProt", nProt) : "") + "</infEvento></retEvento>";
        if (registrado && n != null) {
            n.seqPorTipo.put(tpEvento, seq);
            n.eventos.add("<procEventoNFe versao=\"" + evento.getAttribute("versao") + "\">" + xml(evento) + ret + "</procEventoNFe>");
            if (tpEvento.equals("110111")) {
                n.cStat = "101";
            }
        }
        return ret;
    }

    private String envDPEC(Element pedido) throws Exception {
        Element inf = first(pedido, "infDPEC");
        String cStat = "124";
        String motivo = "DPEC recebido pelo Sistema de Contingencia Eletronica";
        if (!assinaturaValida(pedido, inf)) {
            cStat = "297";
            motivo = "Rejeicao: Assinatura difere do calculado";
        } else {
            for (Element res : children(inf, "resNFe")) {
                if (!chaveValida(text(res, "chNFe"))) {
                    cStat = "236";
                    motivo = "Rejeicao: Chave de Acesso com digito verificador invalido";
                }
            }
        }
        String reg = cStat.equals("124") ? numero(text(first(inf, "ideDec"), "cUF"), "9") : null;
        return "<retDPEC xmlns=\"" + NFE + "\" versao=\"" + pedido.getAttribute("versao") + "\"><infDPECReg>"
                + tag("tpAmb", text(inf, "tpAmb")) + tag("verAplic", "STANDIN") + tag("cStat", cStat) + tag("xMotivo", motivo)
                + tag("dhRegDPEC", agora()) + (reg != null ? tag("nRegDPEC", reg) : "") + "</infDPECReg></retDPEC>";
    }

    /** Access key: 44 digits whose last one is the modulo-11 check digit of the other 43. */
    static boolean chaveValida(String chave) {
        if (chave == null || !chave.matches("\\d{44}")) {
            return false;
        }
        int soma = 0;
        int peso = 2;
        for (int i = 42; i >= 0; i--) {
            soma += (chave.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int dv = 11 - soma % 11;
        return (dv >= 10 ? 0 : dv) == chave.charAt(43) - '0';
    }

    /** The enveloped signature next to the signed element must validate with its own certificate. */
    private boolean assinaturaValida(Element pai, Element assinado) {
        try {
            Element sig = null;
            for (Node c = pai.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element && "Signature".equals(c.getLocalName()) && DSIG.equals(c.getNamespaceURI())) {
                    sig = (Element) c;
                }
            }
            if (sig == null || !assinado.hasAttribute("Id")) {
                return false;
            }
            assinado.setIdAttribute("Id", true);
            DOMValidateContext ctx = new DOMValidateContext(new CertificadoDaAssinatura(), sig);
            // NF-e signs with RSA-SHA1, which the JDK's secure validation refuses
            ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
            XMLSignature s = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
            return s.getSignedInfo().getReferences().get(0).getURI().equals("#" + assinado.getAttribute("Id")) && s.validate(ctx);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The verifying key is the public key of the first X509Certificate found in KeyInfo. Nothing
     * checks its chain, its validity dates or whether it belongs to the emitter's CNPJ, which the
     * real authority requires of an ICP-Brasil certificate.
     */
    static class CertificadoDaAssinatura extends KeySelector {
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                throws KeySelectorException {
            for (Object o : keyInfo.getContent()) {
                if (o instanceof X509Data) {
                    for (Object c : ((X509Data) o).getContent()) {
                        if (c instanceof X509Certificate) {
                            final Key k = ((X509Certificate) c).getPublicKey();
                            return () -> k;
                        }
                    }
                }
            }
            throw new KeySelectorException("sem certificado");
        }
    }

    /** 15-digit receipt or protocol number: kind, UF, year and a sequence. */
    private String numero(String cUF, String tipo) {
        String ano = new SimpleDateFormat("yy").format(new Date());
        return tipo + (cUF == null ? "00" : cUF) + ano + String.format("%010d", sequencia.getAndIncrement());
    }

    private static String ret(String raiz, Element pedido, String cStat, String motivo, String resto) {
        return "<" + raiz + " xmlns=\"" + NFE + "\" versao=\"" + pedido.getAttribute("versao") + "\">"
                + tag("tpAmb", text(pedido, "tpAmb") != null ? text(pedido, "tpAmb") : "2") + tag("verAplic", "STANDIN")
                + tag("cStat", cStat) + tag("xMotivo", motivo) + resto + "</" + raiz + ">";
    }

    private static String tag(String nome, String valor) {
        return valor == null ? "" : "<" + nome + ">" + valor + "</" + nome + ">";
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static String xml(Element e) throws Exception {
        StringWriter w = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(e), new StreamResult(w));
        return w.toString();
    }

    private static Element first(Node n, String local) {
        NodeList l = n instanceof Document ? ((Document) n).getElementsByTagNameNS("*", local)
                : ((Element) n).getElementsByTagNameNS("*", local);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    private static String text(Node n, String local) {
        Element e = first(n, local);
        return e == null ? null : e.getTextContent();
    }

    private static Element firstChildElement(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return (Element) c;
            }
        }
        return null;
    }

    private static List<Element> children(Element e, String local) {
        List<Element> l = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && local.equals(c.getLocalName())) {
                l.add((Element) c);
            }
        }
        return l;
    }
}
