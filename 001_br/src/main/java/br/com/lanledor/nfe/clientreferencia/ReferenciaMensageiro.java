/*
 * Obtains a MensageiroRemote reference for a host and caches it in a static field. In REMOTO mode
 * it looks up the "mensageiro" name through RMI, and in LOCAL mode it builds a Mensageiro in this
 * process instead. The private mode field is set to REMOTO and never changed in this class, so the
 * remote path is the one taken.
 */
package br.com.lanledor.nfe.clientreferencia;

import br.com.lanledor.nfe.mensageiro.Mensageiro;
import br.com.lanledor.nfe.mensageiro.MensageiroRemote;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public class ReferenciaMensageiro
{

    public static enum LOCATION
    {

        LOCAL, REMOTO
    };
    private static String OBJECTNAME = "mensageiro";
    private static String objname = "//localhost/" + ReferenciaMensageiro.OBJECTNAME;
    private static LOCATION localizacaoMensageiro = LOCATION.REMOTO;
    private static MensageiroRemote mensageiroRef = null;


    public static MensageiroRemote obterReferenciaMensageiro( String ip )
    {
        objname = "//" + ip + "/" + ReferenciaMensageiro.OBJECTNAME;
        // After the first success this returns the cached reference, even when a different ip is
        // given.
        if( mensageiroRef != null )
        {
            return mensageiroRef;
        }
        if( localizacaoMensageiro == LOCATION.REMOTO )
        {
            try
            {
                mensageiroRef = (MensageiroRemote) Naming.lookup( objname );
                return mensageiroRef;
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
        }
        // This test is also reached after a failed remote lookup; the mode is then REMOTO, so it
        // fails and null is returned.
        if( localizacaoMensageiro == LOCATION.LOCAL )
        {
            try
            {
                mensageiroRef = new Mensageiro( null );
                return mensageiroRef;
            }
            catch( RemoteException ex )
            {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
