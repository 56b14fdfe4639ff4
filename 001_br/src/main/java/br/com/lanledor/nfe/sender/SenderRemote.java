/*
 * Declares what RMI clients can ask of the sender: sending, signing with the transmission or a
 * CNPJ's certificate, replacing and switching service tables, and certificate reports. Each method
 * throws RemoteException, as RMI requires.
 */
package br.com.lanledor.nfe.sender;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

public interface SenderRemote extends Remote {
	public String enviarMensagemXML(String idServico, String cnpj,
			String cabecalho, String xml, Hashtable prop, String idUsuario) throws RemoteException;

	public String assinar(String xml, String tag) throws RemoteException;
	
	public void ajustarServicos(Hashtable<String, Hashtable<Class, String>>[] servicos) throws RemoteException;

	public void usarServicosScan() throws RemoteException;

	public void usarServicosNormal() throws RemoteException;

	public String assinarCNPJ(String cnpj, String xml, String tag)
			throws RemoteException;

	public Hashtable<String, Hashtable<String, Object>> readAllPFXPRoperties() throws RemoteException;
}
