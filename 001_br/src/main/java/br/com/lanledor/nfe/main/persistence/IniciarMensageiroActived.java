/*
 * Registers an activatable RMI object and publishes it by name. registrar creates an activation
 * group with default properties and describes the object by its implementation class name, the jar
 * in urlClasses and the marshalled init data. It registers that description with the activation
 * system and binds the returned stub in the local registry under "Mensageiro". main processes the
 * command-line arguments first, then constructs and registers. Every failure is only printed, so a
 * failed run leaves nothing bound.
 */
package br.com.lanledor.nfe.main.persistence;

import br.com.lanledor.nfe.mensageiro.MensageiroRemote;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.Activatable;
import java.rmi.activation.ActivationDesc;
import java.rmi.activation.ActivationException;
import java.rmi.activation.ActivationGroup;
import java.rmi.activation.ActivationGroupDesc;
import java.rmi.activation.ActivationGroupID;
import java.rmi.registry.LocateRegistry;

public class IniciarMensageiroActived {
	
	/**
	 * Code location given to the activation descriptor; the activation group loads the
	 * implementation class from here.
	 */
	private String urlClasses;
	private MarshalledObject<String> marshallObject;

	public IniciarMensageiroActived() {
		try {
			urlClasses = "C:/NFeLanledor/dist/SkynetNFeLanledor.jar";
			
			// Serializing can throw IOException; in that case the field stays null, and the
			// descriptor later receives null as init data.
			marshallObject = new MarshalledObject<String>("");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void registrar() {
		try {
			ActivationGroupDesc gdesc = new ActivationGroupDesc(null, null);
			// getSystem contacts the activation system; if none is reachable, the
			// ActivationException is caught and printed below.
			ActivationGroupID gid = ActivationGroup.getSystem().registerGroup(
					gdesc);
			// Create group
			ActivationGroup.createGroup(gid, gdesc, 0);
			// Create and export new activation description
			ActivationDesc desc = new ActivationDesc("br.com.lanledor.nfe.mensageiro.Mensageiro",
					urlClasses, marshallObject);
			// Create and register callback stub
			MensageiroRemote mm = (MensageiroRemote) Activatable.register(desc);

			// With no arguments, getRegistry targets the default port on the local host. If the
			// name is already bound, AlreadyBoundException is only printed, and the descriptor
			// registered just above remains registered without a binding.
			LocateRegistry.getRegistry().bind("Mensageiro", mm);

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (ActivationException e) {
			e.printStackTrace();
		} catch (AlreadyBoundException e) {
			e.printStackTrace();
		}
	}

	public static void main(String args[]) {
		PropriedadesMain.processarComandos(args);

		IniciarMensageiroActived m = new IniciarMensageiroActived();
		m.registrar();
	}

}
