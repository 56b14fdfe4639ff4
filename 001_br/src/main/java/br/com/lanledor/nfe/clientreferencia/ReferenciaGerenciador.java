/*
 * Fetches the "gerenciador" remote object from the RMI registry at the given host, on the port
 * from PropriedadesMain, doing a fresh lookup on each call.
 */
package br.com.lanledor.nfe.clientreferencia;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class ReferenciaGerenciador
{

    private static String OBJECTNAME = "gerenciador";
    private static GerenciadorInterface gerenciador;


    public static GerenciadorInterface obterReferenciaGerenciador(String ip) throws Exception
    {
      Registry reg = LocateRegistry.getRegistry( ip, PropriedadesMain.getPorta() );
      // Lookup and connection errors propagate to the caller.
      gerenciador = (GerenciadorInterface) reg.lookup( OBJECTNAME );
      return gerenciador;
    }
}
