/*
 * Runs the operator command-line tools through their main methods, one test each, on notes the
 * fixture's manager has just authorized. Each test checks the tool's effect in the database, in
 * files, on standard output or in the received e-mails. Helpers create authorized notes and move
 * them to a random day so a tool's date range selects only them. Other helpers run SQL on the
 * fixture or copy database, build spreadsheets and capture System.out. Options are reloaded around
 * each test because the tools share PropriedadesMain, and the GerenciadorProxy manager is put back
 * after the tools that may change it.
 */
package br.com.lanledor.nfe.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.ixdeno.sefaz.util.MainParameters;
import br.com.ixdeno.util.PdfReadyChecker;
import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.email.EmailConsomer;
import br.com.lanledor.nfe.email.ExcelCCEConsumer;
import br.com.lanledor.nfe.email.ExcelRecreateConsumer2;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.CancelamentoArquivo;
import br.com.lanledor.nfe.util.ExtrairNotasProtocolos;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.extract.XMLExtract;
import br.com.lanledor.nfe.util.extract.XMLFormer;
import br.com.lanledor.nfe.util.importdata.ImportData;
import br.com.lanledor.nfe.util.importdata.RestoreXML;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The operator tools of README "Operator tools" (tools1's share), each run through its main as the
 * README's command line does, on notes the running manager (ManagerFixture) has just authorized.
 * ImportData/RestoreXML read the bundles source/target of src/test/resources (nfe_test → nfe_test_copia).
 */
public class FerramentasOperadorTest {

	private static final String CNPJ = ManagerFixture.CNPJ;
	/**
	 * The database ImportData and RestoreXML write into; the MySQL URL parameter creates it on
	 * first connection if absent.
	 */
	private static final String COPIA = "jdbc:mysql://127.0.0.1:3306/nfe_test_copia?createDatabaseIfNotExist=true";
	/**
	 * Unseeded, so new CNPJs and the random day differ on every run.
	 */
	private static final Random RANDOM = new Random();

	@BeforeClass
	public static void gerenciador() throws Exception {
		ManagerFixture.gerenciador();
	}

	/** The tools change PropriedadesMain, which the manager in this JVM shares. */
	@Before
	@After
	public void opcoes() {
		PropriedadesMain.processarComandos(ManagerFixture.opcoes());
	}

	private static String cfg() {
		return ManagerFixture.configuracao;
	}

	/**
	 * A tool's command line for one that talks to the manager: the manager's options (-xml, -porta,
	 * -email ..., which the manager of this JVM reads from the same PropriedadesMain) and the tool's own.
	 */
	private static String[] ferramenta(String... a) {
		// The fixture options come first and the tool's own follow; with four fixture entries and
		// {"-o", path}, r has six entries ending in -o and path.
		String[] m = ManagerFixture.opcoes(), r = Arrays.copyOf(m, m.length + a.length);
		System.arraycopy(a, 0, r, m.length, a.length);
		return r;
	}

	/** n notes to the recipient, sent and authorized. */
	private static String[][] autorizadas(int n, String destino) throws Exception {
		String[][] notas = new String[n][];
		for (int i = 0; i < n; i++)
			ManagerFixture.enviar(notas[i] = ManagerFixture.nota(destino));
		for (String[] nota : notas) {
			ManagerFixture.esperar(nota[0], ESTADO_NFE.AUTORIZADA);
			// the tools read the protocol too, which may be stored a moment after the state
			for (int i = 0; i < 100 && valor(ManagerFixture.url, "select PROTOCOLOXML from ESTADONFE where ID = ?", nota[0]) == null; i++)
				Thread.sleep(100);
		}
		return notas;
	}

	private static String[][] autorizadas(int n) throws Exception {
		return autorizadas(n, ManagerFixture.CNPJ_DESTINO);
	}

	/** A CNPJ no other test uses. */
	private static String cnpjNovo() {
		// Masking the sign bit keeps the remainder non-negative, and the format pads it to 13
		// digits after a leading 7; a remainder of 42 gives 70000000000042, always 14 characters.
		return String.format("7%013d", (RANDOM.nextLong() & Long.MAX_VALUE) % 10000000000000L);
	}

	/**
	 * Moves the notes to a day of their own (12:00), so the tools' date range holds only them;
	 * returns {that day, the next}, dd/MM/yyyy.
	 */
	private static String[] diaProprio(String[][] notas) throws Exception {
		// The day stays in 1..27, so the end day dia + 1 (at most 28) is valid in every month; the
		// random year makes another test picking the same day unlikely.
		int ano = 1990 + RANDOM.nextInt(30), dia = 1 + RANDOM.nextInt(27), mes = 1 + RANDOM.nextInt(12);
		for (String[] nota : notas)
			executar(ManagerFixture.url, "update ESTADONFE set DATAGERADA = ? where ID = ?",
					String.format("%d-%02d-%02d 12:00:00", ano, mes, dia), nota[0]);
		return new String[] { String.format("%02d/%02d/%d", dia, mes, ano), String.format("%02d/%02d/%d", dia + 1, mes, ano) };
	}

	/**
	 * Opens a fresh connection per call, binds the values by position with setObject and returns
	 * the update count.
	 */
	private static int executar(String url, String sql, Object... valores) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "root", ""); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++)
				s.setObject(i + 1, valores[i]);
			return s.executeUpdate();
		}
	}

	/**
	 * Returns the first column of the first row as a string, or null when no row matches.
	 */
	private static String valor(String url, String sql, String... valores) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "root", ""); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++)
				s.setString(i + 1, valores[i]);
			try (ResultSet r = s.executeQuery()) {
				return r.next() ? r.getString(1) : null;
			}
		}
	}

	private static File pasta(String nome) throws Exception {
		return Files.createTempDirectory(nome).toFile();
	}

	/**
	 * Writes an .xls workbook with one sheet: one row per array and one string cell per element,
	 * both indexed from 0.
	 */
	private static void planilha(File f, String[]... linhas) throws Exception {
		HSSFWorkbook w = new HSSFWorkbook();
		HSSFSheet s = w.createSheet();
		for (int i = 0; i < linhas.length; i++) {
			HSSFRow r = s.createRow(i);
			for (int j = 0; j < linhas[i].length; j++)
				r.createCell(j).setCellValue(linhas[i][j]);
		}
		try (FileOutputStream o = new FileOutputStream(f)) {
			w.write(o);
		}
	}

	/** What the tool printed on System.out. */
	private static String saida(ThrowingRunnable r) throws Exception {
		// System.out is swapped for an autoflushing buffer and restored in finally, so a tool that
		// throws still leaves the real stream in place; the buffer is decoded with the platform
		// charset.
		PrintStream antes = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setOut(antes);
		}
		return b.toString();
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** The e-mail registry (EmailConsomer, as the bancodados mode reads it) with address for the recipient. */
	private static void cadastrarEmail(String destino, String endereco) {
		// Besides the recipient's own entry, default address, subject and message keys are passed,
		// all through updateEmails.
		Hashtable<String, String> cadastro = new Hashtable<String, String>();
		cadastro.put(destino, endereco);
		cadastro.put("default", "padrao@nfe.example");
		cadastro.put("default_assunto", "NF-e emitida");
		cadastro.put("default_mensagem", "Segue a NF-e");
		EmailConsomer.getInstance().updateEmails(cadastro);
	}

	/** Waits until at least n e-mails (GreenMail keeps a copy per recipient) reached the address; returns how many did. */
	private static int mensagens(String endereco, int n) throws Exception {
		// Mail is counted by Message-ID, so copies of one message count once; the set is rebuilt
		// each round, for up to 200 rounds 100 ms apart.
		Set<String> ids = new HashSet<String>();
		for (int t = 0; t < 200; t++) {
			ids.clear();
			for (MimeMessage m : ManagerFixture.smtp.getReceivedMessages())
				for (Address a : m.getAllRecipients())
					if (a.toString().equals(endereco))
						ids.add(m.getMessageID());
			if (ids.size() >= n)
				return ids.size();
			Thread.sleep(100);
		}
		throw new AssertionError(n + " e-mails para " + endereco + ", chegaram " + ids.size());
	}

	@Test
	public void checkCanceladasConsultaAsNotasDoArquivo() throws Exception {
		String[][] notas = autorizadas(2);
		StringBuilder linhas = new StringBuilder();
		// Each line starts with a 9-character slice of the id parsed as an integer, so its leading
		// zeros drop, and ends with the emitter's CNPJ; a short malformed line is added last.
		for (String[] n : notas)
			linhas.append(Integer.parseInt(n[0].substring(28, 37))).append(";x;x;20250115;x;x;").append(CNPJ).append(" EMPRESA;1\n");
		File f = File.createTempFile("canceladas", ".txt");
		Files.write(f.toPath(), linhas.append("linha curta\n").toString().getBytes(StandardCharsets.UTF_8));
		File log = new File("saida.log");
		// Only bytes past the file's old length are searched, and the finally block truncates it
		// back or deletes it, so a run leaves saida.log as it found it.
		boolean existia = log.exists();
		long antes = existia ? log.length() : 0;
		try {
			CheckCanceladas.main(ferramenta("-o", f.getPath()));
			byte[] tudo = Files.readAllBytes(log.toPath());
			String novo = new String(tudo, (int) antes, tudo.length - (int) antes, StandardCharsets.UTF_8);
			for (String[] n : notas)
				assertTrue(novo, novo.contains("chave NFe: " + n[0] + " estado: 100"));
		} finally {
			if (existia)
				new RandomAccessFile(log, "rw").setLength(antes);
			else
				log.delete();
		}
	}

	@Test
	public void checkNFeIBSConsultaANotaQueNaoTerminou() throws Exception {
		String[][] notas = autorizadas(2);
		// ESTADO 5 makes the first note look unfinished; the tool must print it as ENVIADA and the
		// other as AUTORIZADA, and the first must then return to AUTORIZADA.
		executar(ManagerFixture.url, "update ESTADONFE set ESTADO = 5 where ID = ?", notas[0][0]);
		File f = File.createTempFile("chaves", ".txt");
		// Each line has a dummy first field, then ';' and the id minus its first three characters.
		Files.write(f.toPath(), ("x;" + notas[0][0].substring(3) + "\nx;" + notas[1][0].substring(3) + "\n").getBytes(StandardCharsets.UTF_8));
		String out = saida(() -> CheckNFeIBS.main(ferramenta("-o", f.getPath())));
		assertTrue(out, out.contains("processando: " + notas[0][0] + " estado:ENVIADA"));
		assertTrue(out, out.contains("processando: " + notas[1][0] + " estado:AUTORIZADA"));
		ManagerFixture.esperar(notas[0][0], ESTADO_NFE.AUTORIZADA);
	}

	@Test
	public void extractEmpresasRegistraOsDestinatarios() throws Exception {
		String a = cnpjNovo(), b = cnpjNovo();
		// Each note goes to a fresh recipient CNPJ, so the EMPRESA rows checked afterwards can
		// only come from this tool run.
		String[][] notas = { autorizadas(1, a)[0], autorizadas(1, b)[0] };
		String[] dia = diaProprio(notas);
		ExtractEmpresas.main(new String[] { "-xml", cfg(), "-data_inicio", dia[0], "-data_fim", dia[1] });
		for (String c : new String[] { a, b })
			assertEquals("0", valor(ManagerFixture.url, "select TIPO from EMPRESA where CNPJ = ? and AMBIENTE = '2'", c));
	}

	@Test
	public void reindexNFeMostraAsNotasAutorizadasDoPeriodo() throws Exception {
		String[][] notas = autorizadas(2);
		String[] dia = diaProprio(notas);
		String out = saida(() -> ReindexNFe.main(new String[] { "-xml", cfg(), "-data_inicio", dia[0], "-data_fim", dia[1] }));
		for (String[] n : notas)
			assertTrue(out, out.contains("NFe: " + n[0] + " tpNF: "));
	}

	@Test
	public void recoverNFesReenviaOsEmailsDoPeriodo() throws Exception {
		String destino = cnpjNovo(), endereco = "rec" + destino + "@cliente.example";
		cadastrarEmail(destino, endereco);
		String[][] notas = autorizadas(2, destino);
		// The count already includes the two mails sent on authorization, so the tool's resend
		// must raise it by two more.
		int antes = mensagens(endereco, 2); // sent after authorization
		String[] dia = diaProprio(notas);
		RecoverNFes.main(ferramenta("-data_inicio", dia[0], "-data_fim", dia[1]));
		mensagens(endereco, antes + 2);
	}

	@Test
	public void cancelamentoArquivoCancelaCadaChave() throws Exception {
		String[][] notas = autorizadas(2);
		File f = File.createTempFile("cancelar", ".txt");
		Files.write(f.toPath(), (notas[0][0] + "\n" + notas[1][0] + "\n").getBytes(StandardCharsets.UTF_8));
		// Afterwards each note must reach CANCELADA with status 101.
		CancelamentoArquivo.main(ferramenta("-o", f.getPath()));
		for (String[] n : notas)
			assertEquals(101L, ((Number) ManagerFixture.esperar(n[0], ESTADO_NFE.CANCELADA)[1]).longValue());
	}

	@Test
	public void extrairNotasProtocolosGravaNotaEProtocolo() throws Exception {
		String[][] notas = autorizadas(2);
		String[] dia = diaProprio(notas);
		File destino = pasta("extraidas");
		// Start and end date are both the notes' own day here.
		ExtrairNotasProtocolos.main(new String[] { "-xml", cfg(), "-o", destino.getPath(), "-cnpj", CNPJ, "-data_inicio", dia[0], "-data_fim", dia[0] });
		for (String[] n : notas) {
			String xml = new String(Files.readAllBytes(new File(destino, n[0] + ".xml").toPath()), StandardCharsets.UTF_8);
			assertTrue(xml.contains("Id=\"" + n[0] + "\"") && xml.contains("protNFe"));
		}
		// another emitter's notes are not taken
		File vazia = pasta("extraidas");
		// The same range with another emitter's CNPJ must write nothing into a fresh folder.
		ExtrairNotasProtocolos.main(new String[] { "-xml", cfg(), "-o", vazia.getPath(), "-cnpj", "99999999000191", "-data_inicio", dia[0], "-data_fim", dia[0] });
		assertEquals(0, vazia.list().length);
	}

	@Test(timeout = 120000)
	public void importToXMLDBGuardaAsNotasEGravaAChave() throws Exception {
		String[][] notas = autorizadas(2);
		// the tool copies every row without a key: here only these two
		executar(ManagerFixture.url, "update ESTADONFE set XMLDBKEY = 'fora do teste' where XMLDBKEY is null and ID not in (?, ?)",
				notas[0][0], notas[1][0]);
		// This tool takes its options through MainParameters and is started through process()
		// rather than main.
		MainParameters.processArguments(new String[] { "-xml", cfg() });
		new ImportToXMLDB().process();
		for (String[] n : notas)
			assertEquals("/db/nfe/" + n[0], valor(ManagerFixture.url, "select XMLDBKEY from ESTADONFE where ID = ?", n[0]));
		// Both ids must be found in the XML database, showing the documents were stored there and
		// not only the keys written to XMLDBKEY.
		String xpath = "//nfe:infNFe[@Id = '" + notas[0][0] + "' or @Id = '" + notas[1][0] + "']";
		assertEquals(2, ManagerFixture.gerenciador().findXMLDocument(xpath, null, null).size());
	}

	@Test
	public void xmlExtractGravaONfeProcNaPastaDoEmitente() throws Exception {
		String[][] notas = autorizadas(2);
		for (String[] n : notas) {
			String chave = n[0].substring(3);
			XMLExtract.main(new String[] { "-xml", cfg(), "-o", chave });
			// The output is looked up in today's XML folder for the environment, named after the
			// key with _prot.xml appended.
			File f = new File(PathFileFinder.getINSTANCE().findXMLPath(n[0], ManagerFixture.TPAMB, new Date()), chave + "_prot.xml");
			String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			assertTrue(xml.contains("<nfeProc") && xml.contains("Id=\"" + n[0] + "\"") && xml.contains("<protNFe"));
		}
	}

	@Test
	public void importDataCopiaAsNotasParaOBancoDestino() throws Exception {
		// Skipped unless the fixture uses the nfe_test database, which the bundled source
		// configuration reads.
		Assume.assumeTrue(ManagerFixture.url.contains("/nfe_test?"));
		String[][] notas = autorizadas(2);
		ImportData.main(new String[0]);
		for (String[] n : notas)
			assertEquals("2", valor(COPIA, "select ESTADO from ESTADONFE where ID = ?", n[0]));
	}

	@Test
	public void restoreXMLRefazAsNotasDosArquivosProt() throws Exception {
		String[][] notas = autorizadas(2);
		File pasta = pasta("prot");
		// the nfeProc files as the manager writes them to its XML folder
		XMLFormer former = new XMLFormer(ManagerFixture.TPAMB);
		for (String[] n : notas)
			Files.write(new File(pasta, n[0] + "_prot.xml").toPath(), former.getXML(n[0], ManagerFixture.TPAMB).getBytes(StandardCharsets.UTF_8));
		// A file not named like the _prot files sits alongside them in the folder.
		new File(pasta, "outro.xml").createNewFile();
		try {
			for (String[] n : notas)
				executar(COPIA, "delete from ESTADONFE where ID = ?", n[0]);
		} catch (Exception semTabela) {
			// first run: RestoreXML creates the tables
		}
		RestoreXML.main(new String[] { "-o", pasta.getPath() });
		for (String[] n : notas) {
			assertEquals("2", valor(COPIA, "select ESTADO from ESTADONFE where ID = ?", n[0]));
			assertTrue(valor(COPIA, "select PROTOCOLOXML from ESTADONFE where ID = ?", n[0]).contains("<protNFe"));
			assertTrue(valor(COPIA, "select DATAGERADA from ESTADONFE where ID = ?", n[0]).startsWith("2025-01-15"));
		}
	}

	@Test
	public void emailConsomerCarregaOsArquivosDoCadastro() throws Exception {
		String a = cnpjNovo(), b = cnpjNovo();
		File pasta = pasta("emails");
		// Two registry files in different formats plus one unrelated file; afterwards only
		// leia.doc may remain, so both registry files must have been consumed.
		Files.write(new File(pasta, "cadastro.txt").toPath(), (a + "=x@cliente.example,y@cliente.example\n" + a + "_assunto=Sua NF-e\n"
				+ a + "_mensagem=Segue o XML\n").getBytes(StandardCharsets.ISO_8859_1));
		Files.write(new File(pasta, "outro.properties").toPath(), (b + "=z@cliente.example\n").getBytes(StandardCharsets.ISO_8859_1));
		new File(pasta, "leia.doc").createNewFile();
		EmailConsomer.main(new String[] { "-xml", cfg(), "-o", pasta.getPath() });
		assertEquals("x@cliente.example,y@cliente.example", valor(ManagerFixture.url, "select EMAILS from CADASTROEMAIL where CNPJ = ?", a));
		assertEquals("Sua NF-e", valor(ManagerFixture.url, "select SUBJECT from CADASTROEMAIL where CNPJ = ?", a));
		assertEquals("z@cliente.example", valor(ManagerFixture.url, "select EMAILS from CADASTROEMAIL where CNPJ = ?", b));
		assertEquals(Arrays.asList("leia.doc"), Arrays.asList(pasta.list()));
	}

	@Test
	public void excelCCEConsumerEmiteAsCartasDaPlanilha() throws Exception {
		String[][] notas = autorizadas(2);
		File pasta = pasta("cce");
		// Each row holds the emitter CNPJ, the id minus its first three characters and the
		// correction text; the second text contains a tab.
		planilha(new File(pasta, "cartas.xls"), new String[] { CNPJ, notas[0][0].substring(3), "Corrige a descricao do produto" },
				new String[] { CNPJ, notas[1][0].substring(3), "Corrige o endereco\tdo destinatario" });
		// The manager held by GerenciadorProxy is saved before the tool runs and put back in
		// finally, whether or not the tool fails.
		GerenciadorInterface local = GerenciadorProxy.getGerenciador();
		try {
			ExcelCCEConsumer.main(ferramenta("-o", pasta.getPath()));
		} finally {
			GerenciadorProxy.setGerenciador(local);
		}
		// CARTACORRECAO must hold the AUTORIZADA ordinal as text, and the spreadsheet must be gone
		// from the folder.
		for (String[] n : notas)
			assertEquals(String.valueOf(ESTADO_NFE.AUTORIZADA.ordinal()),
					valor(ManagerFixture.url, "select CARTACORRECAO from ESTADONFE where ID = ?", n[0]));
		assertEquals(0, pasta.list().length);
	}

	@Test
	public void excelRecreateConsumer2ReenviaEmailDasChaves() throws Exception {
		String destino = cnpjNovo(), endereco = "rc" + destino + "@cliente.example";
		cadastrarEmail(destino, endereco);
		String[][] notas = autorizadas(2, destino);
		int antes = mensagens(endereco, 2);
		File pasta = pasta("reenvio");
		// One row gives the id minus its first three characters, the other the full id; both notes
		// must be resent.
		planilha(new File(pasta, "reenviar.xls"), new String[] { notas[0][0].substring(3) }, new String[] { notas[1][0] });
		GerenciadorInterface local = GerenciadorProxy.getGerenciador();
		try {
			ExcelRecreateConsumer2.main(ferramenta("-o", pasta.getPath()));
		} finally {
			GerenciadorProxy.setGerenciador(local);
		}
		mensagens(endereco, antes + 2);
		assertEquals(0, pasta.list().length);
	}

	@Test
	public void pdfReadyCheckerEsperaOPdfCompleto() throws Exception {
		File pdf = File.createTempFile("danfe", ".pdf");
		Document d = new Document();
		PdfWriter.getInstance(d, new FileOutputStream(pdf));
		d.open();
		for (int i = 0; i < 20; i++)
			d.add(new Paragraph("DANFE de teste, linha " + i));
		d.close();
		// A finished PDF must be reported ready within the wait the second argument allows.
		assertTrue(PdfReadyChecker.waitReady(pdf.toPath(), 3));
		// a PDF still being written (no %%EOF yet) is not ready
		File parcial = File.createTempFile("parcial", ".pdf");
		byte[] b = Files.readAllBytes(pdf.toPath());
		Files.write(parcial.toPath(), Arrays.copyOf(b, b.length - 8));
		assertFalse(PdfReadyChecker.waitReady(parcial.toPath(), 2));
		parcial.delete();
		pdf.delete();
	}
}
