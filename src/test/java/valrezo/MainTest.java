/*
 * Tests valrezo.Main's command line by starting it as a separate JVM with the same classpath,
 * since the program ends the process itself. executar collects the combined stdout and stderr into
 * saida and returns the exit code, so each assertion reads the output of the last run. Help and a
 * full set of options exit 0, while a missing value, a missing required option or an unknown
 * option exits 1.
 */
package valrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** valrezo.Main's command line (README "Operator tools"), run as its own JVM: it ends the process itself. */
public class MainTest {

	/**
	 * Combined output of the last executar call, read by the assertions that follow it.
	 */
	private String saida;

	private int executar(String... args) throws Exception {
		// Starts the JVM of the running JDK with this test's classpath and Main's class name,
		// followed by the given arguments.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Main.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout so error messages end up in saida too.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			// The output is read to the end before waitFor, so a full pipe cannot block the child
			// process.
			in.transferTo(b);
		}
		saida = b.toString();
		return p.waitFor();
	}

	@Test
	public void ajudaOpcoesObrigatoriasEDesconhecidas() throws Exception {
		assertEquals(0, executar("-h"));
		assertTrue(saida, saida.contains("-x arquivo: arquivo xml da nota") && saida.contains("-o arquivo: arquivo xml de saida"));
		// With both required options present, the run must exit 0; saida is the failure message if
		// it does not.
		assertEquals(saida, 0, executar("-x", "nota.xml", "-o", "saida.xml"));
		assertEquals(1, executar("-x", "nota.xml"));
		assertTrue(saida, saida.contains("Opcao obrigatoria ausente: -o"));
		// -x with no file after it also exits 1.
		assertEquals(1, executar("-x"));
		// An unknown option exits 1 even when all the required ones are present.
		assertEquals(1, executar("-z", "-x", "nota.xml", "-o", "saida.xml"));
		assertTrue(saida, saida.contains("Opcao desconhecida: -z"));
	}
}
