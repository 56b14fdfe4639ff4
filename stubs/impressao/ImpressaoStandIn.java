/*
 * Stand-in for the outside DANFE print module (nfeimpressao.LanledorInt, the real renderer is not
 * in this repository). It registers with the manager the way LanledorIntImpl does
 * (registrarImpressao) and, for each imprimeDanfe(key, mode, nfeProc xml, props), writes a plain
 * one-page DANFE of the note (key, number, series, emitter, recipient, total, protocol; mode,
 * CANCELADA, CORRECAO and BOLETO when given) as <key>.pdf and <key>.ps into the PDF and PS folders
 * PathFileFinder gives for the note (tpAmb from the xml, date from DATAGERADA); with CORRECAO also
 * <key without NFe>_CCe.pdf. Unless PARAMETROSCRIPT2 is "PDF", the PS also goes to the printer
 * named in PARAMETROSCRIPT1 (else the default printer) through javax.print.
 *
 * ./run.sh impressao.ImpressaoStandIn [-porta <manager registry port>] [-junto | -mes]
 */
package impressao;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.danfe.LanledorIntImpl;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import nfeimpressao.LanledorInt;

/** The other operations are LanledorIntImpl's (they return null). */
public class ImpressaoStandIn extends LanledorIntImpl {

	/** LanledorIntImpl's main, on the manager's registry port (-porta); a failure ends main with it. */
	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args);
		try {
			LanledorInt obj = (LanledorInt) UnicastRemoteObject.exportObject(new ImpressaoStandIn(), 0);
			LocateRegistry.getRegistry(PropriedadesMain.getPorta()).rebind("LanledorInt", obj);
			GerenciadorInterface manager = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			manager.registrarImpressao(obj);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.out.println("Modulo Impressao (stand-in) iniciado");
	}

	/** Returns the PDF written, or null when the note's folder is unknown (no pastas_cnpj entry). */
	@Override
	public String imprimeDanfe(String idNota, String estado, String xml, Hashtable<String, String> prop) throws RemoteException {
		if (prop == null)
			prop = new Hashtable<String, String>();
		try {
			org.w3c.dom.Document nfe = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.replaceAll("<\\?xml[^>]*\\?>", "").trim().getBytes(StandardCharsets.UTF_8)));
			String tpAmb = texto(nfe, "ide", "tpAmb");
			Date data = prop.containsKey("DATAGERADA") ? new SimpleDateFormat("dd/MM/yyyy").parse(prop.get("DATAGERADA")) : new Date();
			String pastaPdf = PathFileFinder.getINSTANCE().findPDFPath(idNota, tpAmb, data);
			String pastaPs = PathFileFinder.getINSTANCE().findPSPath(idNota, tpAmb, data);
			if (pastaPdf.isEmpty() || pastaPs.isEmpty()) {
				System.out.println("[impressao] sem pasta em pastas_cnpj para a nota " + idNota);
				return null;
			}
			List<String> linhas = linhas(idNota, estado, nfe, prop);
			File pdf = new File(pastaPdf, idNota + ".pdf");
			gravar(pdf, pdf(linhas));
			gravar(new File(pastaPs, idNota + ".ps"), ps(linhas));
			if (prop.containsKey("CORRECAO")) {
				List<String> cce = new ArrayList<String>();
				cce.add("CARTA DE CORRECAO ELETRONICA");
				cce.add("Chave de acesso: " + idNota.replace("NFe", ""));
				for (String s : prop.get("CORRECAO").split("\\|"))
					cce.add(s);
				gravar(new File(pastaPdf, idNota.replace("NFe", "") + "_CCe.pdf"), pdf(cce));
			}
			String modo = prop.get("PARAMETROSCRIPT2");
			if (!"PDF".equals(modo))
				imprimir(prop.get("PARAMETROSCRIPT1"), idNota, ps(linhas));
			System.out.println("[impressao] " + idNota + " " + estado + " " + modo + " -> " + pdf.getAbsolutePath());
			return pdf.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RemoteException("Falha ao gerar o DANFE de " + idNota, e);
		}
	}

	private static List<String> linhas(String idNota, String estado, org.w3c.dom.Document nfe, Hashtable<String, String> prop) {
		List<String> l = new ArrayList<String>();
		l.add("DANFE - Documento Auxiliar da Nota Fiscal Eletronica");
		l.add("Chave de acesso: " + idNota.replace("NFe", ""));
		l.add("Numero: " + texto(nfe, "ide", "nNF") + "   Serie: " + texto(nfe, "ide", "serie") + "   Emissao: "
				+ (texto(nfe, "ide", "dhEmi").isEmpty() ? texto(nfe, "ide", "dEmi") : texto(nfe, "ide", "dhEmi")));
		l.add("Emitente: " + texto(nfe, "emit", "xNome") + "  CNPJ " + texto(nfe, "emit", "CNPJ") + texto(nfe, "emit", "CPF"));
		l.add("Destinatario: " + texto(nfe, "dest", "xNome") + "  CNPJ/CPF " + texto(nfe, "dest", "CNPJ") + texto(nfe, "dest", "CPF"));
		l.add("Valor total da nota: " + texto(nfe, "ICMSTot", "vNF"));
		String protocolo = prop.get("PROTOCOLO");
		if (protocolo == null || protocolo.isEmpty())
			protocolo = (texto(nfe, "infProt", "nProt") + " " + texto(nfe, "infProt", "dhRecbto")).trim();
		l.add("Protocolo de autorizacao: " + protocolo);
		l.add("Emissao: " + estado + ("2".equals(texto(nfe, "ide", "tpAmb")) ? "  (HOMOLOGACAO - SEM VALOR FISCAL)" : ""));
		if (prop.containsKey("CANCELADA"))
			l.add("*** NF-e CANCELADA ***");
		if (prop.containsKey("CORRECAO"))
			l.add(prop.get("CORRECAO").replace("|", " - "));
		if (prop.containsKey("BOLETO"))
			l.add("Boleto anexo (" + prop.get("BOLETO").length() + " caracteres)");
		return l;
	}

	/** Text of the first <campo> inside the first <grupo>, "" when absent. */
	private static String texto(org.w3c.dom.Document doc, String grupo, String campo) {
		NodeList g = doc.getElementsByTagName(grupo);
		if (g.getLength() == 0)
			return "";
		NodeList c = ((Element) g.item(0)).getElementsByTagName(campo);
		return c.getLength() == 0 ? "" : c.item(0).getTextContent().trim();
	}

	private static byte[] pdf(List<String> linhas) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, out);
		doc.open();
		Font titulo = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14);
		Font corpo = FontFactory.getFont(FontFactory.HELVETICA, 10);
		for (int i = 0; i < linhas.size(); i++)
			doc.add(new Paragraph(linhas.get(i), i == 0 ? titulo : corpo));
		doc.close();
		return out.toByteArray();
	}

	private static byte[] ps(List<String> linhas) {
		StringBuilder sb = new StringBuilder("%!PS-Adobe-3.0\n%%Pages: 1\n%%EndComments\n");
		sb.append("/Helvetica findfont dup length dict begin {1 index /FID ne {def} {pop pop} ifelse} forall\n")
				.append("/Encoding ISOLatin1Encoding def currentdict end /Helvetica-L1 exch definefont 10 scalefont setfont\n")
				.append("%%Page: 1 1\n");
		int y = 800;
		for (String s : linhas) {
			sb.append("40 ").append(y).append(" moveto (").append(s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
					.append(") show\n");
			y -= 16;
		}
		sb.append("showpage\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Writes through a temporary file and a rename, so readers never see half a file. */
	private static void gravar(File destino, byte[] conteudo) throws Exception {
		File tmp = new File(destino.getParentFile(), destino.getName() + ".tmp");
		Files.write(tmp.toPath(), conteudo);
		Files.move(tmp.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	private static void imprimir(String impressora, String idNota, byte[] ps) throws Exception {
		PrintService servico = null;
		for (PrintService s : PrintServiceLookup.lookupPrintServices(DocFlavor.BYTE_ARRAY.POSTSCRIPT, null))
			if (s.getName().equals(impressora))
				servico = s;
		if (servico == null)
			servico = PrintServiceLookup.lookupDefaultPrintService();
		if (servico == null) {
			System.out.println("[impressao] nenhuma impressora para " + idNota);
			return;
		}
		HashPrintRequestAttributeSet atributos = new HashPrintRequestAttributeSet();
		atributos.add(new JobName(idNota, null));
		servico.createPrintJob().print(new SimpleDoc(ps, DocFlavor.BYTE_ARRAY.POSTSCRIPT, null), atributos);
	}
}
