/*
 * Sends notes through the shared manager and reads their ESTADONFE rows to check how each answer
 * code ends a note. One test mixes an authorized, a denied and a rejected note. The other puts a
 * note with the authority before the manager sends it, so the manager gets a duplicate answer and
 * must keep the earlier protocol.
 */
package br.com.lanledor.nfe.controle;

import static br.com.lanledor.nfe.ManagerFixture.esperar;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.AUTORIZADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.ERRO;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.REJEITADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.USO_DENEGADO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.classes.recepcao.TEnviNFe;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** What each protocol code of the authority's answer does to a note (ChecarLoteThread.processarCodigoConsulta). */
public class ChecarLoteThreadTest {

	@Test
	public void autorizadaDenegadaERejeitadaNoMesmoLote() throws Exception {
		ManagerFixture.gerenciador();
		String[] autorizada = ManagerFixture.nota();
		String[] denegada = ManagerFixture.nota(ManagerFixture.CNPJ_IRREGULAR);
		// an access key with another CNPJ than the emitter's
		String[] rejeitada = ManagerFixture.nota(ManagerFixture.CNPJ_DESTINO, ManagerFixture.CNPJ_DESTINO);
		// The three are sent back to back so they fall in one batch, as the LOTE_ID comparison at
		// the end requires.
		ManagerFixture.enviar(autorizada);
		ManagerFixture.enviar(denegada);
		ManagerFixture.enviar(rejeitada);

		// Each wait accepts every final state, so a wrong outcome fails the assertion instead of
		// timing out.
		Object[] a = esperar(autorizada[0], AUTORIZADA, USO_DENEGADO, REJEITADA, ERRO);
		assertEquals(AUTORIZADA.ordinal(), a[0]);
		assertEquals(100, ((Number) a[1]).intValue());
		// PROTOCOLO holds 135, twelve digits, a pipe and text.
		assertTrue(((String) a[2]).matches("135\\d{12}\\|.+"));

		Object[] d = esperar(denegada[0], AUTORIZADA, USO_DENEGADO, REJEITADA, ERRO);
		assertEquals(USO_DENEGADO.ordinal(), d[0]);
		assertEquals(302, ((Number) d[1]).intValue());
		assertTrue("the denial has its protocol too", ((String) d[2]).matches("135\\d{12}\\|.+"));

		Object[] r = esperar(rejeitada[0], AUTORIZADA, USO_DENEGADO, REJEITADA, ERRO);
		assertEquals(REJEITADA.ordinal(), r[0]);
		assertEquals(502, ((Number) r[1]).intValue());
		// A rejected note has no protocol; the reason goes to MOTIVOERRO.
		assertNull(r[2]);
		assertTrue(String.valueOf(r[3]), ((String) r[3]).contains("Chave de Acesso"));
		assertEquals("one batch, answered through the receipt", a[4], r[4]);
	}

	/**
	 * 204: the authority already has the note (sent before, e.g. by an earlier installation); the
	 * manager asks for its situation and keeps the protocol the authority gave then.
	 */
	@Test
	public void duplicidadeConsultaEGuardaOProtocoloJaDado() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		String[] nota = ManagerFixture.nota();
		// Signs only from <NFe on, dropping whatever precedes it in the file.
		String assinada = ger.assinar(ManagerFixture.CNPJ, nota[1].substring(nota[1].indexOf("<NFe")), "infNFe");
		Vector<String> notas = new Vector<String>();
		notas.add(assinada);
		// Goes straight to the reception service, past the manager's state, so the authority holds
		// the note before the manager's own send.
		String ret = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_RECEPCAO, ManagerFixture.CNPJ,
				XMLFactory.montarCabecalho(TEnviNFe.class, ManagerFixture.CNPJ), XMLFactory.montarLote("1", notas, ManagerFixture.CNPJ),
				"35", null);
		Matcher m = Pattern.compile("<nProt>(\\d+)</nProt>").matcher(ret);
		assertTrue(ret, m.find());

		ManagerFixture.enviar(nota);
		Object[] n = esperar(nota[0], AUTORIZADA, USO_DENEGADO, REJEITADA, ERRO);
		assertEquals(AUTORIZADA.ordinal(), n[0]);
		assertEquals(100, ((Number) n[1]).intValue());
		// The stored protocol must start with the number from that first send.
		assertTrue(String.valueOf(n[2]), ((String) n[2]).startsWith(m.group(1)));
	}
}
