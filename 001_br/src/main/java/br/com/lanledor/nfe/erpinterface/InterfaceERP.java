package br.com.lanledor.nfe.erpinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote callback interface through which note, cancellation and invalidation results are pushed
 * to the ERP.
 */
public interface InterfaceERP extends Remote {
	public abstract void notificarNotasCancelamentoERP(String Mensagem[])
    throws RemoteException;

	/**
	 * Método usado para notificar uma nota
	 * @param numero
	 * @param xml
	 * @param situacao
	 * @throws RemoteException
	 */
	public abstract void notificarNotaERP(String numero,String xml, String situacao)
			throws RemoteException;

	/**
	 * Método usado para notificar o protocolo do cancelamento da ultima nota
	 * @param protocolo
	 * @param xml
	 * @throws RemoteException
	 */
	public abstract void notificarProtocoloCancelamentoNormal(String protocolo,
			String xml) throws RemoteException;
	/**
	 * Método usado para notificar o protocolo do cancelamento da ultima nota referente a contingencia
	 * @param protocolo
	 * @param xml
	 * @throws RemoteException
	 */
	public abstract void notificarProtocoloCancelamentoContingecia(String protocolo,
			String xml) throws RemoteException;

	/**
	 * Método usado para notificar o protocolo da inutilização solicitada
	 * @param protocolo
	 * @param xml
	 * @throws RemoteException
	 */
	public abstract void notificarProtocoloInutilizcaoNormal(String protocolo, String xml)
			throws RemoteException;
	/**
	 * Método usado para notificar o protocolo da inutilização de contingencia solicitada
	 * @param protocolo
	 * @param xml
	 * @throws RemoteException
	 */
	public abstract void notificarProtocoloInutilizcaoContingecia(String protocolo, String xml)
			throws RemoteException;

	/**
	 * Método usado para notificar uma exceção ocorrida
	 * @param metodo
	 * @param excecao
	 * @param chave
	 * @throws RemoteException
	 */
	public abstract void retornoExcecao(String metodo, String excecao, String chave) throws RemoteException;


}
