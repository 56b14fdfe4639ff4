/*
 * Drives the shared manager through each contingency mode for the fixture's CNPJ. For each mode it
 * checks the operation state the manager reports, the line written to estados.txt, the
 * MODOOPERACAO stored per note and the state each note reaches. Each test switches mode, issues
 * notes through ManagerFixture.enviar, then waits either on the history (esperarHistorico) or on
 * the stored state (esperar). It finally leaves contingency through the call that sends what was
 * held or registered. The hooks reload the shared PropriedadesMain options before each test and
 * return the CNPJ to normal afterwards.
 */
package br.com.lanledor.nfe.mensageiro;

import static br.com.lanledor.nfe.ManagerFixture.CNPJ;
import static br.com.lanledor.nfe.ManagerFixture.TPAMB;
import static br.com.lanledor.nfe.ManagerFixture.esperar;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.AUTORIZADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.DPEC_ENVIADO;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.EPEC_AUTORIZADO;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.IMPRESSA_CONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Contingency modes through the manager (ManagerStateView / LeaveContingenceView calls): the mode
 * is kept per CNPJ in estados.txt; notes issued in paper (FS) contingency are held and printed at
 * once, in SCAN/SVC they go to those services, in DPEC/EPEC a registration is sent; leaving
 * contingency sends what was held.
 */
public class ContingenciaTest {

	/** DPEC signing looks the manager up on PropriedadesMain's -porta; another class may have changed the options. */
	@Before
	public void opcoes() throws Exception {
		// The returned manager is dropped; the call makes the fixture's manager exist before
		// PropriedadesMain is reset from the fixture options.
		ManagerFixture.gerenciador();
		PropriedadesMain.processarComandos(ManagerFixture.opcoes());
	}

	@After
	public void normal() throws Exception {
		// Returns to normal without sending, whatever mode the test ended in, so a test that fails
		// midway does not leave the next test in contingency.
		ManagerFixture.gerenciador().mudarEstadoNormalSemEnvio(CNPJ, TPAMB);
	}

	@Test
	public void papelGuardaEImprimeEAoSairEnvia() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		ger.mudarEstadoContingencia(CNPJ, TPAMB);
		assertEquals(0, ger.estadoOperacao(CNPJ));
		// The trailing newline makes the match exact: "CNPJ=CONTINGENCIA" alone would also match
		// the line "CNPJ=CONTINGENCIA_SCAN".
		assertTrue(ManagerFixture.ler("estados.txt").contains(CNPJ + "=CONTINGENCIA\n"));
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota();
		ManagerFixture.enviar(a);
		ManagerFixture.enviar(b);
		for (String[] n : new String[][] { a, b }) {
			// Each held note must have IMPRESSA_CONT in its history and the CONTINGENCIA ordinal
			// in MODOOPERACAO, and the authority's query must still answer 217 for it.
			esperarHistorico(n[0], IMPRESSA_CONT);
			assertEquals(MODO_OP.CONTINGENCIA.ordinal(), modo(n[0]));
			assertEquals("held, not sent", "217", ger.consultarNota(n[0], TPAMB, "teste"));
		}
		// Leaving with the send option writes NORMAL back and pushes the held notes, which is why
		// both then reach AUTORIZADA.
		ger.mudarEstadoNormalEnvioContingencia(CNPJ, TPAMB, "teste");
		assertEquals(1, ger.estadoOperacao(CNPJ));
		assertTrue(ManagerFixture.ler("estados.txt").contains(CNPJ + "=NORMAL\n"));
		for (String[] n : new String[][] { a, b })
			esperar(n[0], AUTORIZADA);

