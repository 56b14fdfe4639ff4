/*
 * Looks up a manager reference on localhost and asks it for the events matching one fixed access
 * key, passing "2" and a null third argument, then prints each event's sequence number.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EventoInfo;

import java.util.List;

public class TesteEvent {
	public static void main(String args[]){
		GerenciadorInterface ger = null;
		

		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		
			List<EventoInfo> events = ger.obterEventos("35110703435626000119550090001489311000000010", "2", null);
			for (EventoInfo eventoInfo : events) {
				System.out.println(eventoInfo.getEvent().getInfEvento().getNSeqEvento());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

	}	
}
