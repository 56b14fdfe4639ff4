/*
 * Looks up, over Java RMI, the remote object bound under the name "controle" on a given host, and
 * keeps it in a static field so later calls return that same ControleInterface reference. Lookup
 * failures are printed and the method returns null.
 */
package br.com.lanledor.nfe.clientreferencia;

import br.com.lanledor.nfe.controle.ControleInterface;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public class ReferenciaConsultor
{

    private static String OBJECTNAME = "controle";
    private static String objname = "//localhost/" + ReferenciaConsultor.OBJECTNAME;
    private static ReferenciaMensageiro.LOCATION localizacaoMensageiro = ReferenciaMensageiro.LOCATION.REMOTO;
    private static ControleInterface consultorRef = null;


    public static ControleInterface obterReferenciaConsultor( String ip )
    {
        // The URL is rebuilt on every call, but once consultorRef is set the cached reference is
        // returned whatever ip is passed.
        objname = "//" + ip + "/" + ReferenciaConsultor.OBJECTNAME;
        if( consultorRef != null )
        {
            return consultorRef;
        }
        if( localizacaoMensageiro == ReferenciaMensageiro.LOCATION.REMOTO )
        {
            try
            {
                // The URL carries no port, so Naming uses the default registry port 1099.
                consultorRef = (ControleInterface) Naming.lookup( objname );
                return consultorRef;
            }
            catch( NotBoundException ex )
            {
                ex.printStackTrace();
            }
            catch( MalformedURLException ex )
            {
                ex.printStackTrace();
            }
            catch( RemoteException ex )
            {
                ex.printStackTrace();
            }
            return null;
        }
        else
        {
            return null;
        }
    }
}
