/*
 * Looks up the manager on localhost, calls inutilizarNota with eight fixed strings and prints the
 * returned text; lookup and remote failures are only printed.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.rmi.RemoteException;

public class InutTeste {

	public static void main(String[] args) {
		GerenciadorInterface ger = null;
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			String a = ger.inutilizarNota("35","09","62182092000397","55","22","1","2","afsdfasdfasdf");
			System.out.println(a);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

}
