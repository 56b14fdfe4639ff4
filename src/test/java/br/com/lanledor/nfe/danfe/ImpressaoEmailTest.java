/*
 * Checks what the manager produces after authorization. The class setup authorizes two notes once,
 * registers an in-process ImpressaoStandIn print module over RMI and loads an e-mail recipient
 * table, and every test then reads the shared notas and datas arrays. Printing and mailing run
 * asynchronously after authorization, so the tests poll files on disk and the fixture's SMTP
 * server: the DANFE PDF, printer queue folders, marketplace and UNILOG drop folders. Helpers
 * locate a note's PDF from its key, environment and authorization date, read text from the first
 * PDF page, pull the note number out of its XML and list mail attachments. One test moves the
 * shared PDF aside and puts it back in a finally block, because later tests expect it to be there.
 */
package br.com.lanledor.nfe.danfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.email.EmailConsomer;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import impressao.ImpressaoStandIn;
import nfeimpressao.LanledorInt;

/**
 * DANFE printing, e-mail, boleto and reports from the running manager (ManagerFixture): two notes
 * are authorized, the print module stand-in is registered in-process, and each job is asked over RMI.
 */
public class ImpressaoEmailTest {

	/**
	 * Remote manager shared by every test; it is set once in autorizar and used for all later
	 * calls.
	 */
	private static GerenciadorInterface ger;
	/**
	 * Two notes from ManagerFixture.nota(). Index 0 holds the key with its "NFe" prefix, which is
	 * why substring(3) appears elsewhere, and index 1 holds the XML that numero parses.
	 */
	private static String[][] notas = new String[2][];
	/**
	 * Authorization date of each note, taken from element 5 of the row that esperar returns. It is
	 * needed to locate the PDF folder, and it gives the date range for the zip in
	 * planilhaEZipDasNotas.
	 */
	private static Date[] datas = new Date[2];

	@BeforeClass
	public static void autorizar() throws Exception {
		// The manager must exist before registrarImpressao. The fixture's options are then
		// reapplied to the static properties so that the notes are sent under the fixture's
		// settings.
		ger = ManagerFixture.gerenciador();
		PropriedadesMain.processarComandos(ManagerFixture.opcoes());
		// Exports ImpressaoStandIn on an anonymous port (0) and hands its stub to the manager, so
		// print requests come back into this JVM.
		ger.registrarImpressao((LanledorInt) UnicastRemoteObject.exportObject(new ImpressaoStandIn(), 0));
		// The destination CNPJ gets its own address, and the "default" keys give the fallback
		// address, subject and message. The table is loaded through updateEmails rather than the
		// polled emails.txt file, so it takes effect at once.
		Hashtable<String, String> cadastro = new Hashtable<String, String>();
		cadastro.put(ManagerFixture.CNPJ_DESTINO, "compras@cliente.example");
		cadastro.put("default", "padrao@nfe.example");
		cadastro.put("default_assunto", "NF-e emitida");
		cadastro.put("default_mensagem", "Segue a NF-e");
		EmailConsomer.getInstance().updateEmails(cadastro);
		// Clears earlier messages so that mensagensPara only counts mail caused by this class's
		// notes.
		ManagerFixture.smtp.reset();
		// Both notes are sent before waiting on either, so the manager handles them together.
		for (int i = 0; i < 2; i++) {
			notas[i] = ManagerFixture.nota();
			ManagerFixture.enviar(notas[i]);
		}
		// Blocks until each note is AUTORIZADA, then keeps element 5 of the returned row as its
		// authorization date.
		for (int i = 0; i < 2; i++)
			datas[i] = (Date) ManagerFixture.esperar(notas[i][0], ESTADO_NFE.AUTORIZADA)[5];
	}

	/**
	 * The folder comes from PathFileFinder by key, environment and authorization date, and the
	 * file name is the key plus ".pdf".
	 */
	private static File pdf(int i) {
		return new File(PathFileFinder.getINSTANCE().findPDFPath(notas[i][0], ManagerFixture.TPAMB, datas[i]), notas[i][0] + ".pdf");
	}

