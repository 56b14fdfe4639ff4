package br.com.lanledor.nfe.mensageiro;

import static br.com.lanledor.nfe.ManagerFixture.esperar;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.AUTORIZADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.ERRO;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.REJEITADA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.data.MensageiroConfig;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Batches of a CNPJ (GerenaciadoLotesAsString, XMLFactory.montarLote): a batch closes when the next
 * note would pass the note count or the size limit, or after the idle timeout; a batch of one
 * note asks for a synchronous answer, a larger one gets a receipt that is then polled.
 */
public class LoteTest {

	private GerenciadorInterface ger;
	private MensageiroConfig original;

	@Before
	public void iniciar() throws Exception {
		ger = ManagerFixture.gerenciador();
		original = ger.obterMensageiroConfig(ManagerFixture.CNPJ);
	}

	@After
	public void restaurar() throws Exception {
		ger.ajustarMensageiroConfig(ManagerFixture.CNPJ, original);
	}

	private void limites(int notas, long timeout, long tamanho) throws Exception {
		MensageiroConfig c = ger.obterMensageiroConfig(ManagerFixture.CNPJ);
		c.setNumeroNotas(notas);
		c.setTimeout(timeout);
		c.setTamanhoLote(tamanho);
		ger.ajustarMensageiroConfig(ManagerFixture.CNPJ, c);
	}

	/** Sends the notes together and returns the batch id of each once all are authorized. */
	private static String[] lotes(String[]... notas) throws Exception {
		for (String[] n : notas)
			ManagerFixture.enviar(n);
		String[] lotes = new String[notas.length];
		for (int i = 0; i < notas.length; i++) {
			Object[] r = esperar(notas[i][0], AUTORIZADA, REJEITADA, ERRO);
			assertEquals(AUTORIZADA.ordinal(), r[0]);
			lotes[i] = (String) r[4];
			assertNotNull(lotes[i]);
		}
		return lotes;
	}

	@Test
	public void oNumeroDeNotasFechaOLote() throws Exception {
		// a long idle timeout, so only the count can close the first batch
		limites(2, 4000, 500000);
		String[] lotes = lotes(ManagerFixture.nota(), ManagerFixture.nota(), ManagerFixture.nota());
		Map<String, Integer> porLote = new HashMap<String, Integer>();
		for (String l : lotes)
			porLote.merge(l, 1, Integer::sum);
		assertEquals(porLote.toString(), new TreeSet<Integer>(Arrays.asList(1, 2)), new TreeSet<Integer>(porLote.values()));
	}

	@Test
	public void oTamanhoFechaOLote() throws Exception {
		String[] a = ManagerFixture.nota();
		int tamanho = a[1].substring(a[1].indexOf("<NFe")).length();
		// one signed note fits (the signature is under 3000 characters), two do not
		limites(50, 1000, XMLFactory.tamanhoLoteVazio() + tamanho + 3000);
		String[] lotes = lotes(a, ManagerFixture.nota());
		assertNotEquals(lotes[0], lotes[1]);
	}

	@Test
	public void loteDeUmaNotaESincronoEDeDuasTemReciboConsultado() throws Exception {
		String sozinha = lotes(ManagerFixture.nota())[0];
		assertNull("synchronous answer: no receipt", recibo(sozinha));

		String[] juntas = lotes(ManagerFixture.nota(), ManagerFixture.nota());
		assertEquals(juntas[0], juntas[1]);
		String recibo = recibo(juntas[0]);
		assertNotNull("asynchronous answer: a receipt, polled until processed", recibo);
		// the batch row is brought to 104 a moment after its notes are stored
		int estado = 0;
		for (int i = 0; i < 100 && estado != 104; i++, Thread.sleep(100))
			try (Connection c = ManagerFixture.banco();
					PreparedStatement s = c.prepareStatement("select NUMERORECIBO, ESTADONFE from ESTADOLOTE where ID = ?")) {
				s.setString(1, juntas[0]);
				try (ResultSet r = s.executeQuery()) {
					r.next();
					assertEquals(recibo, r.getString(1));
					estado = r.getInt(2);
				}
			}
		assertEquals(104, estado);
	}

	/** Receipt number kept for the batch (ESTADORECIBO), or null. */
	private static String recibo(String lote) throws Exception {
		try (Connection c = ManagerFixture.banco(); PreparedStatement s = c.prepareStatement("select ID from ESTADORECIBO where IDLOTE = ?")) {
			s.setString(1, lote);
			try (ResultSet r = s.executeQuery()) {
				return r.next() ? r.getString(1) : null;
			}
		}
	}
}
