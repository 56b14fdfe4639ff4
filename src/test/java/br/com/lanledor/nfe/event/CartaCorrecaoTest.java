/*
 * Sends correction letters through the manager's adicionarEvento and enviarEvento and checks the
 * replies, the stored events, the signed XML, the file written for the event and the CARTACORRECAO
 * column. Two notes are authorized: one receives two accepted letters in sequence, the other a
 * text too short to be accepted. The cce helper builds the event the way the cockpit does and
 * leaves the sequence, the date and the id for the manager to fill in. cartaCorrecao reads the
 * column straight from the fixture's database.
 */
package br.com.lanledor.nfe.event;

import static br.com.lanledor.nfe.ManagerFixture.CNPJ;
import static br.com.lanledor.nfe.ManagerFixture.TPAMB;
import static br.com.lanledor.nfe.ManagerFixture.esperar;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.AUTORIZADA;
import static br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE.REJEITADA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.lanledor.nfe.ManagerFixture;
import br.com.lanledor.nfe.event.xml.classes.TEvento;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.tools.PathFileFinder;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Correction letters (CC-e, event 110110) as the cockpit's CCEView sends them: sequence numbers
 * follow the authorized ones, dhEvento carries the UF's offset (fusohorario), xCondUso comes from
 * xCondUso.txt, the signed event's procEventoNFe goes to the CARTACORRECAO folder and the note is
 * marked in EstadoNFe.cartacorrecao.
 */
public class CartaCorrecaoTest {

	/** The event as CCEView.createCCE builds it. */
	static EventoInfo cce(String chave, String texto) {
		// Sequence number, dhEvento and id are left unset here; the assertions show the manager
		// filling them in.
		EventoInfo evento = new EventoInfo();
		TEvento tevento = new TEvento();
		TEvento.InfEvento inf = new TEvento.InfEvento();
		TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
		evento.setIdUsuario("teste");
		evento.setEvent(tevento);
		tevento.setInfEvento(inf);
		inf.setDetEvento(det);
		inf.setChNFe(chave);
		inf.setCNPJ(CNPJ);
		inf.setTpEvento("110110");
		det.setDescEvento("Carta de Correcao");
		inf.setCOrgao("35");
		inf.setVerEvento("1.00");
		det.setXCorrecao(texto);
		det.setVersao("1.00");
		return evento;
	}

	@Test
	public void cartasDeCorrecaoEmSequenciaERecusaDeTextoCurto() throws Exception {
		GerenciadorInterface ger = ManagerFixture.gerenciador();
		// Note a receives the accepted letters, and note b the refused one.
		String[] a = ManagerFixture.nota(), b = ManagerFixture.nota();
		ManagerFixture.enviar(a);
		ManagerFixture.enviar(b);
		esperar(a[0], AUTORIZADA);
		esperar(b[0], AUTORIZADA);
		// The event's chNFe and the replies use the key without its "NFe" prefix.
		String ka = a[0].replace("NFe", ""), kb = b[0].replace("NFe", "");

		String r1 = ger.adicionarEvento(ka, TPAMB, cce(ka, "Onde se le Rua A, leia-se Rua B"), null, "teste");
		String r2 = ger.adicionarEvento(ka, TPAMB, cce(ka, "Peso bruto correto: 12,5 kg"), null, "teste");
		// The reply is pipe-separated: cStat 135, the message, a 15-digit protocol and further
		// fields.
		assertTrue(r1, r1.matches("135\\|Evento registrado e vinculado a NF-e\\|\\d{15}\\|.+"));
		assertTrue(r2, r2.startsWith("135|"));
		// The newest event comes first, so index 0 holds sequence 2.
		List<EventoInfo> eventos = ger.obterEventos(ka, TPAMB, null);
		assertEquals(2, eventos.size());
		TEvento.InfEvento ultimo = eventos.get(0).getEvent().getInfEvento();
		assertEquals("2", ultimo.getNSeqEvento());
		// dhEvento has zero seconds and a -03:00 offset.
		assertTrue(ultimo.getDhEvento(), ultimo.getDhEvento().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:00-03:00"));
		// The column stores the ordinal of an ESTADO_NFE constant; after an accepted letter it is
		// AUTORIZADA's ordinal.
		assertEquals(AUTORIZADA.ordinal(), cartaCorrecao(a[0]));

		// Index 0 gives the latest letter. Its Id is "ID", then the event type, the key and a
		// two-digit sequence, for example ID110110<key>02.
		String xml = ger.xmlCCe(a[0], TPAMB, 0);
		assertTrue(xml, xml.contains("Id=\"ID110110" + ka + "02\"") && xml.contains("<nSeqEvento>2</nSeqEvento>")
				&& xml.contains("Peso bruto") && xml.contains("<xCondUso>A Carta de Correcao e disciplinada") && xml.contains("<Signature"));
		// The file is "CCe" plus the key, in the event folder for the current date.
		File f = new File(PathFileFinder.getINSTANCE().findXMLEventoPath(a[0], TPAMB, new Date()), "CCe" + ka + ".xml");
		assertTrue(f.getPath(), f.getPath().contains("/CARTACORRECAO/"));
		String proc = ManagerFixture.ler(f.getPath());
		assertTrue(proc, proc.contains("<procEventoNFe") && proc.contains("<tpEvento>110110</tpEvento>") && proc.contains("<cStat>135</cStat>"));

		// enviarEvento (cockpit "Enviar"): an authorized event is not sent twice
		assertEquals(r2, ger.enviarEvento(String.valueOf(eventos.get(0).getId()), ka, TPAMB, null, "teste"));
		// Still two events: the resend created no new one.
		assertEquals(2, ger.obterEventos(ka, TPAMB, null).size());

		// a correction shorter than 15 characters is refused by the authority
		String r3 = ger.adicionarEvento(kb, TPAMB, cce(kb, "curto"), null, "teste");
		// A 225 reply, with the column then holding REJEITADA's ordinal.
		assertTrue(r3, r3.startsWith("225|"));
		assertEquals(REJEITADA.ordinal(), cartaCorrecao(b[0]));
		EventoInfo recusado = ger.obterEventos(kb, TPAMB, null).get(0);
		assertEquals(REJEITADA, recusado.getEstado());
		// sent again with enviarEvento, it is refused again with the next free sequence
		assertTrue(ger.enviarEvento(String.valueOf(recusado.getId()), kb, TPAMB, null, "teste").startsWith("225|"));
	}

	/**
	 * Looks up the row by the note id with its "NFe" prefix and by environment, and returns the
	 * first column of the first row.
	 */
	private static int cartaCorrecao(String id) throws Exception {
		try (Connection c = ManagerFixture.banco();
				PreparedStatement s = c.prepareStatement("select CARTACORRECAO from ESTADONFE where ID = ? and AMBIENTE = ?")) {
			s.setString(1, id);
			s.setString(2, TPAMB);
			try (ResultSet r = s.executeQuery()) {
				r.next();
				return r.getInt(1);
			}
		}
	}
}
