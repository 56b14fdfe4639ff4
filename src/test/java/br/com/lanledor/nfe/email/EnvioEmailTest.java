/*
 * Tests MailSender and SendEmailThread in the database-backed e-mail mode against a GreenMail SMTP
 * server that is started on a fresh free port before each test. The class setup sets a MySQL
 * configuration only when DAOGenerico has no factory yet, and writes a minimal protocol XML next
 * to a temporary folder. Each test points the static properties at the new port and that folder
 * with processarComandos. Recipients come either from an emails.txt file that EmailConsomer
 * consumes (cadastrar) or directly from updateEmails. The retry test stops the server to count
 * failures, then restarts it on the same port.
 */
package br.com.lanledor.nfe.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.danfe.SendEmailThread;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** E-mail of the notes in the "bancodados" type: recipients file, recipient choice and retries. */
public class EnvioEmailTest {

	/**
	 * Access key used to name the attached protocol XML, CHAVE plus "_prot.xml".
	 */
	private static final String CHAVE = "NFe35240511222333000181550010000012341123456789";
	/**
	 * Temporary folder passed with -o; the XML is written into its parent folder, not into it.
	 */
	private static File pasta;
	private static File xml;
	private GreenMail smtp;
	private int porta;

	@BeforeClass
	public static void banco() throws Exception {
		// The database is configured only when no persistence factory exists yet, so a setup made
		// by the fixture or another class is left as it is.
		if (DAOGenerico.fact == null) {
			BaseDadosConfig bd = new BaseDadosConfig();
			bd.setUrl("jdbc:mysql://127.0.0.1:3306/nfe_print?createDatabaseIfNotExist=true");
			bd.setNomeDriver("com.mysql.cj.jdbc.Driver");
			bd.setUsuario("root");
			bd.setSenha("");
			// createDatabaseIfNotExist gives an empty database, and "create-or-extend-tables" lets
			// the schema be built on it.
			bd.setToplinkProp("create-or-extend-tables");
			PropriedadesSistema.setBdConfig(bd);
		}
		pasta = Files.createTempDirectory("emails").toFile();
		// The file name is what the attachment name is compared with in the first test.
		xml = new File(pasta.getParentFile(), CHAVE + "_prot.xml");
		Files.write(xml.toPath(), "<nfeProc/>".getBytes());
	}

	@AfterClass
	public static void limpar() {
		xml.delete();
	}

	@Before
	public void iniciar() throws Exception {
		// Binding port 0 yields a free port, and the socket is closed so that GreenMail can bind
		// that port next.
		try (ServerSocket s = new ServerSocket(0)) {
			porta = s.getLocalPort();
		}
		// -porta_email is the SMTP port the sender connects to, and -o is the output folder.
		PropriedadesMain.processarComandos(new String[] { "-porta_email", String.valueOf(porta), "-o", pasta.getPath() });
		smtp = new GreenMail(new ServerSetup(porta, "localhost", "smtp"));
		// A new server is started for each test and stopped in parar, so received messages never
		// carry over between tests.
		smtp.start();
	}

	@After
	public void parar() {
		smtp.stop();
	}

	/**
	 * Collects every recipient as a set, so the assertions ignore order and the field each address
	 * came from.
	 */
	private static Set<String> destinatarios(MimeMessage m) throws Exception {
		Set<String> s = new HashSet<String>();
		for (Address a : m.getAllRecipients())
			s.add(a.toString());
		return s;
	}

	/**
	 * Loads the recipients file the way EmailConsomer polls it (every 30 s) and waits until it is
	 * consumed; when ManagerFixture's manager (-email) started the consumer, into its folder.
	 */
	private static void cadastrar(String linhas) throws Exception {
		File f = new File(ManagerFixture.smtp != null ? new File(ManagerFixture.pasta, "emails") : pasta, "emails.txt");
		// The file is written in ISO-8859-1.
		Files.write(f.toPath(), linhas.getBytes("ISO-8859-1"));
		// getInstance starts the consumer if it is not running yet.
		EmailConsomer.getInstance();
		// The consumer removes the file once it has read it. Waiting up to 350 times at 100 ms,
		// about 35 s, covers one whole 30 s polling period.
		for (int i = 0; i < 350 && f.exists(); i++)
			Thread.sleep(100);
		assertFalse("arquivo de e-mails nao foi lido", f.exists());
	}

