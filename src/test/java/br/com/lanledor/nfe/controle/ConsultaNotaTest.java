package br.com.lanledor.nfe.controle;

import static br.com.lanledor.nfe.ManagerFixture.CNPJ;
import static br.com.lanledor.nfe.ManagerFixture.TPAMB;
import static br.com.lanledor.nfe.ManagerFixture.esperar;
import static br.com.lanledor.nfe.ManagerFixture.linha;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.AUTORIZADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.ENVIADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.ERRO_ENVIO;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.ERRO_VALIDACAO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

/**
 * A note refused by local validation is kept with its error (enviarNotaErro); the status query
 * services (consultarNota, consultarNotaXml, findProtocol, checarConsistencia, tentarEnvioNotas)
 * bring the manager's state in line with what the authority answers.
 */
public class ConsultaNotaTest {

	@Test
	public void notaComErroDeValidacaoFicaGuardadaComOErroEOLog() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota();
		ger.enviarNotaErro(CNPJ, a[0], TPAMB, a[1], "Erro de validacao: cProd vazio", "teste");
		ger.enviarNotaErro(CNPJ, ManagerFixture.CNPJ_DESTINO, b[0], TPAMB, b[1], "Erro de validacao: NCM", "teste");
		Object[] r = linha(a[0]);
		assertEquals(ERRO_VALIDACAO.ordinal(), r[0]);
		assertEquals("Erro de validacao: cProd vazio", r[3]);
		assertEquals("Erro de validacao: NCM", linha(b[0])[3]);
		assertTrue(historico(b[0]).contains(ERRO_VALIDACAO));

		// a note the authority already authorized is not overwritten
		String[] c = ManagerFixture.nota();
		ManagerFixture.enviar(c);
		esperar(c[0], AUTORIZADA);
		try {
			ger.enviarNotaErro(CNPJ, c[0], TPAMB, c[1], "erro", "teste");
			fail();
		} catch (RemoteException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Nota ja autorizada"));
		}
		assertEquals(AUTORIZADA.ordinal(), linha(c[0])[0]);
	}

	@Test
	public void consultaEReconciliacaoComAAutoridade() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota(), e = ManagerFixture.nota();
		String[] c = ManagerFixture.nota(), d = ManagerFixture.nota(), f = ManagerFixture.nota();
		for (String[] n : new String[][] { a, b, e })
			ManagerFixture.enviar(n);
		for (String[] n : new String[][] { a, b, e })
			esperar(n[0], AUTORIZADA);
		for (String[] n : new String[][] { c, d, f })
			ger.enviarNotaErro(CNPJ, n[0], TPAMB, n[1], "Erro de validacao", "teste");

		assertEquals("100", ger.consultarNota(a[0], TPAMB, "teste"));
		assertEquals("217", ger.consultarNota(c[0], TPAMB, "teste"));
		String nProt = ((String) linha(b[0])[2]).substring(0, 15);
		String xml = ger.consultarNotaXml(b[0], TPAMB, "teste");
		assertTrue(xml, xml.contains("<cStat>100</cStat>") && xml.contains("<nProt>" + nProt + "</nProt>"));
		try {
			ger.consultarNota(b[0].replace("NFe35", "NFe41"), TPAMB, "teste");
			fail("UF not registered");
		} catch (RemoteException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("UF nao cadastrado"));
		}

		// the manager lost the receipt of a, b and e (ENVIADA); the send of d and f failed (ERRO_ENVIO)
		CacheNotas cache = CacheNotas.obterInstancia();
		for (String[] n : new String[][] { a, b, e })
			cache.ajustarEstado(n[0], TPAMB, ENVIADA, false, "teste");
		for (String[] n : new String[][] { d, f })
			cache.ajustarEstado(n[0], TPAMB, ERRO_ENVIO, false, "teste");

		// checarConsistencia: b authorized again from the query, d (unknown there) sent, c (failed
		// validation) left as it is
		ger.checarConsistencia(new Vector<String>(Arrays.asList(b[0], c[0], d[0])), TPAMB, "teste");
		assertEquals(AUTORIZADA.ordinal(), linha(b[0])[0]);
		assertEquals(nProt, ((String) linha(b[0])[2]).substring(0, 15));
		Object[] rd = esperar(d[0], AUTORIZADA);
		assertTrue(String.valueOf(rd[2]), ((String) rd[2]).matches("135\\d{12}\\|.+"));
		assertEquals(ERRO_VALIDACAO.ordinal(), linha(c[0])[0]);

		// findProtocol by series and number
		String[] k = GerenciadorChavesNota.descomporChaveNFe(e[0]);
		ger.findProtocol(CNPJ, k[4], k[5], TPAMB, "teste");
		assertEquals(AUTORIZADA.ordinal(), linha(e[0])[0]);

		// tentarEnvioNotas: the sent notes of the CNPJ are queried again, the unsent ones sent
		ger.tentarEnvioNotas(CNPJ, TPAMB, "teste");
		assertEquals(AUTORIZADA.ordinal(), linha(a[0])[0]);
		esperar(f[0], AUTORIZADA);
	}

	static Set<ESTADO_NFE> historico(String id) throws Exception {
		Set<ESTADO_NFE> h = new HashSet<ESTADO_NFE>();
		for (LogNFe l : ManagerFixture.gerenciador().obterHistorico(id, TPAMB))
			h.add(l.getEstado());
		return h;
	}
}
