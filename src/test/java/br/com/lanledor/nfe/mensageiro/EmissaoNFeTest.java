/*
 * Issues two fixture notes and, in the same run, one note through the EnviarNota tool. The fixture
 * notes must end authorized with a protocol, a signed nfeProc file, a full history and a shared
 * batch; the tool's note must end rejected. The tool's note is found by difference: the emitter's
 * ids are read from ESTADONFE before and after, and removing the two fixture ids must leave
 * exactly one. PropriedadesMain is reloaded right after the tool, whose command line replaced the
 * shared options.
 */
package br.com.lanledor.nfe.mensageiro;

import static br.com.lanledor.nfe.ManagerFixture.esperar;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.AUTORIZADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.ENVIADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.GERADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.REJEITADA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.LogNFe;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.EnviarNota;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The issuing job through the running manager: notes a connector sends are signed, batched, sent
 * to the authority's reception service, the receipt is polled and the protocol stored; the
 * EnviarNota tool's copies carry random access keys, which the authority refuses.
 */
public class EmissaoNFeTest {

	@Test
	public void notasAutorizadasComProtocoloENfeProcEAsDaFerramentaRejeitadas() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		String[] a = ManagerFixture.nota();
		String[] b = ManagerFixture.nota();
		Set<String> antes = notasDoEmitente();
		ManagerFixture.enviar(a);
		ManagerFixture.enviar(b);
		// The count at the end expects this run to add exactly one note for the emitter.
		EnviarNota.main(new String[] { "-xml", "exemplo/nfe.xml", "-n", "1", "-porta", String.valueOf(ManagerFixture.porta) });
		PropriedadesMain.processarComandos(ManagerFixture.opcoes());

		for (String[] n : new String[][] { a, b }) {
			Object[] r = esperar(n[0], AUTORIZADA, REJEITADA, ESTADO_NFE.ERRO);
			assertEquals(AUTORIZADA.ordinal(), r[0]);
			assertEquals(100L, ((Number) r[1]).longValue());
			// The protocol field must be 15 digits starting with 135, then '|' and more text; its
			// first 15 characters are taken as nProt for the XML check.
			assertTrue(String.valueOf(r[2]), ((String) r[2]).matches("135\\d{12}\\|.+"));
			String nProt = ((String) r[2]).substring(0, 15);
			// The nfeProc path is derived from the id, the environment and the date read from
			// r[5]; it must lie under target/nfe/HOMOLOGACAO/XML/.
			File proc = new File(PathFileFinder.getINSTANCE().findXMLProtFile(n[0], ManagerFixture.TPAMB, (Date) r[5]));
			assertTrue(proc.getPath(), proc.getPath().startsWith("target/nfe/HOMOLOGACAO/XML/"));
			// the file is written by the print step, right after the note is stored as authorized
			String xml = "";
			// Rereads up to 100 times, 100 ms apart, until the content ends with the closing
			// nfeProc tag, so a half-written file is read again instead of failing the assertion.
			for (int i = 0; i < 100 && !xml.endsWith("</nfeProc>"); i++, Thread.sleep(100))
				xml = proc.isFile() ? ManagerFixture.ler(proc.getPath()) : "";
			assertTrue(xml.contains("<nfeProc") && xml.contains(n[0]) && xml.contains("<Signature")
					&& xml.contains("<nProt>" + nProt + "</nProt>"));
			// AUTORIZADA is logged after the print step
			Set<ESTADO_NFE> historico = new HashSet<ESTADO_NFE>();
			// States are collected into a set and the history is reread until AUTORIZADA appears;
			// GERADA and ENVIADA must be there as well.
			for (int i = 0; i < 100 && !historico.contains(AUTORIZADA); i++, Thread.sleep(100))
				for (LogNFe l : ger.obterHistorico(n[0], ManagerFixture.TPAMB))
					historico.add(l.getEstado());
			assertTrue(historico.toString(), historico.contains(GERADA) && historico.contains(ENVIADA) && historico.contains(AUTORIZADA));
		}
		assertEquals("the batch went out once, with both notes", ManagerFixture.linha(a[0])[4], ManagerFixture.linha(b[0])[4]);

		Set<String> novas = notasDoEmitente();
		novas.removeAll(antes);
		novas.remove(a[0]);
		novas.remove(b[0]);
		// Apart from the two fixture notes, exactly one new id may appear; the message prints the
		// set when it does not.
		assertEquals(novas.toString(), 1, novas.size());
		// The tool's note must end REJEITADA with status 502 and an access-key error message.
		Object[] r = esperar(novas.iterator().next(), REJEITADA, AUTORIZADA, ESTADO_NFE.ERRO);
		assertEquals(REJEITADA.ordinal(), r[0]);
		assertEquals(502L, ((Number) r[1]).longValue());
		assertTrue(String.valueOf(r[3]), ((String) r[3]).startsWith("Rejeicao: Erro na Chave de Acesso"));
	}

	/**
	 * Collects every ESTADONFE id of the fixture CNPJ across all environments, as a set so the
	 * before/after difference is plain set removal.
	 */
	private static Set<String> notasDoEmitente() throws Exception {
		Set<String> ids = new HashSet<String>();
		try (Connection c = ManagerFixture.banco(); PreparedStatement s = c.prepareStatement("select ID from ESTADONFE where CNPJ = ?")) {
			s.setString(1, ManagerFixture.CNPJ);
			try (ResultSet r = s.executeQuery()) {
				while (r.next())
					ids.add(r.getString(1));
			}
		}
		return ids;
	}
}
