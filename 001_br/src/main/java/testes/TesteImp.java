/*
 * Reads an XML file, looks up "LanledorInt" in the RMI registry and asks that remote object to
 * print a DANFE from the XML.
 */
package testes;

import br.com.lanledor.nfe.util.EnviarNota;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import nfeimpressao.LanledorInt;

public class TesteImp {

	public static void main(String[] args) {
		try {
			String xml = EnviarNota.lerArquivo("C:\\NFe_04138242000105_2_123.xml");
			
			// The no-argument getRegistry targets the local host on the default registry port
			// 1099.
			Registry reg = LocateRegistry.getRegistry();
			
			LanledorInt tar = (LanledorInt) reg.lookup("LanledorInt");
			
			tar.imprimeDanfe("33090802101894001103550000000020272321399116", "Normal", xml, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
