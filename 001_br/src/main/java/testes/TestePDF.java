/*
 * Only obtains the remote manager reference for the local host, printing the stack trace if that
 * fails.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;

public class TestePDF {
	public static void main(String[] args) {
		try {
			
			ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
