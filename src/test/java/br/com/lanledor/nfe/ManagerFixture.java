package br.com.lanledor.nfe;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.main.IniciarGerenciador;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorSenhas;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import sefaz.SefazStandIn;

/**
 * One running manager per test JVM, started the way the README starts it: IniciarGerenciador in
 * local mode (GerenciadorOnce) with its own RMI registry, on the example setup of exemplo/ pointed
 * at throwaway things: the SEFAZ stand-in in-process on a free port, a PKCS#12 made by keytool, a
 * temp working folder and the test database (nfe_test, or the one the JVM's JPA factory already
 * uses). The PFX password is stored beforehand as the manager keeps it (table Propriedades), so
 * nothing is asked on the console.
 *
 * Entry points for tests:
 * - {@link #gerenciador()} starts everything on the first call and returns the manager as a client
 *   gets it: looked up in the RMI registry (port {@link #porta}).
 * - {@link #nota(String)} / {@link #nota(String, String)}: a note from exemplo/nfe.xml with a new
 *   number and its access key (CNPJ emitter {@link #CNPJ}); {@link #enviar(String[])} sends it the
 *   way a connector does (RMI enviarNota).
 * - {@link #esperar(String, ESTADO_NFE...)} waits for a note to reach one of the states and returns
 *   its ESTADONFE row; {@link #banco()} opens the test database.
 * - {@link #CNPJ_IRREGULAR}: a recipient the stand-in answers with "uso denegado" (302).
 * - {@link #opcoes()} gives the manager's command line again (PropriedadesMain is static; a tool run
 *   with other options changes it).
 * - {@link #smtp}: GreenMail on a free port, the manager's SMTP (-email -porta_email, recipients file
 *   folder -o {@link #pasta}/emails); -printer and -boleto are on, the printers are the
 *   stand-in's (impressoras.dir = {@link #pasta}/impressoras).
 */
public class ManagerFixture {

	public static final String CNPJ = "11222333000181";
	public static final String CNPJ_DESTINO = "11444777000161";
	public static final String CNPJ_IRREGULAR = "99888777000155";
	public static final String TPAMB = "2";

	public static SefazStandIn sefaz;
	public static File pasta;
	public static String configuracao;
	public static String url;
	public static int porta;
	public static GreenMail smtp;
	private static GerenciadorInterface ger;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static synchronized GerenciadorInterface gerenciador() throws Exception {
		if (ger != null)
			return ger;
		pasta = Files.createTempDirectory("nfe-manager").toFile();
		System.setProperty("sefaz.irregulares", CNPJ_IRREGULAR);
		int portaSefaz = livre();
		sefaz = new SefazStandIn();
		sefaz.start(portaSefaz);

		String pfx = new File(pasta, "empresa.pfx").getAbsolutePath();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "empresa",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=EMPRESA EXEMPLO LTDA:" + CNPJ,
				"-storetype", "PKCS12", "-keystore", pfx, "-storepass", "teste123", "-keypass", "teste123").inheritIO().start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool falhou");

		url = DAOGenerico.fact != null ? (String) DAOGenerico.fact.getProperties().get("javax.persistence.jdbc.url")
				: "jdbc:mysql://127.0.0.1:3306/nfe_test?createDatabaseIfNotExist=true";
		File servicos = new File(pasta, "servicos.xml");
		Files.write(servicos.toPath(), ler("exemplo/servicos.xml").replace("127.0.0.1:8090", "127.0.0.1:" + portaSefaz)
				.getBytes(StandardCharsets.UTF_8));
		String cfg = ler("exemplo/configuracao.xml")
				.replaceAll("<urlBancoDados>.*</urlBancoDados>", "<urlBancoDados>" + url.replace("&", "&amp;") + "</urlBancoDados>")
				.replaceAll("<diretorioArquivos>.*</diretorioArquivos>", "<diretorioArquivos>" + pasta + "</diretorioArquivos>")
				.replace("exemplo/empresa.pfx", pfx).replace("exemplo/servicos.xml", servicos.getAbsolutePath())
				.replaceAll("<timeout>\\d+</timeout>", "<timeout>1000</timeout>");
		configuracao = new File(pasta, "configuracao.xml").getAbsolutePath();
		Files.write(new File(configuracao).toPath(), cfg.getBytes(StandardCharsets.UTF_8));

		// the password the operator types on the first start, kept where the manager looks for it
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setUrl(url);
		bd.setNomeDriver("com.mysql.cj.jdbc.Driver");
		bd.setUsuario("root");
		bd.setSenha("");
		bd.setToplinkProp("create-or-extend-tables");
		PropriedadesSistema.setBdConfig(bd);
		new GerenciadorSenhas().salvarSenha(pfx, "teste123");

