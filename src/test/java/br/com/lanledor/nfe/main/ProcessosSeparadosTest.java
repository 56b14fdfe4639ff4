/*
 * Runs the manager and its companion processes as separate JVMs: mensageiro, sender, controller,
 * print module, activatable mensageiro and the Windows service wrapper. Through the RMI registry
 * on port 1099, it checks that notes still reach AUTORIZADA. The NAME_ASCENDING order matters:
 * processes started by one test stay in the processos map and are reused by later tests through
 * mensageiroESender, while g_servicoWindows stops them all and replaces the manager. Each child's
 * output goes to its own log file in the fixture folder, and the generic esperar retries a
 * callable for up to 60 s because the children start asynchronously. parar kills every child after
 * the class.
 */
package br.com.lanledor.nfe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.daemon.TTIService;
import br.com.lanledor.nfe.danfe.LanledorIntImpl;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.main.persistence.IniciarMensageiroActived;
import br.com.lanledor.nfe.mensageiro.MensageiroRemote;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;

import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The manager without local mode and the processes that join it over RMI, each a JVM started as
 * the README starts it (same flags and classpath as this test JVM), on the fixture's setup. They
 * use the RMI registry on the fixed port 1099, as the code does; no other test uses that port.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProcessosSeparadosTest {

	/**
	 * Maps a name to its process. The name is also the log file name, and the keys "mensageiro"
	 * and "sender" stop mensageiroESender from starting those two twice.
	 */
	private static final Map<String, Process> processos = new HashMap<>();
	private static GerenciadorInterface ger;

	@BeforeClass
	public static void gerenciador() throws Exception {
		// The fixture is set up first, so that its configuration file and folder exist for the
		// manager JVM.
		ManagerFixture.gerenciador();
		iniciar("gerenciador", IniciarGerenciador.class, "-xml", ManagerFixture.configuracao, "-rmiregistry");
		// The registry lookup is retried until the manager has bound "gerenciador".
		ger = esperar(() -> (GerenciadorInterface) LocateRegistry.getRegistry("localhost", 1099).lookup("gerenciador"));
	}

	@AfterClass
	public static void parar() throws Exception {
		// Each child is force-killed and waited for, so no child outlives the class.
		for (Process p : processos.values())
			p.destroyForcibly().waitFor();
	}

	@Test
	public void a_semGerenciadorMensageiroSai100ESender1001() throws Exception {
		// A free port on which nothing listens, so neither child can reach a manager. The
		// mensageiro must exit with 100. The sender's exit status is -1001 reduced to its low
		// byte, -1001 & 0xff = 23.
		String porta = String.valueOf(livre());
		Process m = iniciar("mensageiro-sem", IniciarMensageiro.class, "-ip", "localhost", "-porta", porta, "-xml", ManagerFixture.configuracao);
		Process s = iniciar("sender-sem", IniciarSender.class, "-ip", "localhost", "-porta", porta, "-xml", ManagerFixture.configuracao,
				"-cnpj", ManagerFixture.CNPJ);
		assertEquals(100, m.waitFor());
		assertEquals(-1001 & 0xff, s.waitFor());
	}

	@Test
	public void b_mensageiro() throws Exception {
		mensageiroESender();
		// A registered mensageiro shows that the child joined the manager.
		assertFalse(ger.obterMensageiros().isEmpty());
		autorizada(ger, ManagerFixture.nota());
	}

	@Test
	public void c_sender() throws Exception {
		mensageiroESender();
		String[] nota = ManagerFixture.nota();
		// A signature on infNFe shows that the sender is serving signing requests.
		assertTrue(ger.assinar(ManagerFixture.CNPJ, nota[1], "infNFe").contains("SignatureValue"));
		autorizada(ger, nota);
	}

	@Test
	public void d_controle() throws Exception {
		mensageiroESender();
		iniciar("controle", IniciarControle.class, "-ip", "localhost", "-xml", ManagerFixture.configuracao);
		// Waits until the manager lists at least one controller.
		esperar(() -> ger.obterControles().isEmpty() ? null : true);
		// two notes go in one batch, whose receipt the controller polls
		String[] n1 = ManagerFixture.nota(), n2 = ManagerFixture.nota();
		enviar(ger, n1);
		enviar(ger, n2);
		Object[] r1 = ManagerFixture.esperar(n1[0], ESTADO_NFE.AUTORIZADA), r2 = ManagerFixture.esperar(n2[0], ESTADO_NFE.AUTORIZADA);
		// Element 4 of the two notes' rows must be equal.
		assertEquals(r1[4], r2[4]);
	}

	@Test
	public void e_impressao() throws Exception {
		mensageiroESender();
		// The print module starts with no arguments; its log shows when it is ready and which note
		// it received.
		File log = log(iniciar("impressao", LanledorIntImpl.class));
		esperar(() -> ler(log).contains("Modulo Impressao Iniciado") ? true : null);
		String[] nota = ManagerFixture.nota();
		autorizada(ger, nota);
		// An "idNota:" line with the key shows that the print module received the job.
		esperar(() -> ler(log).contains("idNota:" + nota[0]) ? true : null);
	}

	@Test
	public void f_mensageiroAtivavel() throws Exception {
		mensageiroESender();
		iniciar("ativavel", IniciarMensageiroActived.class, "-xml", ManagerFixture.configuracao);
		// The activatable mensageiro is looked up under "Mensageiro" and sent the note directly,
		// without going through the manager.
		MensageiroRemote msn = esperar(() -> (MensageiroRemote) LocateRegistry.getRegistry(1099).lookup("Mensageiro"));
		String[] nota = ManagerFixture.nota();
		msn.enviarNota(ManagerFixture.CNPJ, ManagerFixture.CNPJ_DESTINO, nota[0], ManagerFixture.TPAMB, nota[1], new Date(), null);
		ManagerFixture.esperar(nota[0], ESTADO_NFE.AUTORIZADA);
	}

	@Test
	public void g_servicoWindows() throws Exception {
		// Kills every child and clears the map, so that mensageiroESender starts a new mensageiro
		// and sender for the service's manager.
		parar();
		processos.clear();
		// The main class is servico.ServicoWindows, given the TTIService class name and
		// "windowsService", followed by the manager's options.
		Process servico = iniciar("servico", "servico.ServicoWindows", TTIService.class.getName(), "windowsService", "-xml",
				ManagerFixture.configuracao, "-rmiregistry");
		GerenciadorInterface g = esperar(() -> (GerenciadorInterface) LocateRegistry.getRegistry("localhost", 1099).lookup("gerenciador"));
		// mensageiroESender's waits call ger, so ger must point at the new manager.
		ger = g;
		mensageiroESender();
		autorizada(g, ManagerFixture.nota());
		// Writing "stop" to the service's stdin must end it with exit code 0; afterwards a call to
		// the manager must throw RemoteException.
		try (OutputStream in = servico.getOutputStream()) {
			in.write("stop\n".getBytes());
		}
		assertEquals(0, servico.waitFor());
		try {
			g.obterCNPJRegistrados();
			fail("o gerenciador ainda responde");
		} catch (java.rmi.RemoteException e) {
		}
	}

	private static void mensageiroESender() throws Exception {
		// Each process is started only once across the whole class.
		if (!processos.containsKey("mensageiro"))
			iniciar("mensageiro", IniciarMensageiro.class, "-ip", "localhost", "-xml", ManagerFixture.configuracao);
		if (!processos.containsKey("sender")) {
			Process p = iniciar("sender", IniciarSender.class, "-ip", "localhost", "-xml", ManagerFixture.configuracao, "-cnpj", ManagerFixture.CNPJ);
			// the fixture's PFX password, typed in if the sender asks (table Propriedades wiped by a tool test)
			try (OutputStream in = p.getOutputStream()) {
				in.write("teste123\n".getBytes());
			}
		}
		// Ready means a mensageiro is registered and a minimal XML can be signed, which needs the
		// sender.
		esperar(() -> ger.obterMensageiros().isEmpty() ? null : true);
		esperar(() -> ger.assinar(ManagerFixture.CNPJ, "<a><b Id=\"x\"/></a>", "b"));
	}

	private static void enviar(GerenciadorInterface g, String[] nota) throws Exception {
		g.enviarNota(ManagerFixture.CNPJ, ManagerFixture.CNPJ_DESTINO, nota[0], ManagerFixture.TPAMB, nota[1], new Date(), null);
	}

	private static void autorizada(GerenciadorInterface g, String[] nota) throws Exception {
		enviar(g, nota);
		ManagerFixture.esperar(nota[0], ESTADO_NFE.AUTORIZADA);
	}

	/** Starts the class's main in a JVM of its own, output to <name>.log in the fixture's folder. */
	private static Process iniciar(String nome, Class<?> principal, String... args) throws Exception {
		return iniciar(nome, principal.getName(), args);
	}

	/**
	 * Same java binary, JVM arguments and classpath as this JVM, then the main class and its
	 * arguments; stderr is merged into the log file.
	 */
	private static Process iniciar(String nome, String principal, String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), principal));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(ManagerFixture.pasta, nome + ".log")).start();
		processos.put(nome, p);
		return p;
	}

	/**
	 * Finds the name by process identity to build the log path; it returns null for a process not
	 * in the map.
	 */
	private static File log(Process p) {
		for (Map.Entry<String, Process> e : processos.entrySet())
			if (e.getValue() == p)
				return new File(ManagerFixture.pasta, e.getKey() + ".log");
		return null;
	}

	private static String ler(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/** Calls until it gives a value (not null, no exception), up to 60 s. */
	private static <T> T esperar(Callable<T> c) throws Exception {
		// The last exception is kept as the cause of the timeout error; 600 tries at 100 ms make
		// 60 s.
		Exception ultimo = null;
		for (int i = 0; i < 600; i++) {
			try {
				T v = c.call();
				if (v != null)
					return v;
			} catch (Exception e) {
				ultimo = e;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("esperou 60 s", ultimo);
	}

	/**
	 * Binding port 0 and closing the socket gives a port that is free at that moment.
	 */
	private static int livre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
