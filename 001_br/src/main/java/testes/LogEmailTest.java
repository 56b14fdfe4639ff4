/*
 * Fetches the e-mail send log entries for one fixed key from the localhost manager, passing null
 * as the second argument, and prints each entry's state. Any exception is printed.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;

import java.util.List;

public class LogEmailTest {

	public static void main(String[] args) {
		try {
			GerenciadorInterface ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			List<LogEnvioEmail> logs = ger.logemail("NFe35110703435626000119550090001489041000000013",null);
			for(LogEnvioEmail l : logs)
				System.out.println(l.getEstado());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
