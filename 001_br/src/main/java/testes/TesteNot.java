/*
 * Gets the remote manager for the local host, then sends it one notification holding fixed id,
 * file and key values.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.Notificacao;

import java.rmi.RemoteException;

public class TesteNot {

	public static void main(String[] args) {
		GerenciadorInterface ger = null;
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Notificacao n = new Notificacao();
		n.setId(1);
		n.setArquivo("arquivo");
		n.setChave("chave");
		
		try {
			// If the lookup above failed, ger is still null here; this catch takes only
			// RemoteException, so any other exception ends main.
			ger.notificarArquivos(n);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
}
