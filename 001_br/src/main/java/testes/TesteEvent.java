/*
 * Looks up the remote manager on the local host, asks it for the events of one fixed key and
 * prints each event's sequence number.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EventoInfo;

import java.util.List;

public class TesteEvent {
	public static void main(String[] args) {
		GerenciadorInterface ger = null;
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			List<EventoInfo> events = ger.obterEventos("35110150630466000149550000000000251000000011", null);
			for (EventoInfo eventoInfo : events) {
				// Walks from the event to its infEvento to reach the sequence number; a null
				// anywhere on that path throws and ends up in the catch below.
				System.out.println(eventoInfo.getEvent().getInfEvento().getNSeqEvento());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
