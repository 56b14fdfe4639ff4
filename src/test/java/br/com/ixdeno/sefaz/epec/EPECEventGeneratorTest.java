/*
 * Builds an EPEC event from a fixed NF-e with EPECEventGenerator.montarEvento, parses the result
 * with a namespace-aware DOM and checks every field. It covers the envelope's namespace and
 * idLote, the identity fields of infEvento, and the detEvento summary of emitter, recipient and
 * totals taken from the note. Lookups go through text, which reads the first descendant with the
 * tag, so document order decides which CNPJ or IE is found.
 */
package br.com.ixdeno.sefaz.epec;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EPECEventGeneratorTest {

    private static final String CHAVE = "35140311222333000181550010000001231000001237";

    private static final String NFE = "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe versao=\"3.10\" Id=\"NFe"
            + CHAVE + "\"><ide><cUF>35</cUF><tpAmb>2</tpAmb><dhEmi>2014-03-10T09:15:00-03:00</dhEmi><tpNF>1</tpNF>"
            + "<verProc>APP 1.0</verProc></ide><emit><CNPJ>11222333000181</CNPJ><xNome>Emitente</xNome>"
            + "<enderEmit><UF>SP</UF></enderEmit><IE>111222333444</IE></emit><dest><CNPJ>44555666000199</CNPJ>"
            + "<xNome>Destinatario</xNome><enderDest><UF>MG</UF></enderDest><IE>0620001230000</IE></dest>"
            + "<total><ICMSTot><vICMS>18.00</vICMS><vST>0.00</vST><vNF>100.00</vNF></ICMSTot></total></infNFe></NFe>";

    @Test
    public void eventCarriesTheNoteSummaryForTheNationalEnvironment() throws Exception {
        String xml = new EPECEventGenerator().montarEvento(NFE, "2", "7");
        // Namespace awareness is needed for getNamespaceURI to return the URI; a parser that is
        // not namespace-aware leaves it null.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element env = d.getDocumentElement();
        assertEquals("http://www.portalfiscal.inf.br/nfe", env.getNamespaceURI());
        assertEquals("7", text(env, "idLote"));

        Element inf = (Element) env.getElementsByTagName("infEvento").item(0);
        // Id is "ID", then the event type, the 44-digit key and the sequence number at two digits,
        // so nSeqEvento "1" becomes "01".
        assertEquals("ID110140" + CHAVE + "01", inf.getAttribute("Id"));
        // The test expects 91 here even though the note's cUF is 35; the 35 shows up as
        // cOrgaoAutor instead.
        assertEquals("91", text(inf, "cOrgao"));
        assertEquals("2", text(inf, "tpAmb"));
        // Inside infEvento the emitter's CNPJ comes before the recipient's, so the first match is
        // the emitter's.
        assertEquals("11222333000181", text(inf, "CNPJ"));
        assertEquals(CHAVE, text(inf, "chNFe"));
        assertEquals("110140", text(inf, "tpEvento"));
        assertEquals("1", text(inf, "nSeqEvento"));

        Element det = (Element) inf.getElementsByTagName("detEvento").item(0);
        assertEquals("EPEC", text(det, "descEvento"));
        assertEquals("35", text(det, "cOrgaoAutor"));
        assertEquals("1", text(det, "tpAutor"));
        assertEquals("APP 1.0", text(det, "verAplic"));
        assertEquals("2014-03-10T09:15:00-03:00", text(det, "dhEmi"));
        assertEquals("1", text(det, "tpNF"));
        assertEquals("111222333444", ((Element) det.getElementsByTagName("IE").item(0)).getTextContent());

        Element dest = (Element) det.getElementsByTagName("dest").item(0);
        assertEquals("MG", text(dest, "UF"));
        assertEquals("44555666000199", text(dest, "CNPJ"));
        assertEquals("0620001230000", text(dest, "IE"));
        assertEquals("100.00", text(dest, "vNF"));
        assertEquals("18.00", text(dest, "vICMS"));
        assertEquals("0.00", text(dest, "vST"));
        // The recipient is identified by CNPJ, so no CPF element may be written.
        assertEquals(0, dest.getElementsByTagName("CPF").getLength());
    }

    /**
     * Throws NullPointerException when no descendant has the tag, which fails the test.
     */
    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }
}
