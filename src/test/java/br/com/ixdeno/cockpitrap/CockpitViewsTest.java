package br.com.ixdeno.cockpitrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.ixdeno.cockpitrap.util.GenerateSefazWSCerts;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;
import br.com.ixdeno.cockpitrap.views.GeraMyRootView;
import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the cockpit's views through the ManagerProxy calls their events make (the events need
 * a RAP UI session). Covered elsewhere: operation mode and leaving contingency (ManagerStateView,
 * LeaveContingenceView) in ContingenciaTest; logs and the extractor's zip (SystemManagerView,
 * ExtractorView) in ImpressaoEmailTest.planilhaEZipDasNotas; the advanced search's criteria
 * (AdvancedSearchView) in XMLDBConnectorExitsTest; GNRE (ImpressaoDANFEGNREView) in
 * CockpitManagerTest.gnre.
 */
public class CockpitViewsTest {

	private static ManagerProxy proxy;

	@BeforeClass
	public static void manager() throws Exception {
		ManagerFixture.gerenciador();
		proxy = new ManagerProxy();
	}

	/** QueryView (SearchEvent): the notes of a CNPJ in a number range. */
	@Test
	public void consultaPorFaixaDeNumeros() throws Exception {
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota();
		ManagerFixture.enviar(a);
		ManagerFixture.enviar(b);
		ManagerFixture.esperar(a[0], ESTADO_NFE.AUTORIZADA);
		ManagerFixture.esperar(b[0], ESTADO_NFE.AUTORIZADA);
		long na = Long.parseLong(new GerenciadorChavesNota(a[0]).getNumeroNota());
		long nb = Long.parseLong(new GerenciadorChavesNota(b[0]).getNumeroNota());
		// the manager truncates both dates to the day, as SearchEvent's "today" (now .. tomorrow 00:00)
		Date d1 = new Date(), d2 = new Date(System.currentTimeMillis() + 86400000);
		Vector<String> cnpjs = new Vector<>(Arrays.asList(ManagerFixture.CNPJ));

		List<String> ids = ids(proxy.obterNotas(ManagerFixture.TPAMB, cnpjs, "", "" + Math.min(na, nb), "" + Math.max(na, nb), d1, d2));
		assertTrue(ids.contains(a[0]) && ids.contains(b[0]));
		String depois = "" + (Math.max(na, nb) + 1);
		ids = ids(proxy.obterNotas(ManagerFixture.TPAMB, cnpjs, "", depois, depois, d1, d2));
		assertFalse(ids.contains(a[0]) || ids.contains(b[0]));
	}

	/** PFXManagerView: the manager's certificates; a password is saved only if it opens the file. */
	@Test
	public void certificados() throws Exception {
		String pfx = null;
		Hashtable<String, Hashtable<String, Object>> pfxs = proxy.readAllPFXPRoperties();
		for (String arquivo : pfxs.keySet())
			if (((Vector<?>) pfxs.get(arquivo).get("cnpjs")).contains(ManagerFixture.CNPJ))
				pfx = arquivo;
		assertEquals(Boolean.TRUE, pfxs.get(pfx).get("senhaSalva"));
		assertFalse(proxy.checarSenha(pfx, "errada"));
		assertTrue(proxy.checarSenha(pfx, "teste123"));
	}

	/** PrinterManagerView: a code bound to one of the printers found. */
	@Test
	public void impressoraDeUmCodigo() throws Exception {
		File arquivo = new File("impressoras.properties"); // PrintFinder keeps it in the working folder
		boolean existia = arquivo.exists();
		try {
			String impressora = proxy.findPrinters().lastElement();
			String codigo = "teste-" + System.nanoTime();
			proxy.setPrinter(codigo, impressora);
			assertEquals(impressora, proxy.obterImpressorasDefault().get(codigo));
			assertTrue(proxy.obterImpressorasPermitidas().containsKey(impressora));
		} finally {
			if (!existia)
				arquivo.delete();
		}
	}

	/** GeraMyRootView: the trust store made from the HTTPS hosts of myroot.xml beside the services file. */
	@Test
	public void geraTrustStore() throws Exception {
		int porta;
		try (ServerSocket s = new ServerSocket(0)) {
			porta = s.getLocalPort();
		}
		ManagerFixture.sefaz.startHttps(porta);
		File servicos = new File(proxy.obterServicosConfig().getArquivoServicos());
		Files.write(new File(servicos.getParentFile(), "myroot.xml").toPath(), ManagerFixture.ler("exemplo/myroot.xml")
				.replace(":8443", ":" + porta).getBytes("UTF-8"));
		File jks = new File(ManagerFixture.pasta, "myroot.jks");
		final List<String> titulos = new ArrayList<>();
		GeraMyRootView view = new GeraMyRootView() {
			public void addLogMessage(String message) {
			}

			public void showMessage(String message, String title) {
				titulos.add(title);
			}
		};
		// the example configuration names no trustStore: the file the view writes is the test's
		view.manager = new ManagerProxy() {
			public String obterTrustStore() {
				return jks.getPath();
			}
		};
		new GenerateSefazWSCerts(view, null);

		assertEquals(Arrays.asList("Sucesso"), titulos);
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(jks)) {
			ks.load(in, "crhisn".toCharArray());
		}
		assertTrue(ks.isCertificateEntry("127.0.0.1-1") && ks.isCertificateEntry("localhost-1"));
	}

	private static List<String> ids(Vector<EstadoNFe> notas) {
		List<String> ids = new ArrayList<>();
		for (EstadoNFe n : notas)
			ids.add(n.getId());
		return ids;
	}
}
