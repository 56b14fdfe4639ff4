package br.com.ixdeno.cockpitrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.ixdeno.cockpitrap.events.CancelEvent;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;
import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.GNRE;
import br.com.lanledor.nfe.util.IniciarUsuarioLanledor;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cockpit's jobs as its events reach the manager: through ManagerProxy, which looks the manager
 * up on localhost at the port of the command line (the fixture's). The events themselves need a
 * RAP UI session.
 */
public class CockpitManagerTest {

	private static ManagerProxy proxy;

	@BeforeClass
	public static void manager() throws Exception {
		ManagerFixture.gerenciador();
		proxy = new ManagerProxy();
	}

	/** LoginEvent: a user made by the IniciarUsuarioLanledor tool; the password typed decides. */
	@Test
	public void login() throws Exception {
		String login = "op" + System.nanoTime();
		new IniciarUsuarioLanledor().criarUsuario(login, "senha123");

		Usuario u = proxy.obterUsuario(login, "senha123");
		assertEquals("senha123", u.getSenha());
		assertTrue(u.getPerfil().isCadastrar() && u.getPerfil().isConsultaNotas());
		assertTrue(Arrays.asList(u.getPerfil().getCnpjs()).contains(ManagerFixture.CNPJ));
		assertTrue(proxy.obterNomesFantasia().containsKey(ManagerFixture.CNPJ));
		// LoginEvent refuses with "Senha digitada errada" when the password it gets back differs
		assertNotEquals("errada", proxy.obterUsuario(login, "errada").getSenha());
		assertNull(proxy.obterUsuario(login + "x", "senha123"));
	}

	/** ControleGNREView saves the states under GNRE control; ImpressaoDANFEGNREView reads a note's GNRE. */
	@Test
	public void gnre() throws Exception {
		proxy.setupUFGNREList(new Vector<>(Arrays.asList("RJ", "SP")), null);
		assertEquals(Arrays.asList("RJ", "SP"), proxy.getUFGNREList(null));
		proxy.setupUFGNREList(new Vector<String>(), null);
		assertTrue(proxy.getUFGNREList(null).isEmpty());

		String id = ManagerFixture.nota()[0];
		assertNull(proxy.findGNREInfo(id, null).getEstado());
		GNRE g = new GNRE();
		g.setId(id);
		g.setCnpjemitente(ManagerFixture.CNPJ);
		g.setUf("RJ");
		g.setDateimpressao(new Date());
		g.setEstado(GNRE.ESTADO_GNRE.SEM_PDF);
		proxy.registerGNREInfo(id, g, null);
		GNRE lida = proxy.findGNREInfo(id, null);
		assertEquals(GNRE.ESTADO_GNRE.SEM_PDF, lida.getEstado());
		assertEquals("RJ", lida.getUf());
	}

	/**
	 * CancelEvent: cancels a note by its key; voids a number range through the keys its createChave
	 * makes (UF, yyMM, CNPJ, model 55, series, number).
	 */
	@Test
	public void cancelamentoEInutilizacao() throws Exception {
		String[] nota = ManagerFixture.nota();
		ManagerFixture.enviar(nota);
		ManagerFixture.esperar(nota[0], ESTADO_NFE.AUTORIZADA);
		// the note crosses RMI without EclipseLink's lazy set of its batch (the cockpit has no EclipseLink)
		Set<?> notasDoLote = proxy.getEstadoNFe(nota[0], ManagerFixture.TPAMB).getLote().getNotas();
		assertTrue(notasDoLote == null || notasDoLote.getClass() == HashSet.class);
		String chave = nota[0].replace("NFe", "");
		proxy.cancelarNota(ManagerFixture.CNPJ, chave, ManagerFixture.TPAMB, "Cancelamento de teste pelo cockpit", "teste");
		ManagerFixture.esperar(nota[0], ESTADO_NFE.CANCELADA);

		CancelEvent evento = new CancelEvent(null, false);
		int n = 900000000 + (int) (System.nanoTime() % 99999999);
		for (int i = n; i <= n + 1; i++) {
			String k = evento.createChave("35", "2501", ManagerFixture.CNPJ, "1", "" + i);
			assertEquals(44, k.length());
			proxy.cancelarNota(ManagerFixture.CNPJ, k, ManagerFixture.TPAMB, "Inutilizacao de teste pelo cockpit", "teste");
			ManagerFixture.esperar("NFe" + k, ESTADO_NFE.INUTILIZADA);
		}
	}
}
