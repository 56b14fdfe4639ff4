/*
 * Drives cancellation and voiding through the shared manager, then checks the results in the
 * ESTADONFE table and in the protocol files the manager writes. Rows are read with esperar, which
 * polls until a state is reached. Files are read with gravado, which polls until the file has
 * content. Neither is expected to be ready right after the RMI call returns.
 */
package br.com.lanledor.nfe.cancinut;

import static br.com.lanledor.nfe.ManagerFixture.CNPJ;
import static br.com.lanledor.nfe.ManagerFixture.TPAMB;
import static br.com.lanledor.nfe.ManagerFixture.esperar;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.AUTORIZADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.CANCELADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.ERRO_CANCELAMENTO;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.ERRO_INUTILIZACAO;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.INUTILIZADA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;

import java.io.File;
import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.Test;

/**
 * Cancellation (event 110111) and voiding (inutNFe) through the manager: an authorized note
 * becomes CANCELADA with its procEventoNFe in the CANCELAMENTO folder; a note the authority never
 * authorized is voided instead; number ranges and single numbers are voided with inutNFe.
 */
public class CancelamentoInutilizacaoTest {

	/**
	 * Long enough to be accepted; the five-character "curta" below is refused with 225.
	 */
	private static final String JUST = "Erro de digitacao no pedido";

	@Test
	public void cancelamentoPorChaveEPorSerieENumero() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota();
		ManagerFixture.enviar(a);
		ManagerFixture.enviar(b);
		esperar(a[0], AUTORIZADA);
		esperar(b[0], AUTORIZADA);

		// The first overload takes the key without its NFe prefix; the second identifies b by
		// model 55, series k[4] and number k[5].
		ger.cancelarNota(CNPJ, a[0].replace("NFe", ""), TPAMB, JUST, "teste");
		String[] k = GerenciadorChavesNota.descomporChaveNFe(b[0]);
		ger.cancelarNota(CNPJ, "55", k[4], k[5], JUST, TPAMB, "teste");
		for (String[] n : new String[][] { a, b }) {
			// Waiting for the error state as well lets a failed cancellation end the wait at once
			// and show up in the assertion.
			Object[] r = esperar(n[0], CANCELADA, ERRO_CANCELAMENTO);
			assertEquals(CANCELADA.ordinal(), r[0]);
			assertEquals(101L, ((Number) r[1]).longValue());
			// MOTIVOERRO holds the event protocol: 135, twelve digits, a pipe and text.
			assertTrue(String.valueOf(r[3]), ((String) r[3]).matches("135\\d{12}\\|.+"));
			File f = new File(PathFileFinder.getINSTANCE().findXMLCancelPath(n[0], TPAMB, new Date()), n[0] + "_canc_prot.xml");
			assertTrue(f.getPath(), f.getPath().contains("/CANCELAMENTO/"));
			String xml = gravado(f);
			assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<procEventoNFe") && xml.contains("<tpEvento>110111</tpEvento>")
					&& xml.contains("<Signature") && xml.contains("<cStat>135</cStat>") && xml.contains(JUST));
		}

		// a note already cancelled is refused by the manager
		try {
			ger.cancelarNota(CNPJ, a[0], TPAMB, JUST, "teste");
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("ja cancelada"));
		}
	}

	@Test
	public void inutilizacaoDeFaixaDeNumeroEDeNotaNuncaAutorizada() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		// A random nine-digit start, from 100000000 to 899999999, keeps runs apart in the shared
		// database, and n + 5 still fits the nine digits of %09d.
		int n = 100000000 + new SecureRandom().nextInt(800000000);
		String ini = String.valueOf(n), fim = String.valueOf(n + 1);
		// %ty gives the two-digit year.
		String ano = String.format("%ty", new Date());
		// the series goes as in the access key (3 digits)
		String r = ger.inutilizarNota("35", ano, CNPJ, "55", "001", ini, fim, "Numeracao pulada por falha no ERP", TPAMB, "teste");
		assertTrue(r, r.startsWith("102|"));
		// One row per number of the range, so n and n + 1 give 2.
		assertEquals(2, inutilizadas(String.format("%09d", n)) + inutilizadas(String.format("%09d", n + 1)));
		r = ger.inutilizarNota("35", ano, CNPJ, "55", "001", ini, fim, "Numeracao pulada por falha no ERP", TPAMB, "teste");
		// Repeating the same range must be answered with 256.
		assertTrue("range already voided: " + r, r.startsWith("256|"));
		r = ger.inutilizarNota("35", ano, CNPJ, "55", "001", String.valueOf(n + 5), String.valueOf(n + 5), "curta", TPAMB, "teste");
		assertTrue("justification too short: " + r, r.startsWith("225|"));

		// one number (inutilizarNumero) and a note never authorized that is cancelled (voided instead)
		String[] c = ManagerFixture.nota(), d = ManagerFixture.nota();
		// Both notes are stored as validation errors and never sent, so the authority has no
		// authorization for them.
		ger.enviarNotaErro(CNPJ, c[0], TPAMB, c[1], "Erro de validacao", "teste");
		ger.enviarNotaErro(CNPJ, d[0], TPAMB, d[1], "Erro de validacao", "teste");
		ger.inutilizarNumero(c[0], TPAMB, JUST, "teste");
		// Cancelling d, which was never authorized, ends in INUTILIZADA just like c.
		ger.cancelarNota(CNPJ, d[0], TPAMB, JUST, "teste");
		for (String[] nota : new String[][] { c, d }) {
			Object[] row = esperar(nota[0], INUTILIZADA, ERRO_INUTILIZACAO);
			assertEquals(INUTILIZADA.ordinal(), row[0]);
			assertEquals(102L, ((Number) row[1]).longValue());
			File f = new File(PathFileFinder.getINSTANCE().findXMLInutPath(nota[0], TPAMB, new Date()), nota[0] + "_inut_prot.xml");
			assertTrue(f.getPath(), f.getPath().contains("/INUTILIZADO/"));
			String xml = gravado(f);
			assertTrue(xml, xml.contains("<retInutNFe") && xml.contains("<cStat>102</cStat>"));
		}
	}

	/** The protocol file, which the manager writes right after it stores the note's state. */
	private static String gravado(File f) throws Exception {
		// Waits up to 100 times 100 ms, 10 s in all; a missing file also has length 0, and ler
		// then fails.
		for (int i = 0; i < 100 && f.length() == 0; i++)
			Thread.sleep(100);
		return ManagerFixture.ler(f.getPath());
	}

	/** Rows voided by the range (the manager makes one per number). */
	private static int inutilizadas(String numero) throws Exception {
		try (Connection c = ManagerFixture.banco();
				PreparedStatement s = c.prepareStatement("select count(*) from ESTADONFE where ID like ? and ESTADO = ?")) {
			// The % after NFe35 covers the digits up to the CNPJ; then come model 55, series 001,
			// the nine-digit number, and a % for the rest of the key.
			s.setString(1, "NFe35%" + CNPJ + "55001" + numero + "%");
			s.setInt(2, INUTILIZADA.ordinal());
			try (ResultSet r = s.executeQuery()) {
				r.next();
				return r.getInt(1);
			}
		}
	}
}
