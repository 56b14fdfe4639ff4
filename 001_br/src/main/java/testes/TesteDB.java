/*
 * Loads an XML file and configures the persistence layer with the database settings reported by
 * the localhost manager. It then saves, through the generic DAO, an EstadoNFe with id 1234 that
 * holds that XML.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.PropriedadesSistema;

public class TesteDB {

	public static void main(String[] args) {
		String xml = ImprimirDANFEImpl.lerArquivo("F:\\NFe_03024802000120_3_349.xml");
		GerenciadorInterface ger = null;
		
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			// A failed lookup is only printed, and the save below still runs.
			PropriedadesSistema.setBdConfig(ger.obterBDConfig());
		} catch (Exception e) {
			e.printStackTrace();
		}
		DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		EstadoNFe estado = new EstadoNFe();
		estado.setId("1234");
		estado.setXmlString(xml);
		dao.salvar(estado);
	}

}
