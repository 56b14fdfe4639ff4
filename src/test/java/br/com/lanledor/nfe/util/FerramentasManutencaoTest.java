/*
 * Runs each maintenance tool against the shared manager and database that ManagerFixture starts
 * once for the class, then checks what the tool left behind in tables, files, mail or listeners.
 * Several tools read their settings from PropriedadesMain, so the fixture's options are reapplied
 * before and after every test, and a test that changes them, such as the GNRE one, cannot leak
 * into the next. Notes are created through the fixture and awaited until authorized before a tool
 * that needs authorized notes runs. Tests clean up the rows, files and remote objects they create
 * in finally blocks.
 */
package br.com.lanledor.nfe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.ixdeno.util.Clasificator;
import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.dpec.CheckNFeDPEC;
import br.com.lanledor.nfe.dpec.GeradorDPEC;
import br.com.lanledor.nfe.dpec.sender.SenderDPEC;
import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.mensageiro.jmx.MensageiroJMXAgent;
import br.com.lanledor.nfe.mensageiro.states.StatePersitence;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.GNRE;
import br.com.lanledor.nfe.persistence.Propriedades;
import br.com.lanledor.nfe.tools.CheckXMLTXT;
import br.com.lanledor.nfe.tools.DramevexRPS;
import br.com.lanledor.nfe.tools.PrintGNRE;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.management.ObjectName;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The maintenance tools (README "Operator tools"), each run through its main or its own job method. */
public class FerramentasManutencaoTest {

	private static final String CNPJ = ManagerFixture.CNPJ;
	/**
	 * Day format used for the -data_inicio and -data_fim options, e.g. 05/03/2025.
	 */
	private static final SimpleDateFormat DIA = new SimpleDateFormat("dd/MM/yyyy");

	@BeforeClass
	public static void gerenciador() throws Exception {
		// Starts or reuses the fixture's manager once, before any test needs the database or RMI
		// port.
		ManagerFixture.gerenciador();
	}

	/** The tools change PropriedadesMain, which the manager in this JVM shares: its options before and after each. */
	@Before
	@After
	public void opcoes() {
		PropriedadesMain.processarComandos(ManagerFixture.opcoes());
	}

	/**
	 * Varargs helper that keeps the main(...) calls readable.
	 */
	private static String[] args(String... a) {
		return a;
	}

	private static String cfg() {
		return ManagerFixture.configuracao;
	}

	private static String porta() {
		return String.valueOf(ManagerFixture.porta);
	}

	private static String hoje() {
		return DIA.format(new Date());
	}

	private static String amanha() {
		// Adds 86400000 ms, one day, so the range from hoje() to amanha() covers notes dated
		// today.
		return DIA.format(new Date(System.currentTimeMillis() + 86400000L));
	}

	/** Sends the notes and waits until all are authorized. */
	private static void autorizadas(String[]... notas) throws Exception {
		// All notes are sent before any wait, so their processing overlaps instead of running one
		// after another.
		for (String[] n : notas)
			ManagerFixture.enviar(n);
		for (String[] n : notas)
			ManagerFixture.esperar(n[0], ESTADO_NFE.AUTORIZADA);
	}

	/**
	 * Runs a count query with at most one string parameter and returns the first column of the
	 * first row; valor null means the query has no placeholder.
	 */
	private static int contar(String sql, String valor) throws Exception {
		try (Connection c = ManagerFixture.banco(); PreparedStatement s = c.prepareStatement(sql)) {
			if (valor != null)
				s.setString(1, valor);
			try (ResultSet r = s.executeQuery()) {
				r.next();
				return r.getInt(1);
			}
		}
	}

	@Test
	public void apagarSenhasEsvaziaPropriedades() throws Exception {
		try {
			ApagarSenhas.main(args("-xml", cfg()));
			// The table must be empty right after the tool, read straight from the database rather
			// than through the manager.
			assertEquals(0, contar("select count(*) from PROPRIEDADES", null));
		} finally {
			// the tool empties the table by JDBC; the manager in this JVM keeps the rows in EclipseLink's shared cache
			DAOGenerico.fact.getCache().evict(Propriedades.class);
			// Writes the pfx path and password teste123 back, so later tests that open empresa.pfx
			// still find them.
			new GerenciadorSenhas().salvarSenha(new File(ManagerFixture.pasta, "empresa.pfx").getAbsolutePath(), "teste123");
		}
	}

