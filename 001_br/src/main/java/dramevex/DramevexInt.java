/*
 * Remote RMI contract that signs an XML string at a named tag.
 */
package dramevex;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DramevexInt extends Remote {
	public String assina(String xml, String tag) throws RemoteException;
}
