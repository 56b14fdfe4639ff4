/*
 * Remote contract exposed over Java RMI for controlling note and batch processing: switching
 * operating modes globally or per CNPJ, reading and setting processing-time limits, registering
 * the gerenciador, querying single notes, and receiving notice of submitted batches so their
 * receipts get polled. Every method declares RemoteException, as RMI requires.
 */
package br.com.lanledor.nfe.controle;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

public interface ControleInterface extends Remote{
	
	public Long estadoNota(String id) throws RemoteException;
	public Long estadoLote(String id) throws RemoteException;
	public Collection<String> obterNotasPendentes() throws RemoteException;
	public void ajustarModoEnvio() throws RemoteException;
	public void ajustarModoContigencia() throws RemoteException;	
	public void mudarEstadoContingencia(String cnpj) throws RemoteException;
	public void mudarEstadoNormal(String cnpj) throws RemoteException;
	public void tempoProcessamento(String cnpj, Long time) throws RemoteException;
	public Long tempoProcessamento(String cnpj) throws RemoteException;

	public void ajustarServicos(String cnpj,Hashtable<String, String>[] servicosLista) throws RemoteException;
	
	public void registrarGerenciador(GerenciadorInterface gerenciador) throws RemoteException;

	public void tentarChecarRecibos(String cnpj) throws RemoteException;
	
	/**
	 * Returns the query result as a string; consultarNotaXml is the XML-returning variant of the
	 * same lookup.
	 */
	public String consultarNota(String idNota) throws RemoteException;
	
	public String consultarNotaXml(String idNota) throws RemoteException;
	
	/**
	 * Called after a batch is sent, with its receipt number and the ids of the notes it contains.
	 */
	public void notificarControle(String cnpj, String idLote, String recibo, Set<String> notas) throws RemoteException;

}