	@Test
	public void destinatarioDoCadastroComCopiasEPadraoParaCnpjSemCadastro() throws Exception {
		// One key=value entry per line: the destination CNPJ with two comma-separated addresses,
		// the default address, subject and message, the copies address and an entry for the
		// emitter CNPJ.
		cadastrar("44555666000199=compras@cliente.example, fiscal@cliente.example\n"
				+ "default=padrao@nfe.example\ndefault_assunto=NF-e emitida\ndefault_mensagem=Segue a NF-e\n"
				+ "copias=copias@nfe.example\n11222333000181=emitente@nfe.example\n");
		MailSender sender = new MailSender();

		LogEnvioEmail log = new LogEnvioEmail();
		// With the last flag true, the mail reaches both destination addresses, the copies address
		// and the emitter's address, four recipients in all.
		sender.sendCNPJDB(CHAVE, "2", "11222333000181", "44555666000199", new String[] { xml.getPath() }, log, true);
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals(new HashSet<String>(Arrays.asList("compras@cliente.example", "fiscal@cliente.example",
				"copias@nfe.example", "emitente@nfe.example")), destinatarios(m));
		assertEquals("NF-e emitida", m.getSubject());
		assertEquals(xml.getName(), ((MimeMultipart) m.getContent()).getBodyPart(1).getFileName());
		// The log passed in is updated by the sender to ENVIADO.
		assertEquals(LogEnvioEmail.ESTADO_EMAIL.ENVIADO, log.getEstado());

		// a recipient without its own entry gets the "default" one; no copies for the carrier mail
		smtp.reset();
		sender.sendCNPJDB(CHAVE, "2", "11222333000181", "99888777000166", new String[] { xml.getPath() }, new LogEnvioEmail(), false);
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		// Only the default address is expected, without the copies or emitter addresses.
		assertEquals(new HashSet<String>(Arrays.asList("padrao@nfe.example")), destinatarios(smtp.getReceivedMessages()[0]));
	}

	@Test
	public void tentaCincoVezesQuandoOServidorNaoAtende() throws Exception {
		Hashtable<String, String> cadastro = new Hashtable<String, String>();
		cadastro.put("44555666000199", "compras@cliente.example");
		cadastro.put("default", "padrao@nfe.example");
		cadastro.put("default_assunto", "NF-e emitida");
		cadastro.put("default_mensagem", "Segue a NF-e");
		EmailConsomer.getInstance().updateEmails(cadastro);
		// With the server stopped, every send attempt fails; run() is called on this thread, so
		// the counters can be read as soon as it returns.
		smtp.stop();
		SendEmailThread t = new SendEmailThread(null, new MailSender(), CHAVE, "2", "11222333000181", "44555666000199", null,
				new String[] { xml.getPath() }, pasta.getPath());
		t.run();
		assertTrue(t.erro);
		// Five failed attempts are counted, and the mail to the destination CNPJ is not marked as
		// sent.
		assertEquals(5, t.erro_total);
		assertFalse(t.enviou_cnpj);

		// A new server on the same port lets a second thread succeed on its first attempt, with no
		// errors counted.
		smtp = new GreenMail(new ServerSetup(porta, "localhost", "smtp"));
		smtp.start();
		t = new SendEmailThread(null, new MailSender(), CHAVE, "2", "11222333000181", "44555666000199", null,
				new String[] { xml.getPath() }, pasta.getPath());
		t.run();
		assertEquals(0, t.erro_total);
		assertTrue(t.enviou_cnpj);
		assertTrue(destinatarios(smtp.getReceivedMessages()[0]).contains("compras@cliente.example"));
	}
}