		smtp = new GreenMail(new ServerSetup(livre(), "localhost", "smtp"));
		smtp.start();
		new File(pasta, "emails").mkdirs();
		System.setProperty("impressoras.dir", new File(pasta, "impressoras").getPath());
		porta = livre();
		IniciarGerenciador.main(opcoes());
		for (int i = 0; ger == null; i++) {
			try {
				ger = (GerenciadorInterface) LocateRegistry.getRegistry("localhost", porta).lookup("gerenciador");
			} catch (Exception e) {
				if (i > 300)
					throw e;
				Thread.sleep(100);
			}
		}
		return ger;
	}

	/** The manager's command line (README): -xml configuracao.xml -local -rmiregistry, on the fixture's port. */
	public static String[] opcoes() {
		return new String[] { "-xml", configuracao, "-local", "-rmiregistry", "-porta", String.valueOf(porta), "-email", "-porta_email",
				String.valueOf(smtp.getSmtp().getPort()), "-o", new File(pasta, "emails").getPath(), "-printer", "-boleto" };
	}

	private static int livre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static String ler(String arquivo) throws Exception {
		return new String(Files.readAllBytes(new File(arquivo).toPath()), StandardCharsets.UTF_8);
	}

	/** {id, xml} of a new note to CNPJ_DESTINO. */
	public static String[] nota() throws Exception {
		return nota(CNPJ, CNPJ_DESTINO);
	}

	public static String[] nota(String destino) throws Exception {
		return nota(CNPJ, destino);
	}

	/**
	 * {id, xml}: exemplo/nfe.xml with a random number and code, its access key with cUF 35 and the
	 * CNPJ given for the key (another than the emitter's makes the stand-in reject it).
	 */
	public static String[] nota(String cnpjChave, String destino) throws Exception {
		String nNF = String.valueOf(1 + RANDOM.nextInt(999999999));
		String cNF = String.format("%08d", RANDOM.nextInt(100000000));
		String k43 = "352501" + cnpjChave + "55001" + String.format("%09d", Integer.parseInt(nNF)) + "1" + cNF;
		String dv = GerenciadorChavesNota.calcularDV(k43);
		String id = "NFe" + k43 + dv;
		String xml = ler("exemplo/nfe.xml").replaceAll("Id=\"NFe\\d+\"", "Id=\"" + id + "\"")
				.replace("<nNF>1</nNF>", "<nNF>" + nNF + "</nNF>").replace("<cNF>12345678</cNF>", "<cNF>" + cNF + "</cNF>")
				.replace("<cDV>0</cDV>", "<cDV>" + dv + "</cDV>").replace(CNPJ_DESTINO, destino);
		return new String[] { id, xml };
	}

	/** Sends the note as a connector does: RMI enviarNota with the note's key, CNPJs and tpAmb. */
	public static void enviar(String[] nota) throws Exception {
		String destino = nota[1].replaceAll("(?s).*<dest>\\s*<CNPJ>(\\d+)</CNPJ>.*", "$1");
		gerenciador().enviarNota(CNPJ, destino, nota[0], TPAMB, nota[1], new Date(), null);
	}

	public static Connection banco() throws Exception {
		return DriverManager.getConnection(url, "root", "");
	}

	/**
	 * Columns ESTADO (ordinal of ESTADO_NFE), ESTADONFE, PROTOCOLO, MOTIVOERRO, LOTE_ID, DATAGERADA of
	 * the note, or null.
	 */
	public static Object[] linha(String id) throws Exception {
		try (Connection c = banco();
				PreparedStatement s = c.prepareStatement(
						"select ESTADO, ESTADONFE, PROTOCOLO, MOTIVOERRO, LOTE_ID, DATAGERADA from ESTADONFE where ID = ? and AMBIENTE = ?")) {
			s.setString(1, id);
			s.setString(2, TPAMB);
			try (ResultSet r = s.executeQuery()) {
				return r.next() ? new Object[] { r.getInt(1), r.getObject(2), r.getString(3), r.getString(4), r.getString(5), r.getTimestamp(6) } : null;
			}
		}
	}

	/** Waits up to 60 s until the note is in one of the states; returns its row (see linha). */
	public static Object[] esperar(String id, ESTADO_NFE... estados) throws Exception {
		List<ESTADO_NFE> l = Arrays.asList(estados);
		Object[] r = null;
		for (int i = 0; i < 600; i++) {
			r = linha(id);
			if (r != null && l.contains(ESTADO_NFE.values()[(Integer) r[0]]))
				return r;
			Thread.sleep(100);
		}
		throw new AssertionError("nota " + id + " nao chegou a " + l + ": " + (r == null ? "sem linha" : Arrays.toString(r)));
	}
}