		// todoEmContingencia sends the held notes of every CNPJ
		ger.mudarEstadoContingencia(CNPJ, TPAMB);
		String[] c = ManagerFixture.nota();
		ManagerFixture.enviar(c);
		esperarHistorico(c[0], IMPRESSA_CONT);
		ger.todoEmContingencia(TPAMB, "teste");
		esperar(c[0], AUTORIZADA);
		assertEquals(1, ger.estadoOperacao(CNPJ));
	}

	@Test
	public void scanESvcUsamOsServicosDoModo() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		ger.mudarEstadoScan(CNPJ, TPAMB);
		// SCAN has its own call, while SVC_AN and SVC_RS are entered through changeModeTo with an
		// empty option table.
		assertTrue(ManagerFixture.ler("estados.txt").contains(CNPJ + "=CONTINGENCIA_SCAN\n"));
		// In these modes the notes go straight to authorization; emitir also checks that the mode
		// stored on each note is the current one.
		emitir(MODO_OP.CONTINGENCIA_SCAN);
		ger.changeModeTo(CNPJ, MODO_OP.SVC_AN, new Hashtable<String, Object>());
		// The expected operation states are 6 for SVC_AN and 7 for SVC_RS.
		assertEquals(6, ger.estadoOperacao(CNPJ));
		emitir(MODO_OP.SVC_AN);
		ger.changeModeTo(CNPJ, MODO_OP.SVC_RS, new Hashtable<String, Object>());
		assertEquals(7, ger.estadoOperacao(CNPJ));
		assertTrue(ManagerFixture.ler("estados.txt").contains(CNPJ + "=SVC_RS\n"));
		emitir(MODO_OP.SVC_RS);
	}

	@Test
	public void dpecEEpecRegistramEAoSairEnviam() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		ger.mudarEstadoDpec(CNPJ, TPAMB);
		// DPEC is expected to report operation state 3.
		assertEquals(3, ger.estadoOperacao(CNPJ));
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota();
		ManagerFixture.enviar(a);
		ManagerFixture.enviar(b);
		// In DPEC the notes are only registered, reaching DPEC_ENVIADO in their history, not
		// AUTORIZADA.
		for (String[] n : new String[][] { a, b })
			esperarHistorico(n[0], DPEC_ENVIADO);
		ger.criarDpec(CNPJ, TPAMB);
		boolean arquivo = false;
		// The check passes if any DPEC_<CNPJ> file in the fixture folder contains the first note's
		// id minus its first three characters; |= keeps the flag true once a file matched.
		for (File f : ManagerFixture.pasta.listFiles())
			arquivo |= f.getName().startsWith("DPEC_" + CNPJ) && ManagerFixture.ler(f.getPath()).contains(a[0].substring(3));
		assertTrue("DPEC file with the note", arquivo);
		// Sending the DPEC notes also returns the CNPJ to state 1.
		ger.enviarNotasDpec(CNPJ, TPAMB, "teste");
		assertEquals(1, ger.estadoOperacao(CNPJ));
		for (String[] n : new String[][] { a, b })
			esperar(n[0], AUTORIZADA);

		ger.changeModeTo(CNPJ, MODO_OP.CONTINGENCIA_EPEC, new Hashtable<String, Object>());
		// EPEC is entered through changeModeTo and is expected to report 8.
		assertEquals(8, ger.estadoOperacao(CNPJ));
		String[] c = ManagerFixture.nota(), d = ManagerFixture.nota();
		ManagerFixture.enviar(c);
		ManagerFixture.enviar(d);
		for (String[] n : new String[][] { c, d })
			esperarHistorico(n[0], EPEC_AUTORIZADO);
		// enviarNotasEPEC both sends the EPEC notes and writes NORMAL back to estados.txt.
		ger.enviarNotasEPEC(CNPJ, TPAMB, "teste");
		assertTrue(ManagerFixture.ler("estados.txt").contains(CNPJ + "=NORMAL\n"));
		for (String[] n : new String[][] { c, d })
			esperar(n[0], AUTORIZADA);
	}

	/** Two notes issued in the current online mode are authorized and keep the mode. */
	private static void emitir(MODO_OP modo) throws Exception {
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota();
		ManagerFixture.enviar(a);
		ManagerFixture.enviar(b);
		for (String[] n : new String[][] { a, b }) {
			esperar(n[0], AUTORIZADA);
			// The stored mode must equal the one the CNPJ was in when the note was issued.
			assertEquals(modo.ordinal(), modo(n[0]));
		}
	}

	/**
	 * Polls the note's history every 100 ms for up to 300 rounds, about 30 seconds plus query
	 * time. It returns as soon as any entry has the wanted state. The sleep sits in the loop's
	 * update part, so it runs only after a round without a match.
	 */
	private static void esperarHistorico(String id, ESTADO_NFE estado) throws Exception {
		for (int i = 0; i < 300; i++, Thread.sleep(100))
			for (LogNFe l : ManagerFixture.gerenciador().obterHistorico(id, TPAMB))
				if (l.getEstado() == estado)
					return;
		throw new AssertionError(id + " sem " + estado);
	}

	/**
	 * Reads MODOOPERACAO directly from ESTADONFE for the fixture environment; r.next() is not
	 * checked, so a missing row surfaces as an SQLException from getInt.
	 */
	private static int modo(String id) throws Exception {
		try (Connection c = ManagerFixture.banco();
				PreparedStatement s = c.prepareStatement("select MODOOPERACAO from ESTADONFE where ID = ? and AMBIENTE = ?")) {
			s.setString(1, id);
			s.setString(2, TPAMB);
			try (ResultSet r = s.executeQuery()) {
				r.next();
				return r.getInt(1);
			}
		}
	}
}
