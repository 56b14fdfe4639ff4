/*
 * Remote callback contract through which a listener is told to refresh everything, a note or a
 * batch, to show a batch delay, and to react to services going down, mode changes and file
 * notifications. Extending Remote makes every method declare RemoteException.
 */
package br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener;

import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.Notificacao;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GerenciadorListener extends Serializable, Remote {

    public void atualizarTudo() throws RemoteException;

    public void atualizarNota(EstadoNFe estado) throws RemoteException;

    public void atualizarLote(EstadoLote estado) throws RemoteException;

    public void mostrarRetardoLote(String id) throws RemoteException;

    public void caiuServicos() throws RemoteException;

    /**
     * Reports a numbered range identified by CNPJ, model and series, with its start and end
     * numbers, all passed as strings.
     */
    public void atualizarInut(String id,
            String cnpj, String modelo,
            String serie, String ninicial,
            String nfinal) throws RemoteException;

    public void changeOp(String cnpj, String op, String modo) throws RemoteException;

    public void notificarArquivos(Notificacao n) throws RemoteException;
}
