/*
 * Applies the command-line arguments, looks up the manager on localhost and asks it to cancel a
 * note given by three fixed strings, the last being "teste". A failed lookup or a remote failure
 * is only printed, not rethrown.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.rmi.RemoteException;

public class Consulta {

	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args);

		GerenciadorInterface ger = null;
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			ger.cancelarNota("03435626000119", "35110103435626000119550000000000091000000018", "teste");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
