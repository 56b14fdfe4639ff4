/*
 * Base class for InterfaceERP implementations in which each of the seven remote methods throws
 * UnsupportedOperationException. Subclasses override only the notifications they handle, and a
 * call to any method they leave alone fails at runtime instead of being ignored.
 */
package br.com.lanledor.nfe.erpinterface;

import java.rmi.RemoteException;

/**
 *
 * Implementação base de InterfaceERP: os métodos não sobrescritos lançam UnsupportedOperationException.
 * 
 */

public abstract class InterfaceERPAbstract  implements InterfaceERP{

    @Override
    public void notificarNotasCancelamentoERP(String[] ChaveNota, String tpAmb) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void notificarNotaERP(String chave, String tpAmb, String jReferencia, String protocolo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void notificarProtocoloCancelamentoNormal(String ChaveNota, String tpAmb, String protocolo) throws RemoteException{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void notificarProtocoloCancelamentoContingecia(String ChaveNota, String tpAmb, String protocolo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void notificarProtocoloInutilizcaoNormal(String ChaveNota, String tpAmb, String protocolo) throws RemoteException{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void notificarProtocoloInutilizcaoContingecia(String ChaveNota, String tpAmb, String protocolo) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Exception reports from processing are rejected like the other notifications unless a
     * subclass overrides this method.
     */
    @Override
    public void retornoExcecao(String chaveNFe, String tpAmb, String metodoAraujoInt, String mensagemExcecao) throws RemoteException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
