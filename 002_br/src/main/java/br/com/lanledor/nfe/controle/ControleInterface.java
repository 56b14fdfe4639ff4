/*
 * Declares the RMI contract that the manager uses to drive the controller. It covers reading note
 * and lot state, switching each CNPJ or all CNPJs between normal and contingency, reading and
 * setting processing time, registering the manager, querying a note as text or XML, and reporting
 * a submitted lot with its receipt and note keys. Every method throws RemoteException as RMI
 * requires.
 */
package br.com.lanledor.nfe.controle;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

public interface ControleInterface extends Remote {

    public Long estadoNota(String key) throws RemoteException;
    public Long estadoLote(String key) throws RemoteException;
    public Collection<String> obterNotasPendentes() throws RemoteException;

    public void ajustarModoEnvio() throws RemoteException;
    public void ajustarModoContigencia() throws RemoteException;
    public void mudarEstadoContingencia(String cnpj) throws RemoteException;
    public void mudarEstadoNormal(String cnpj) throws RemoteException;
    /**
     * Sets the time limit per CNPJ, in the same milliseconds that ChecarLoteThread compares
     * against.
     */
    public void tempoProcessamento(String cnpj, Long time) throws RemoteException;
    public Long tempoProcessamento(String cnpj) throws RemoteException;
    public void ajustarServicos(String cnpj,Hashtable<String,String>[] servicos) throws RemoteException;
    public void registrarGerenciador(GerenciadorInterface gerenciador) throws RemoteException;
    public void tentarChecarRecibos(String cnpj, String idUsuario) throws RemoteException;
    public String consultarNota(String idNota, String tpAmb, String idUsuario) throws RemoteException;
    public String consultarNotaXml(String idNota,String tpAmb, String idUsuario) throws RemoteException;
    /**
     * Receives the receipt number of a lot just submitted, together with the note keys it
     * contains, so polling for its outcome can start.
     */
    public void notificarControle(String cnpj, String idLote, String recibo, Set<String> notas, String tpAmb, 
    		String idUsuario) throws RemoteException;

}
