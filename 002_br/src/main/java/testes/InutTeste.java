/*
 * Asks the remote manager on localhost to run inutilizarNota with fixed arguments and prints the
 * returned text.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.rmi.RemoteException;

public class InutTeste {
    public InutTeste() {
        super();
    }

    public static void main(String[] args) {
        GerenciadorInterface ger = null;
        try {
            ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
        } catch (Exception e) {
            // On failure ger stays null, and the call below throws NullPointerException, which the
            // RemoteException handler does not catch.
            e. printStackTrace();
        }
        
        try {
            String resultado = ger.inutilizarNota("35","09","62182092000397","55","22","1", "2","afsdfasdfasdf", "2", null);
            System.out.println(resultado);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
