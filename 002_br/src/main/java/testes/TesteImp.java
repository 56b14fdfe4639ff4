package testes;

import br.com.lanledor.nfe.util.EnviarNota;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;

import nfeimpressao.LanledorInt;

public class TesteImp {
	public static void main(String args[]) {
		try {
			String xml = EnviarNota.lerArquivo("c:\\teste_null.xml");
			Registry reg = LocateRegistry.getRegistry();
			// The cast only succeeds when the object bound under "LanledorInt" in the local
			// registry implements LanledorInt; any other binding throws ClassCastException.
			LanledorInt tar = (LanledorInt)reg.lookup("LanledorInt");
			Hashtable<String, String> props = new Hashtable<String, String>();
			props.put("PROTOCOLO", "123");
			props.put("DATAGERADA", "01/02/2015");
			// This long correction text is passed as the CORRECAO property, so printing runs with
			// a lengthy correction note.
			props.put("CORRECAO", "carta de correcao carta de correcao carta de correcao carta de correcao carta de correcao carta de correcao carta de correcao carta de correcao carta de correcao carta de correcao carta de correcao");
			tar.imprimeDanfe("33090802101894001103550000000020272321399116", "Normal", xml, props);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
