/*
 * Connects to the manager on localhost and prints how many CNPJs it has registered. A failed
 * lookup is only printed, leaving ref null.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.rmi.RemoteException;
import java.util.Vector;

public class ModoConteingencia {
	public static void main(String[] args) {
		GerenciadorInterface ref = null;
		try {
			ref = ReferenciaGerenciador
					.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			Vector<String> cnpjs = ref.obterCNPJRegistrados();
			System.out.println(cnpjs.size());
			for (String cnpj : cnpjs) {
			}	
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
