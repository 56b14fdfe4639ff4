package br.com.lanledor.nfe.erpinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 *
 * Interface remota (RMI) de notificação entre o Remoting e o sistema de notas (ERP).
 * 
 */


public interface InterfaceERP extends Remote {
    
    //Notifica uma nota ao ERP.
     public void notificarNotaERP(String ChaveNota, String tpAmb, String jReferencia, String protocolo) throws RemoteException;
     
     //Notifica o protocolo de um cancelamento em modo normal.
     public void notificarProtocoloCancelamentoNormal(String ChaveNota, String tpAmb, String protocolo) throws RemoteException;
             
     //Notifica ao ERP as notas de um pedido de cancelamento.
     public void notificarNotasCancelamentoERP(String[] ChaveNota, String tpAmb) throws RemoteException;
     
     //Notifica o protocolo de um cancelamento em contingência.
     public void notificarProtocoloCancelamentoContingecia(String ChaveNota, String tpAmb, String protocolo) throws RemoteException;     
     
     //Notifica o protocolo de uma inutilização em modo normal.
     public void notificarProtocoloInutilizcaoNormal(String ChaveNota, String tpAmb, String protocolo) throws RemoteException;     
      
     //Notifica o protocolo de uma inutilização em contingência.
     public void notificarProtocoloInutilizcaoContingecia(String ChaveNota, String tpAmb, String protocolo) throws RemoteException;
    
    //Notifica que uma exceção ocorreu durante o processamento.
     public void retornoExcecao(String chaveNFe, String tpAmb, String metodoAraujoInt, String mensagemExcecao) throws RemoteException;     
    
}
