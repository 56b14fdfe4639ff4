package br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener;

import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.Notificacao;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote callback implemented by clients; every method can fail with RemoteException when the
 * client is unreachable, so callers must handle each call failing independently. Being
 * Serializable lets the stub travel as an argument.
 */
public interface GerenciadorListener extends Serializable, Remote {

	/**
	 *  pede pro cliente atualizar tudo
	 */
	public void atualizarTudo() throws RemoteException;
	/**
	 * pede pro cliente atualizar uma nota
	 */
	public void atualizarNota(EstadoNFe nota) throws RemoteException;
	
	/*
	 * notifica o connector sobre uma nota
	 */
	public void notificarNotaConnector(EstadoNFe nota) throws RemoteException;
	
	/**
	 *  pede pro cliente atualizar um lote
	 */
	public void atualizarLote(EstadoLote lote) throws RemoteException;

	/**
	 * pede pro cliente mostrar um retardo do lote
	 */
	public void mostrarRetardoLote(String mensagem) throws RemoteException;
	
	/**
	 * avisa o cliente que os serviços caíram
	 */
	public void caiuServicos() throws RemoteException;
	
	/**
	 * pede pro cliente atualizar uma lista de inutilizadas
	 */
	public  void atualizarInut(String cnpj,String idLote,String modelo,
			                   String serie,String nini,String nfin)throws RemoteException;	
	
	
	/**
	 * Push de uma mudança de operacao
	 * @param chave
	 * @param operacao
	 * @param parametro
	 */
	public void changeOp(String chave,String operacao,String parametro)throws RemoteException;
	
	/**
	 * notifica que mudou alguma coisa numa nota
	 * @param obj
	 * @throws RemoteException
	 */
	public void notificarArquivos(Notificacao obj)throws RemoteException;
	
	/**
	 * indica o tipo do listener remoto.
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public String tipoListener()throws RemoteException;
	
	/**
	 * notifica um evento de cc-e
	 * @throws RemoteException
	 */
	public void notificarEventoCCE(String chaveacesso, String eventoid) throws RemoteException;

	
	
}
