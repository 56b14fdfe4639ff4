/*
 * Manual test that looks up the manager on localhost and asks it to reprint a fixed note key in
 * the configured environment. Lookup and remote failures are only printed.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.ConfiguracaoSys;

import java.rmi.RemoteException;

public class ReimpTeste {
	
	public static void main(String args[]) {
		GerenciadorInterface ger = null;
		try {
			ger = ReferenciaGerenciador
			.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			ger.reImprimirNota("NFe35090611111111000111550030000000640000000010", ConfiguracaoSys.getTipoAmbiente(), null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
