/*
 * Declares the print module's remote calls: DANFE printing from note XML, cancellation, number
 * inutilization, and intake of notes and other documents as text or XML.
 */
package nfeimpressao;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Remote (RMI) interface of the print module ("LanledorInt" in the registry); implemented by
 * br.com.lanledor.nfe.danfe.LanledorIntImpl.
 */
public interface LanledorInt extends Remote {

	/**
	 * Each call returns a String result and can throw RemoteException on transport failure.
	 */
	public String imprimeDanfe(String idNota, String estado, String xml, Hashtable<String, String> prop) throws RemoteException;

	public String cancelaNFe(String id) throws RemoteException;

	/**
	 * This overload identifies the note by number, emission date and series instead of an id.
	 */
	public String cancelaNFe(String numero, Date dataEmissao, String serie) throws RemoteException;

	public String inutilizaNFe(String numero) throws RemoteException;

	public String recebeNFeTEXTO(String nota) throws RemoteException;

	public String recebeNFeXML(String nota) throws RemoteException;

	public String recebeOutrosTEXTO(String outros) throws RemoteException;

	public String recebeOutrosXML(String outros) throws RemoteException;
}
