/*
 * Tests how the "ifs", "cnpj" and "erp" e-mail types choose recipients, by running SendEmailThread
 * synchronously against a GreenMail server started for each call. The class setup configures MySQL
 * only when no persistence factory exists, writes a temporary protocol XML and fills contato_email
 * in a separate "ifs" database with two addresses for one CNPJ. Each enviar call starts a fresh
 * server on a free port, rewrites the static properties with -email, the port and the type, and
 * returns the distinct TO lists received. restaurar reapplies the fixture's options when the
 * fixture's manager is running, because enviar replaces them.
 */
package br.com.lanledor.nfe.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.danfe.SendEmailThread;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.util.EmailFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Recipient choice of the e-mail types other than "bancodados" (EnvioEmailTest): "ifs" reads the
 * ERP's contato_email (bundle ifs_email), "cnpj" the emails_cnpj bundle, "erp" the addresses the ERP
 * gave for the note (EmailFinder); each as SendEmailThread runs it after the print.
 */
public class ModosEnvioEmailTest {

	/**
	 * Access key of its own, different from the one in EnvioEmailTest.
	 */
	private static final String CHAVE = "NFe35240511222333000181550010000043211123456780";
	/**
	 * The CNPJ that has contact rows in the ERP table.
	 */
	private static final String CNPJ_IFS = "44555666000199";
	private static File xml;
	private GreenMail smtp;

	@BeforeClass
	public static void preparar() throws Exception {
		if (DAOGenerico.fact == null) {
			BaseDadosConfig bd = new BaseDadosConfig();
			bd.setUrl("jdbc:mysql://127.0.0.1:3306/nfe_print?createDatabaseIfNotExist=true");
			bd.setNomeDriver("com.mysql.cj.jdbc.Driver");
			bd.setUsuario("root");
			bd.setSenha("");
			bd.setToplinkProp("create-or-extend-tables");
			PropriedadesSistema.setBdConfig(bd);
		}
		// The temporary file name is CHAVE, then a random part, then "_prot.xml"; its parent, the
		// temporary folder, is passed to SendEmailThread as the folder.
		xml = Files.createTempFile(CHAVE, "_prot.xml").toFile();
		Files.write(xml.toPath(), "<nfeProc/>".getBytes());
		// the ERP's table the ifs_email bundle names
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/ifs?createDatabaseIfNotExist=true", "root", "");
				Statement s = c.createStatement()) {
			s.execute("create table if not exists contato_email (cnpj varchar(14), email varchar(100))");
			// Old rows for the CNPJ are deleted first, so that reruns still leave exactly the two
			// addresses inserted below.
			PreparedStatement p = c.prepareStatement("delete from contato_email where cnpj = ?");
			p.setString(1, CNPJ_IFS);
			p.executeUpdate();
			p = c.prepareStatement("insert into contato_email values (?, ?)");
			for (String email : new String[] { "nfe@erp.example", "fiscal@erp.example" }) {
				p.setString(1, CNPJ_IFS);
				p.setString(2, email);
				p.executeUpdate();
			}
		}
	}

	@AfterClass
	public static void restaurar() {
		xml.delete();
		// enviar leaves the properties set for its own server, so the fixture's options are
		// restored for the test classes that use the manager.
		if (ManagerFixture.smtp != null)
			PropriedadesMain.processarComandos(ManagerFixture.opcoes());
	}

	@After
	public void parar() {
		smtp.stop();
	}

	/** Runs the mail step of the print in the given type and returns the recipients of each mail that arrived. */
	private List<List<String>> enviar(String tipo, String cnpjDestino) throws Exception {
		// A fresh port and server on each call make the received messages belong to this call
		// only.
		int porta;
		try (ServerSocket s = new ServerSocket(0)) {
			porta = s.getLocalPort();
		}
		if (smtp != null)
			smtp.stop();
		smtp = new GreenMail(new ServerSetup(porta, "localhost", "smtp"));
		smtp.start();
		// -emailtype chooses how the recipients are found.
		PropriedadesMain.processarComandos(new String[] { "-email", "-porta_email", String.valueOf(porta), "-emailtype", tipo });
		// run() executes on this thread, so every mail has been attempted when it returns.
		new SendEmailThread(null, new MailSender(), CHAVE, "2", "11222333000181", cnpjDestino, null, new String[] { xml.getPath() },
				xml.getParent()).run();
		List<List<String>> r = new ArrayList<List<String>>();
		for (MimeMessage m : smtp.getReceivedMessages()) {
			List<String> para = new ArrayList<String>();
			// Only the TO recipients are kept, and identical lists are added once, so repeated
			// mails to the same people count as one list.
			for (Address a : m.getRecipients(MimeMessage.RecipientType.TO))
				para.add(a.toString());
			if (!r.contains(para))
				r.add(para);
		}
		return r;
	}

	@Test
	public void ifsLeOsContatosDoErpOuOEnderecoPadrao() throws Exception {
		List<List<String>> r = enviar("ifs", CNPJ_IFS);
		// Exactly one distinct list, holding both ERP addresses.
		assertEquals(1, r.size());
		assertEquals(2, r.get(0).size());
		assertTrue(r.get(0).contains("nfe@erp.example") && r.get(0).contains("fiscal@erp.example"));
		// a recipient the ERP does not know gets default_email
		assertEquals("[[destinatario@localhost]]", enviar("ifs", "99888777000166").toString());
	}

	@Test
	public void cnpjUsaOPadraoDoBundleParaCnpjSemEntrada() throws Exception {
		// In "cnpj" mode, a CNPJ without an entry in the bundle gets the bundle's default address.
		assertEquals("[[destinatario@localhost]]", enviar("cnpj", "99888777000166").toString());
	}

	@Test
	public void erpMandaAoEnderecoDadoPeloErpENadaSemEle() throws Exception {
		// The address is registered under the note's key in the map that EmailFinder holds, and it
		// is removed in finally, so the next call finds no address for the note.
		EmailFinder.getEmailsdest().put(CHAVE, "compras@erp.example");
		try {
			assertEquals("[[compras@erp.example]]", enviar("erp", "99888777000166").toString());
		} finally {
			EmailFinder.getEmailsdest().remove(CHAVE);
		}
		// unknown recipient: the ERP gave no address for the note, no mail goes out
		assertEquals("[]", enviar("erp", "99888777000166").toString());
	}
}
