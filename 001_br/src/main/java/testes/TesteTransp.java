/*
 * Gets the remote manager on the local host, reads an XML file and passes it to enviarNota along
 * with two identical identifier strings, a key and the current time.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.rmi.RemoteException;
import java.util.Calendar;

public class TesteTransp {
	public static void main(String[] args) {
		GerenciadorInterface ger = null;
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		String xml = ImprimirDANFEImpl.lerArquivo("D:\\xmlv200.xml");
		try {
			// Calendar.getInstance().getTime() supplies the current moment as a Date.
			ger.enviarNota("02068925000108", "02068925000108", "NFe31101102068925000108550010000000101000000103", 
					xml, Calendar.getInstance().getTime());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