	@Test
	public void fillDBNFeCodesCarregaCodigos() throws Exception {
		// An even base from 90000 up to 97998, so the pair base and base+1 of one run never
		// overlaps another run's pair; e.g. nanoTime % 4000 = 1234 gives IDs 92468 and 92469.
		int base = 90000 + (int) (System.nanoTime() % 4000) * 2;
		File f = File.createTempFile("codigos", ".txt");
		// The second line has spaces around the equals sign; both names must come back trimmed as
		// written.
		Files.write(f.toPath(), (base + "=Codigo de teste A\n" + (base + 1) + " = Codigo de teste B\n").getBytes(StandardCharsets.UTF_8));
		FillDBNFeCodes.main(args("-xml", cfg(), "-o", f.getPath()));
		try (Connection c = ManagerFixture.banco();
				PreparedStatement s = c.prepareStatement("select NAME from CODIGONFE where ID in (?, ?) order by ID")) {
			s.setInt(1, base);
			s.setInt(2, base + 1);
			ResultSet r = s.executeQuery();
			assertTrue(r.next());
			assertEquals("Codigo de teste A", r.getString(1));
			assertTrue(r.next());
			assertEquals("Codigo de teste B", r.getString(1));
		}
		f.delete();
	}

	@Test
	public void generateRetornoReenviaNotasAosListeners() throws Exception {
		String[] nota = ManagerFixture.nota();
		autorizadas(nota);
		// nota[0] has a three-character prefix before the 44-digit key, so characters 28 to 36 are
		// the nine-digit note number; parseInt drops the leading zeros, e.g. 000000123 becomes
		// 123.
		String numero = String.valueOf(Integer.parseInt(nota[0].substring(28, 37)));
		// A synchronized Vector, because the RMI thread adds ids while this thread reads them.
		List<String> recebidas = new Vector<String>();
		// Dynamic proxy listener: atualizarNota records the note id, tipoListener answers
		// TTINFE_COCKPIT, and every other call returns null.
		GerenciadorListener ouvinte = (GerenciadorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GerenciadorListener.class }, (p, m, a) -> {
					if (m.getName().equals("atualizarNota"))
						recebidas.add(((EstadoNFe) a[0]).getId());
					return m.getName().equals("tipoListener") ? "TTINFE_COCKPIT" : null;
				});
		// Exported on an anonymous port so the manager can call back into this JVM through the
		// stub.
		GerenciadorListener stub = (GerenciadorListener) UnicastRemoteObject.exportObject(ouvinte, 0);
		try {
			ManagerFixture.gerenciador().registrarListener(stub);
			GenerateRetorno.main(args("-xml", cfg(), "-porta", porta(), "-cnpj", CNPJ, "-ip", "1", "-ip", numero, "-ip", numero));
			// Polls for up to 5 seconds (100 × 50 ms), since the callback arrives asynchronously.
			for (int i = 0; i < 100 && !recebidas.contains(nota[0]); i++)
				Thread.sleep(50);
			assertTrue(recebidas.contains(nota[0]));
		} finally {
			// Forced unexport, so the RMI listener does not outlive the test even if a call is
			// still in progress.
			UnicastRemoteObject.unexportObject(ouvinte, true);
		}
	}

	@Test
	public void iniciarUsuarioCriaUsuarioComTodosOsCnpjs() throws Exception {
		// A nanoTime suffix keeps the login unique between runs against the same database.
		String login = "op" + System.nanoTime();
		new IniciarUsuarioLanledor().criarUsuario(login, "segredo");
		try (Connection c = ManagerFixture.banco();
				PreparedStatement s = c.prepareStatement(
						"select p.SENHAS, p.CADASTRAR, p.NOTAS from USUARIO u join PERFIL p on p.ID = u.PERFIL_ID where u.ID = ?")) {
			s.setString(1, login);
			ResultSet r = s.executeQuery();
			assertTrue(r.next());
			// All three profile flags must be set for the new user.
			assertTrue(r.getBoolean(1) && r.getBoolean(2) && r.getBoolean(3));
		}
		// The profile must also list the fixture's CNPJ, read back through the manager rather than
		// SQL.
		assertTrue(java.util.Arrays.asList(ManagerFixture.gerenciador().obterUsuario(login, "nulo").getPerfil().getCnpjs()).contains(CNPJ));
	}

	@Test
	public void limparBancoDadosApagaAsNotasAutorizadasDoPeriodo() throws Exception {
		String[] nota = ManagerFixture.nota();
		autorizadas(nota);
		// The period is just today, the day the note was authorized.
		LimparBancoDados.main(args("-xml", cfg(), "-cnpj", CNPJ, "-data_inicio", hoje(), "-data_fim", hoje()));
		assertNull(ManagerFixture.linha(nota[0]));
	}

	@Test
	public void clasificatorArquivaXMLAntigo() throws Exception {
		// Source client folder with XML, PDF and PS subfolders, and the archive destination the
		// tool is expected to write under target/backup.
		File origem = new File("target/backup/origem/cliente"), destino = new File("target/backup/destino");
		for (String d : new String[] { "XML", "PDF", "PS" })
			new File(origem, d).mkdirs();
		destino.mkdirs();
		String antiga = "NFe35250111222333000181550010000000011123456780";
		// The second sample note gets today's date in dhEmi, so it is recent and must stay in
		// place.
		String nova = ManagerFixture.ler("exemplo/nfe-2.xml").replaceAll("<dhEmi>\\d{4}-\\d\\d-\\d\\d",
				"<dhEmi>" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		Files.copy(new File("exemplo/nfe.xml").toPath(), new File(origem, "XML/" + antiga + "-nfe.xml").toPath());
		// A protocol file named after the CNPJ, which must be archived along with the old note.
		Files.write(new File(origem, "XML/NFe_" + CNPJ + "_1_000000001_prot.xml").toPath(), "<nfeProc/>".getBytes());
		Files.write(new File(origem, "XML/nova-nfe.xml").toPath(), nova.getBytes(StandardCharsets.UTF_8));
		new File(origem, "PDF/" + antiga + ".pdf").createNewFile();
		// A stray non-XML file, which the tool is expected to remove from the source.
		new File(origem, "XML/nota.txt").createNewFile();

		Clasificator.main(args());

		// Folder expected for the old note: the CNPJ followed by _202501.
		File arquivo = new File(destino, CNPJ + "_202501");
		assertTrue(new File(arquivo, antiga + "-nfe.xml").exists());
		assertTrue(new File(arquivo, "NFe_" + CNPJ + "_1_000000001_prot.xml").exists());
		assertFalse(new File(origem, "XML/" + antiga + "-nfe.xml").exists());
		assertTrue(new File(origem, "XML/nova-nfe.xml").exists());
		assertFalse(new File(origem, "PDF/" + antiga + ".pdf").exists());
		assertFalse(new File(origem, "XML/nota.txt").exists());
	}

	@Test
	public void checkXMLTXTApontaNotaComItensDiferentes() throws Exception {
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota();
		autorizadas(a, b);
		// The text files sit two levels below the root, so the tool must descend into subfolders.
		File raiz = Files.createTempDirectory("txt").toFile(), sub = new File(raiz, "2025/jan");
		sub.mkdirs();
		Files.write(new File(sub, a[0] + ".txt").toPath(), "1000|cab\n3000|item\n".getBytes());
		// b's text has two 3000 lines against a's one, the difference the tool must report.
		Files.write(new File(sub, b[0] + ".txt").toPath(), "1000|cab\n3000|item\n3000|item\n".getBytes());
		// Both the log and the copy of the problem note's text land in the working folder, so they
		// are deleted in finally.
		File log = new File("log_check.log"), copia = new File(b[0] + ".txt");
		try {
			// Dates span today to tomorrow so both freshly authorized notes fall in the range.
			CheckXMLTXT.main(args("-xml", cfg(), "-o", raiz.getPath(), "-config", "CHAVE.txt", "-data_inicio", hoje(), "-data_fim", amanha()));
			String texto = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			assertTrue(texto, texto.contains("Nota com problemas: " + b[0]));
			// a must not appear at all, so the log holds no false positive.
			assertFalse(texto, texto.contains(a[0]));
			assertTrue(copia.exists());
		} finally {
			log.delete();
			copia.delete();
		}
	}

	@Test
	public void geradorDPECAssinaEEnviaNotasEmDPEC() throws Exception {
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota();
		DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		// Two rows saved directly as GERADA in DPEC contingency mode, the input GeradorDPEC picks
		// up, without sending them to the manager.
		for (String[] n : new String[][] { a, b }) {
			EstadoNFe e = new EstadoNFe();
			e.setId(n[0]);
			e.setAmbiente(ManagerFixture.TPAMB);
			e.setCnpj(CNPJ);
			e.setEstado(ESTADO_NFE.GERADA);
			e.setModoOperacao(PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC);
			e.setXmlString(n[1]);
			e.setDataGerada(new Date());
			dao.salvar(e);
		}
		try {
			GeradorDPEC.main(args("-xml", cfg(), "-porta", porta(), "-cnpj", CNPJ));
			File arquivo = null;
			// More than one DPEC_ file for the CNPJ may exist in the folder; the lot is the one
			// that contains a's key without its prefix.
			for (File f : ManagerFixture.pasta.listFiles())
				if (f.getName().startsWith("DPEC_" + CNPJ) && ManagerFixture.ler(f.getPath()).contains(a[0].substring(3)))
					arquivo = f;
			String lote = ManagerFixture.ler(arquivo.getPath());
			assertTrue(lote.contains(b[0].substring(3)) && lote.contains("<SignatureValue>"));
			// Generating the lot also records b in CheckNFeDPEC's register.
			assertTrue(new CheckNFeDPEC().isNFeDPEC(b[0]));

			// The signed lot is then sent to the homologation environment as a separate step.
			String ret = new SenderDPEC(ManagerFixture.gerenciador()).send(lote, PropriedadesSistema.ID_HOMOLOGACAO, null);
			assertTrue(ret, ret.contains("<cStat>124</cStat>"));
		} finally {
			// The rows were inserted directly, so they are deleted by JDBC to keep them out of
			// later tests.
			try (Connection c = ManagerFixture.banco(); PreparedStatement s = c.prepareStatement("delete from ESTADONFE where ID in (?, ?)")) {
				s.setString(1, a[0]);
				s.setString(2, b[0]);
				s.executeUpdate();
			}
			new File(".dpec_nfe").delete(); // CheckNFeDPEC's register, in the working folder
		}
	}

	@Test
	public void mailSenderEnviaArquivoDeTeste() throws Exception {
		int porta;
		// Borrows a free port from the OS and closes the socket at once, so GreenMail can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			porta = s.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(porta, "localhost", "smtp"));
		smtp.start();
		try {
			MailSender.main(args("-xml", cfg(), "-cnpj", CNPJ, "-porta_email", String.valueOf(porta)));
			MimeMessage[] m = smtp.getReceivedMessages();
			// Exactly one message: the tool's test mail.
			assertEquals(1, m.length);
			assertEquals("destinatario@localhost", m[0].getAllRecipients()[0].toString());
			// Body part 1, the second part after the text, is the attached configuration file.
			assertEquals("configuracao.xml", ((MimeMultipart) m[0].getContent()).getBodyPart(1).getFileName());
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void dramevexRPSAssinaCadaRpsEOLote() throws Exception {
		File pfx = new File(ManagerFixture.pasta, "empresa.pfx");
		// Template for one RPS; String.format fills the Id suffix and the number with the same
		// value.
		String rps = "<Rps><InfRps Id=\"r%d\"><IdentificacaoRps><Numero>%d</Numero></IdentificacaoRps></InfRps></Rps>";
		String xml = "<EnviarLoteRpsEnvio xmlns=\"http://www.abrasf.org.br/nfse.xsd\">\n<LoteRps Id=\"lote1\"><NumeroLote>1</NumeroLote>"
				+ "<ListaRps>\n" + String.format(rps, 1, 1) + "\n" + String.format(rps, 2, 2) + "</ListaRps></LoteRps></EnviarLoteRpsEnvio>";
		// Signs in memory with the fixture's certificate and password; no tool main is involved.
		String assinado = new DramevexRPS(pfx.getPath(), "teste123").sign(xml);
		assertTrue(assinado, assinado.startsWith("<EnviarLoteRpsEnvio"));
		// A reference must exist for each RPS and for the lot, three in all.
		for (String uri : new String[] { "#r1", "#r2", "#lote1" })
			assertTrue(assinado, assinado.contains("URI=\"" + uri + "\""));
	}

	@Test
	public void printGNREAssociaPdfDaNota() throws Exception {
		File pasta = Files.createTempDirectory("gnre").toFile();
		String com = ManagerFixture.nota()[0], sem = ManagerFixture.nota()[0];
		// Only com gets a PDF, named after its nine-digit number plus _gnre.pdf; sem has none.
		File pdf = new File(pasta, com.substring(28, 37) + "_gnre.pdf");
		pdf.createNewFile();
		// Points -config at the temporary folder, where PrintGNRE looks for PDFs; the @After
		// method restores the fixture's options.
		PropriedadesMain.processarComandos(args("-config", pasta.getPath()));
		PrintGNRE p = new PrintGNRE();
		p.print(com, new Date(), CNPJ, "MG");
		p.print(sem, new Date(), CNPJ, "MG");
		DAOGenerico<GNRE> dao = new DAOGenerico<GNRE>(GNRE.class);
		GNRE g = dao.buscarPorIdObject(com);
		// The note with a PDF becomes COMPLETO and keeps the PDF's absolute path.
		assertEquals(GNRE.ESTADO_GNRE.COMPLETO, g.getEstado());
		assertEquals(pdf.getAbsolutePath(), g.getFilename());
		assertEquals(GNRE.ESTADO_GNRE.SEM_PDF, dao.buscarPorIdObject(sem).getEstado());
	}

	@Test
	public void mensageiroJMXAgentEncontraOAgente() throws Exception {
		// register runs on a daemon thread because it may block; the daemon flag keeps it from
		// holding the JVM open.
		Thread t = new Thread(() -> new MensageiroJMXAgent().register());
		t.setDaemon(true);
		t.start();
		ObjectName nome = new ObjectName("msn:type=msn,name=agente");
		// Waits up to 2 seconds (100 × 20 ms) for the MBean to appear in the platform server.
		for (int i = 0; i < 100 && !ManagementFactory.getPlatformMBeanServer().isRegistered(nome); i++)
			Thread.sleep(20);
		PrintStream out = System.out;
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// Captures stdout, because main prints what it finds instead of returning it.
		System.setOut(new PrintStream(saida, true));
		try {
			MensageiroJMXAgent.main(args());
		} finally {
			// stdout is restored even if main fails, so later tests print normally.
			System.setOut(out);
		}
		// The output must hold an arrow line for the agent named agente.
		assertTrue(saida.toString(), saida.toString().contains("->") && saida.toString().contains("name=agente"));
	}

	@Test
	public void statePersitenceGuardaOModoPorCnpj() throws Exception {
		File f = File.createTempFile("estados", ".txt");
		// One line per CNPJ with its mode name; the second line carries a mode name the tool does
		// not know.
		Files.write(f.toPath(), (CNPJ + "=CONTINGENCIA_DPEC\n77666555000144=INEXISTENTE\n").getBytes());
		StatePersitence.main(args(f.getPath()));
		List<String> linhas = Files.readAllLines(f.toPath());
		// After main, the file keeps the fixture's CNPJ line and also holds 12343=NORMAL.
		assertTrue(linhas.toString(), linhas.contains(CNPJ + "=CONTINGENCIA_DPEC") && linhas.contains("12343=NORMAL"));
		// A new StatePersitence reading the same file returns the stored mode for the CNPJ.
		assertEquals(PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC, new StatePersitence(f.getPath()).getState(CNPJ));
		f.delete();
	}
}
