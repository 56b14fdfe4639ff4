/*
 * Finds a DramevexInt object by name in the RMI registry of the given host and delegates XML
 * signing to it. The lookup runs once, in the constructor. After that, assinar forwards the XML
 * and tag to the remote object and returns its result.
 */
package br.com.lanledor.nfe.dramevex;

import dramevex.DramevexInt;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class DramevexProxy {
	private static String ASSINANOR_NAME = "DramevexInt";
	private static String CERTIFICADO_FILE = "arquivo pfx";
	
	private DramevexInt dramevex;
	private String ip;
	
	/**
	 * 
	 * @param ip ip do servidor que contém o certificado digital
	 */
	public DramevexProxy(String ip){
		this.ip = ip;
		inicializarReferencia(this.ip);
	}
	
	/**
	 * getRegistry(String) uses the default registry port. Lookup failures are only printed, and
	 * the reference is not set.
	 */
	private void inicializarReferencia(String ip){
		try {
			Registry reg =  LocateRegistry.getRegistry(ip);
			dramevex = (DramevexInt) reg.lookup(ASSINANOR_NAME);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NotBoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the remote call throws RemoteException.
	 */
	public String assinar(String xml, String tag){
		try {
			return dramevex.assina(xml, tag);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
}
