/*
 * Remote contract for fiscal events tied to an invoice access key: list the stored events, add and
 * submit a new event, and resend a stored event by its id, with every call able to throw
 * RemoteException.
 */
package br.com.lanledor.nfe.event;

import br.com.lanledor.nfe.persistence.EventoInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;

public interface EventManagerInterface extends Remote {
	public abstract List<EventoInfo> obterEventos(String key, Hashtable<String, String> props) throws RemoteException;
	public abstract String adicionarEvento(String key,EventoInfo info, Hashtable<String, String> props)  throws RemoteException;
	public abstract String enviarEvento(String idevento, String keyxml, Hashtable<String, String> props) throws RemoteException;
}
