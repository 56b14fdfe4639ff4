/*
 * Publishes an instance as an RMI remote object bound under "LanledorInt" in the local registry
 * and passes the same stub to the manager process, so callers can reach it by name or through the
 * manager; the remote methods do no work.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Hashtable;

import nfeimpressao.LanledorInt;

/**
 * Remote implementation of LanledorInt; every operation here returns null, so callers receive no
 * result string.
 */
public class LanledorIntImpl implements LanledorInt {

	public String cancelaNFe(String idCancelamento) throws RemoteException {
		
		return null;
	}

	public String cancelaNFe(String numero, Date emissao, String serie)
			throws RemoteException {
		
		return null;
	}

	public String imprimeDanfe(String idDocumento, String qtdVias,
			String impressora, Hashtable<String, String> props)
			throws RemoteException {
		
		return null;
	}

	public String inutilizaNFe(String idInutilizacao) throws RemoteException {
		
		return null;
	}

	public String recebeNFeTEXTO(String filePath) throws RemoteException {
		
		return null;
	}

	public String recebeNFeXML(String xmlNota) throws RemoteException {
		
		return null;
	}

	public String recebeOutrosTEXTO(String filePath) throws RemoteException {
		
		return null;
	}

	public String recebeOutrosXML(String xmlOutro) throws RemoteException {
		
		return null;
	}
	
	public static void main(String[] args) {

		try {
			
			LanledorIntImpl modIm = new LanledorIntImpl();
			
			// getRegistry with no arguments only builds a reference to the registry on the local
			// host at the default port 1099; nothing is contacted until rebind, which fails if no
			// registry is running there.
			Registry reg = LocateRegistry.getRegistry();
			
			// Port 0 lets RMI pick any free port; the returned stub, not the object itself, is
			// what gets bound and sent to the manager.
			LanledorInt stub = (LanledorInt)UnicastRemoteObject.exportObject(modIm, 0);
			
			// rebind replaces any earlier binding under this name instead of failing on a
			// duplicate.
			reg.rebind("LanledorInt", stub);
			
			GerenciadorInterface ger = (GerenciadorInterface) ReferenciaGerenciador
			.obterReferenciaGerenciador("localhost");

			ger.registrarImpressao(stub);
			
			System.out.println("Modulo Impressao Iniciado");
			
		} catch(Exception e){
			
			e.printStackTrace();
		}
		
	}
}