	/** Waits for the file to be written after its last change (the stand-in writes through a rename). */
	private static File esperarArquivo(File f) throws Exception {
		// Tries up to 300 times at 100 ms, about 30 s. If the file never appears, the assertion
		// fails and reports the path.
		for (int i = 0; i < 300 && !f.exists(); i++)
			Thread.sleep(100);
		assertTrue("sem " + f, f.exists());
		return f;
	}

	/**
	 * Only page 1 is extracted, so every text check in this class concerns the first page.
	 */
	private static String texto(byte[] pdf) throws Exception {
		PdfReader r = new PdfReader(pdf);
		return new PdfTextExtractor(r).getTextFromPage(1);
	}

	private static String numero(String[] nota) {
		// (?s) lets .* cross newlines, so the whole XML is replaced by the captured digits;
		// because the leading .* is greedy, the last nNF is the one kept. For example,
		// "...<nNF>1234</nNF>..." gives "1234". With no nNF in the XML, the string comes back
		// unchanged.
		return nota[1].replaceAll("(?s).*<nNF>(\\d+)</nNF>.*", "$1");
	}

	/**
	 * Up to 200 rounds of 100 ms, about 20 s. Each round rebuilds the list from all received
	 * messages, matching only the first recipient. It returns as soon as there are at least n, so
	 * it may return more than n.
	 */
	private static List<MimeMessage> mensagensPara(String email, int n) throws Exception {
		List<MimeMessage> l = new ArrayList<MimeMessage>();
		for (int t = 0; t < 200; t++) {
			l.clear();
			for (MimeMessage m : ManagerFixture.smtp.getReceivedMessages())
				if (m.getAllRecipients()[0].toString().equals(email))
					l.add(m);
			if (l.size() >= n)
				return l;
			Thread.sleep(100);
		}
		// The failure message gives both the expected count and the count that arrived.
		throw new AssertionError(n + " e-mails para " + email + ", chegaram " + l.size());
	}

	/**
	 * Part 0 is taken to be the body and skipped. Attachment file names are collected from part 1
	 * onward, in message order, which the order checks in
	 * mandaEmailDaNotaAoDestinatarioEPeloPedido rely on.
	 */
	private static List<String> anexos(MimeMessage m) throws Exception {
		List<String> l = new ArrayList<String>();
		MimeMultipart mp = (MimeMultipart) m.getContent();
		for (int i = 1; i < mp.getCount(); i++)
			l.add(mp.getBodyPart(i).getFileName());
		return l;
	}

