package br.com.lanledor.nfe.event;

import br.com.lanledor.nfe.persistence.EventoInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;

/**
 * Servidor de eventos fiscais para a Secretaria da Fazenda; no caso apenas
 * ha carta de correcao implementada 
 *
 */
public interface EventManagerInterface extends Remote
{
	
	/**
	 * Lists correction-letter events (type 110110) for a key in any state, newest first; a leading
	 * "NFe" prefix on the key is removed.
	 */
	public List<EventoInfo> obterEventos(String keyxml, String tpAmb, Hashtable<String,String> props) throws RemoteException;
	

/**
 * Criar um evento(interface EventoManager), porem ficando em estado "gerada" e enviado
 * para a sefa
 * @param keyxml xml/chave da nota fiscal
 * @param tpAmb homologacao ou producao
 * @param info interface EventoManager gerada pelo cliente
 */
public String adicionarEvento(String keyxml, String tpAmb, EventoInfo info, Hashtable<String,String> props, String idUsuario) throws RemoteException;


   /**
    * Returns null in this implementation; sending happens within adicionarEvento.
    */
   public String enviarEvento(String idevento, String keyxml, String tpAmb, Hashtable<String,String> props,String idUsuario) throws RemoteException;
   
   /**
    * Returns the stored XML of the authorized correction letter chosen by sequence order for the
    * key and environment, or null when none exists.
    */
   public String xmlCCe(String keyxml,String tpAmb,int num)throws RemoteException;
   
}
