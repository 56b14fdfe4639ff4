/*
 * Manual check that looks up the manager service on localhost and asks it to reprint one fixed
 * note key; only a RemoteException from the reprint call is caught.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.rmi.RemoteException;

public class ReimpTeste {


	public static void main(String[] args) {
		GerenciadorInterface ger = null;
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			ger.reImprimirNota("NFe35090603024802000120550030000000640000000010");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
}