	/** J8: after authorization each note gets its DANFE, printed on the default printer; downloadPDF returns it. */
	@Test
	public void imprimeDanfeDasNotasAutorizadas() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Waits for each note's PDF, then checks that its first page shows the note number and
			// the protocol line.
			String t = texto(java.nio.file.Files.readAllBytes(esperarArquivo(pdf(i)).toPath()));
			assertTrue(t, t.contains("Numero: " + numero(notas[i])));
			assertTrue(t, t.contains("Protocolo de autorizacao: 1"));
			// The downloaded bytes must be a PDF whose first page contains the key without its
			// three-character "NFe" prefix.
			byte[] baixado = ger.downloadPDF(notas[i][0], ManagerFixture.TPAMB, null);
			assertTrue(texto(baixado).contains(notas[i][0].substring(3)));
		}
		assertTrue(ger.findPrinters().contains("DANFE-Arquivo"));
		// Print jobs are expected as files in a folder named after the printer, under the
		// impressoras.dir system property.
		File fila = new File(System.getProperty("impressoras.dir"), "DANFE-Arquivo");
		// Each call to trabalhos waits for at least two job files and joins their names. Each note
		// key must then appear somewhere in that list.
		assertTrue(trabalhos(fila, 2).contains(notas[0][0]) && trabalhos(fila, 2).contains(notas[1][0]));
		// label reprint (etiqueta|tipo|etiquetas) goes to the printer again
		int antes = fila.list().length;
		ger.reImprimirNota(notas[0][0], ManagerFixture.TPAMB, "etiqueta|IMPRIMIR|1", null);
		// Waits for one more job than were counted before the reprint. The returned names are not
		// used; only the assertion inside trabalhos matters.
		trabalhos(fila, antes + 1);
	}

	/** Names of the print jobs in the printer's folder once there are at least n. */
	private static String trabalhos(File fila, int n) throws Exception {
		// Up to 100 tries at 100 ms, about 10 s. list() returns null while the folder does not
		// exist yet, so that case keeps the loop waiting.
		for (int i = 0; i < 100 && (fila.list() == null || fila.list().length < n); i++)
			Thread.sleep(100);
		assertTrue(fila.list() != null && fila.list().length >= n);
		// Names are joined with commas so that callers can search them with contains.
		return String.join(",", fila.list());
	}

	/** J9: the recipient of the CadastroEmail gets the note's XML after authorization; enviarEmailNota sends the files asked. */
	@Test
	public void mandaEmailDaNotaAoDestinatarioEPeloPedido() throws Exception {
		// Both notes go to the registered destination CNPJ, so two mails are expected there, and
		// in each one the first attachment must be the protocol XML.
		for (MimeMessage m : mensagensPara("compras@cliente.example", 2))
			assertTrue(anexos(m).get(0).endsWith("_prot.xml"));

		// The PDF must already exist; otherwise it would not be attached, as the second request
		// below shows.
		esperarArquivo(pdf(0));
		// Request keys: sendemail is the target address, and pdf and xml set to "true" ask for
		// both files.
		Hashtable<String, String> pedido = new Hashtable<String, String>();
		pedido.put("sendemail", "fiscal@cliente.example");
		pedido.put("pdf", "true");
		pedido.put("xml", "true");
		ger.enviarEmailNota(notas[0][0], ManagerFixture.TPAMB, pedido);
		List<String> a = anexos(mensagensPara("fiscal@cliente.example", 1).get(0));
		// Attachment order is the XML first, then the PDF.
		assertEquals(notas[0][0] + "_prot.xml", a.get(0));
		assertEquals(notas[0][0] + ".pdf", a.get(1));

		// no PDF yet: only the files that exist are attached
		File pdf = pdf(0), fora = new File(pdf.getPath() + ".fora");
		// Moving the PDF aside means the manager finds none. The finally block renames it back
		// because other tests call pdf(0).
		assertTrue(pdf.renameTo(fora));
		try {
			pedido.put("sendemail", "logistica@cliente.example");
			ger.enviarEmailNota(notas[0][0], ManagerFixture.TPAMB, pedido);
			// Only the XML is attached, so there is exactly one attachment.
			assertEquals(1, anexos(mensagensPara("logistica@cliente.example", 1).get(0)).size());
		} finally {
			fora.renameTo(pdf);
		}
	}

	/** J10: a boleto given with addBoletoXML goes to the print module with the reprint. */
	@Test
	public void boletoVaiComADanfeReimpressa() throws Exception {
		// Note 1's PDF must exist so that its modification time can serve as the baseline for
		// detecting the rewrite.
		File f = esperarArquivo(pdf(1));
		long antes = f.lastModified();
		// The boleto XML carries tpAmb 2 and the note's own number.
		ger.addBoletoXML(notas[1][0], "<boleto><tpAmb>2</tpAmb><nNF>" + numero(notas[1]) + "</nNF></boleto>");
		// The "PDF" reprint rewrites the same file. The loop waits up to about 10 s for its
		// modification time to change.
		ger.reImprimirNota(notas[1][0], ManagerFixture.TPAMB, "PDF", null);
		for (int i = 0; i < 100 && f.lastModified() == antes; i++)
			Thread.sleep(100);
		// The rewritten first page must mention the attached boleto.
		assertTrue(texto(java.nio.file.Files.readAllBytes(f.toPath())).contains("Boleto anexo"));
	}

	/** J12: spreadsheet of the notes, zip of their XML and PDF, the wrapper's logs. */
	@Test
	public void planilhaEZipDasNotas() throws Exception {
		// The excel report request takes a Vector of the notes' EstadoNFe objects; each PDF is
		// also awaited so that both notes are fully processed.
		Vector<Object> infos = new Vector<Object>();
		for (int i = 0; i < 2; i++) {
			EstadoNFe n = ger.getEstadoNFe(notas[i][0], ManagerFixture.TPAMB);
			infos.add(n);
			esperarArquivo(pdf(i));
		}
		// The request key is "excelreport", and the File comes back under "downloadexcel" in the
		// result map.
		Hashtable<String, Object> pedido = new Hashtable<String, Object>();
		pedido.put("excelreport", infos);
		File xls = (File) ger.genericRemoteCall(pedido, ManagerFixture.TPAMB, null).get("downloadexcel");
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls))) {
			// Row index 2, column 6 of the first sheet must hold the second note's key once any
			// "NFe" is removed.
			assertEquals(notas[1][0].substring(3), wb.getSheetAt(0).getRow(2).getCell(6).getStringCellValue().replace("NFe", ""));
		}

		// Flags asking the zip for both XML and PDF; the emitter list holds only the fixture's
		// CNPJ.
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("xml", "true");
		props.put("pdf", "true");
		Vector<String> emitentes = new Vector<String>();
		emitentes.add(ManagerFixture.CNPJ);
		// downloadFile must return every byte of the spreadsheet, which is checked by comparing
		// lengths.
		assertEquals(xls.length(), ger.downloadFile(xls.getName(), xls, null).length);

		// the logs the service wrapper writes into <diretorioArquivos>/logs
		File log = new File(ManagerFixture.pasta, "logs/wrapper.log");
		log.getParentFile().mkdirs();
		// Writes a log line containing the note key, so that the content returned by dowloadLog
		// can be recognized.
		java.nio.file.Files.write(log.toPath(), ("INFO Gerenciador iniciado " + notas[0][0] + "\n").getBytes());
		// The file just written must be among the logs that the manager lists.
		Vector<File> logs = ger.logList(null);
		assertTrue(logs.toString(), logs.contains(log));
		assertTrue(ger.dowloadLog(log, null).contains(notas[0][0]));

		// Builds a zip for the environment and emitter, with an empty second list, for notes
		// between the two authorization dates. Both notes' protocol XML and PDF must appear among
		// its entries.
		File zip = ger.process(ManagerFixture.TPAMB, emitentes, new Vector<String>(), datas[0], datas[1], props);
		assertNotNull(zip);
		List<String> nomes = new ArrayList<String>();
		try (ZipInputStream z = new ZipInputStream(new FileInputStream(zip))) {
			// Reads only the entry names; the entry contents are not checked.
			for (ZipEntry e; (e = z.getNextEntry()) != null;)
				nomes.add(e.getName());
		}
		String s = nomes.toString();
		for (int i = 0; i < 2; i++)
			assertTrue(s, s.contains(notas[i][0] + "_prot.xml") && s.contains(notas[i][0] + ".pdf"));
	}

	/**
	 * J13 and the mini-DANFE: a marketplace note (props TYPE_CUSTOMER OLIST, PEDIDO, DEMI) leaves its
	 * order drop and mini-DANFE line in the olist folders (src/test/resources/olist.properties).
	 */
	@Test
	public void notaDeMarketplaceDeixaPedidoEMiniDanfe() throws Exception {
		// The olist output folders are created before the note is sent.
		File webservice = new File("target/olist/webservice"), minidanfe = new File("target/olist/minidanfe");
		webservice.mkdirs();
		minidanfe.mkdirs();
		String[] nota = ManagerFixture.nota();
		// Adds a delivery block with a CPF, a volume count of 3 and an infCpl mentioning the
		// order. The CPF and the volume count are the last two fields checked in the mini-DANFE
		// line.
		nota[1] = nota[1].replace("</dest>", "</dest><entrega><CPF>12345678909</CPF><xLgr>RUA B</xLgr><nro>2</nro><xBairro>CENTRO</xBairro>"
				+ "<cMun>3550308</cMun><xMun>SAO PAULO</xMun><UF>SP</UF></entrega>")
				.replace("<modFrete>9</modFrete>", "<modFrete>9</modFrete><vol><qVol>3</qVol></vol>")
				.replace("</pag>", "</pag><infAdic><infCpl>Pedido PED-77 # Remessa: 77 #</infCpl></infAdic>");
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("TYPE_CUSTOMER", "OLIST");
		props.put("PEDIDO", "PED-77");
		props.put("DEMI", "2025-01-15");
		// The props Hashtable, with TYPE_CUSTOMER, PEDIDO and DEMI, travels with the note, and the
		// last argument is null.
		ger.enviarNota(ManagerFixture.CNPJ, ManagerFixture.CNPJ_DESTINO, nota[0], ManagerFixture.TPAMB, nota[1], new Date(), props, null);
		ManagerFixture.esperar(nota[0], ESTADO_NFE.AUTORIZADA);

		// The order drop file is named key_PED-77.txt and must contain only the order id.
		File pedido = esperarArquivo(new File(webservice, nota[0] + "_PED-77.txt"));
		assertEquals("PED-77", new String(java.nio.file.Files.readAllBytes(pedido.toPath())));
		String linha = new String(java.nio.file.Files.readAllBytes(esperarArquivo(new File(minidanfe, nota[0] + "_PED-77.txt")).toPath()));
		// The mini-DANFE line is pipe-separated: it starts with the order and the key and ends
		// with the CPF and the volume count, for example "PED-77|<key>|...|12345678909|3".
		assertTrue(linha, linha.startsWith("PED-77|" + nota[0] + "|") && linha.trim().endsWith("|12345678909|3"));

		// The TXT form asked for with "MINIDANFE/TXT" must start with the key.
		String txt = ger.obterTxtMiniDanfe(nota[0], ManagerFixture.TPAMB, "MINIDANFE/TXT");
		assertTrue(txt, txt.startsWith(nota[0] + "|"));
		File jasper = new File(ManagerFixture.pasta, "jasper/mini_DANFE.jasper");
		jasper.getParentFile().mkdirs();
		// The report is compiled into the fixture's jasper folder before the PDF is requested, so
		// that the manager finds a compiled mini_DANFE.jasper.
		JasperCompileManager.compileReportToFile("src/main/resources/jasper/mini_DANFE.jrxml", jasper.getPath());
		String pdf = texto(ger.obterPdfMiniDanfe(nota[0], ManagerFixture.TPAMB, "MINIDANFE"));
		// The mini-DANFE PDF must show the note number and the order's digits "77".
		assertTrue(pdf, pdf.contains(numero(nota)) && pdf.contains("77"));
	}

	/** J13: a UNILOG note (TYPE_CUSTOMER UNILOG, TXT the Z025 line) leaves its job file in caminho_unilog. */
	@Test
	public void notaUnilogDeixaArquivoDeTrabalho() throws Exception {
		String[] nota = ManagerFixture.nota();
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("TYPE_CUSTOMER", "UNILOG");
		// Pipe-separated line: order, date, 1, order type ZVEN, destination CNPJ and name, ending
		// with a trailing pipe.
		props.put("TXT", "PED-88|2025-01-15|1|ZVEN|" + ManagerFixture.CNPJ_DESTINO + "|CLIENTE EXEMPLO|");
		ger.enviarNota(ManagerFixture.CNPJ, ManagerFixture.CNPJ_DESTINO, nota[0], ManagerFixture.TPAMB, nota[1], new Date(), props, null);
		ManagerFixture.esperar(nota[0], ESTADO_NFE.AUTORIZADA);
		// The job file is named after the key without "NFe". It is polled up to 600 times at 100
		// ms, about 60 s; if it is still missing, readAllBytes throws.
		File job = new File("target/olist/unilog", nota[0].substring(3) + ".txt");
		for (int i = 0; i < 600 && !job.exists(); i++)
			Thread.sleep(100);
		String txt = new String(java.nio.file.Files.readAllBytes(job.toPath()));
		// The job must start with request_inline= and carry the order type, the access key and an
		// idempotency key made from "out-" plus the key.
		assertTrue(txt, txt.startsWith("request_inline=") && txt.contains("\"orderType\":\"ZVEN\"")
				&& txt.contains("\"nfeAccessKey\":\"" + nota[0].substring(3)) && txt.contains("idempotency=out-" + nota[0].substring(3)));
	}
}
