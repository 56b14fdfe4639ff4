/*
 * Runs against the shared ManagerFixture manager. Notes are stored in the XML database with
 * saveXMLDocument and searched with findXMLDocument, either by a literal XPath or by criteria
 * sentences that the manager converts. Results are indexed by note id, so tests can compare sets
 * and look up single notes. Each note gets a random number, so a search by nNF picks out only the
 * notes made in the test.
 */
package br.com.ixdeno.xmldb.exist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

/**
 * The manager's XML database (eXist embedded, urlXMLDB of exemplo/configuracao.xml) through RMI:
 * saveXMLDocument, then findXMLDocument with an XPath and with the cockpit's criteria table.
 */
public class XMLDBConnectorExitsTest {

	private static String nNF(String[] nota) {
		// (?s) lets .* cross line breaks; if no <nNF> matches, replaceAll returns the whole XML
		// unchanged.
		return nota[1].replaceAll("(?s).*<nNF>(\\d+)</nNF>.*", "$1");
	}

	private static Map<String, EstadoNFe> porId(Vector<EstadoNFe> notas) {
		// TreeMap keyed by id, so a note returned twice counts once.
		Map<String, EstadoNFe> m = new TreeMap<String, EstadoNFe>();
		for (EstadoNFe e : notas)
			m.put(e.getId(), e);
		return m;
	}

	private static String[] guardar(GerenciadorInterface ger) throws Exception {
		String[] n = ManagerFixture.nota();
		// The stored location must be /db/nfe/ followed by the id.
		assertEquals("/db/nfe/" + n[0], ger.saveXMLDocument(n[0], n[1], null));
		return n;
	}

	@Test
	public void guardaAsNotasEAsAchaPorXPath() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		String[] emitida = ManagerFixture.nota();
		ManagerFixture.enviar(emitida);
		Object[] linha = ManagerFixture.esperar(emitida[0], ESTADO_NFE.AUTORIZADA, ESTADO_NFE.REJEITADA, ESTADO_NFE.ERRO);
		ger.saveXMLDocument(emitida[0], emitida[1], null);
		String[] avulsa = guardar(ger);

		Map<String, EstadoNFe> achadas = porId(ger.findXMLDocument(
				"//nfe:ide[nfe:nNF = " + nNF(emitida) + " or nfe:nNF = " + nNF(avulsa) + "]", null, null));
		assertEquals(2, achadas.size());
		// a note the manager has in ESTADONFE comes back as that row
		assertEquals(ESTADO_NFE.values()[(Integer) linha[0]], achadas.get(emitida[0]).getEstado());
		// one only in the XML database is read from its XML
		EstadoNFe a = achadas.get(avulsa[0]);
		assertNull(a.getEstado());
		assertEquals("2", a.getAmbiente());
		assertEquals(ManagerFixture.CNPJ, a.getCnpj());
		assertEquals(ManagerFixture.CNPJ_DESTINO, a.getCnpjDestino());
		assertTrue(a.getXmlString().contains("<nNF>" + nNF(avulsa) + "</nNF>"));

		// A freshly made note that was never saved must match nothing.
		assertTrue(ger.findXMLDocument("//nfe:infNFe[@Id = '" + ManagerFixture.nota()[0] + "']", null, null).isEmpty());
	}

	/** Criteria as AdvancedSearchView sends them; the manager turns them into XPath (CreateXPathQuery). */
	private static Map<String, EstadoNFe> buscar(GerenciadorInterface ger, String... criterios) throws Exception {
		Hashtable<String, String> tabela = new Hashtable<String, String>();
		// The criterion is both key and value, so identical criteria collapse into one.
		for (String c : criterios)
			tabela.put(c, c);
		return porId(ger.findXMLDocument(null, new Hashtable<String, Object>(), tabela));
	}

	@Test
	public void criteriosDaBuscaAvancadaValoresDoMesmoCampoComOuECamposComE() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		String[] a = guardar(ger), b = guardar(ger);
		String nA = "$InfNFe$Ide$getNNF[. '%igual%''" + nNF(a) + "']", nB = "$InfNFe$Ide$getNNF[. '%igual%''" + nNF(b) + "']";

		assertEquals(new TreeSet<String>(Arrays.asList(a[0], b[0])), buscar(ger, nA, nB).keySet());
		assertEquals(Collections.singleton(a[0]), buscar(ger, nA, "$InfNFe$Ide$getSerie[. '%igual%''1']").keySet());
		assertEquals(Collections.singleton(a[0]), buscar(ger, nA, "$InfNFe$Det$Prod$getCProd[. '%igual%''001']").keySet());
		// The cProd 002 criterion is joined with and to the or of both numbers, and the notes
		// carry cProd 001, as the line above shows for a, so nothing matches.
		assertTrue(buscar(ger, nA, nB, "$InfNFe$Det$Prod$getCProd[. '%igual%''002']").isEmpty());
	}
}
