/*
 * Remote printing module. main exports an instance over RMI, binds it in the local registry and
 * registers its stub with the manager, after which remote callers reach these methods. Every
 * cancel, disable and receive method returns null without acting. imprimeDanfe only logs the note
 * id, the state, the XML length and each property to standard output, then returns null.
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

public class LanledorIntImpl implements nfeimpressao.LanledorInt {

	@Override
	public String cancelaNFe(String id) throws RemoteException {
		return null;
	}

	@Override
	public String cancelaNFe(String numero, Date dataEmissao, String serie)
			throws RemoteException {
		return null;
	}

	@Override
	public String inutilizaNFe(String numero) throws RemoteException {
		return null;
	}

	@Override
	public String recebeNFeTEXTO(String nota) throws RemoteException {
		return null;
	}

	@Override
	public String recebeNFeXML(String nota) throws RemoteException {
		return null;
	}

	@Override
	public String recebeOutrosTEXTO(String outros) throws RemoteException {
		return null;
	}

	@Override
	public String recebeOutrosXML(String outros) throws RemoteException {
		return null;
	}

	/**
	 * Exports on an anonymous port (0) and binds "LanledorInt" in the registry on localhost,
	 * default port 1099. rebind replaces any earlier binding. The stub is then handed to the
	 * manager. Any failure is only printed.
	 */
	public static void main(String args[]) {
		try {
			LanledorIntImpl impl = new LanledorIntImpl();
			// getRegistry only builds a reference. No connection is attempted until rebind, which
			// fails if no registry is running on the default port.
			Registry reg = LocateRegistry.getRegistry();
			LanledorInt obj = (LanledorInt) UnicastRemoteObject.exportObject(impl, 0);
			reg.rebind("LanledorInt", obj);
			GerenciadorInterface manager = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			manager.registrarImpressao(obj);
			System.out.println("Modulo Impressao Iniciado");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String imprimeDanfe(String idNota, String estado, String xml, Hashtable<String, String> prop)
			throws RemoteException {
		System.out.println("[Main.imprimeDanfe] idNota:" + idNota + " estado:" + estado);
		// Logs only the length of the XML, not its content; a null XML prints as null.
		System.out.println("[Main.imprimeDanfe] xml: " + (xml == null ? "null" : "len=" + xml.length()));
		// A null or empty property table is reported as empty instead of being iterated, which
		// avoids dereferencing null through keySet.
		if (prop == null || prop.isEmpty()) {
			System.out.println("[Main.imprimeDanfe] props: vazio");
		} else {
			for (String key : prop.keySet()) {
				System.out.println("[Main.imprimeDanfe] prop " + key + "=" + prop.get(key));
			}
		}
		return null;
	}

}
