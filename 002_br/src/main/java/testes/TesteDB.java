/*
 * Reads a note XML file and installs the database config fetched from the remote manager into
 * PropriedadesSistema. It then saves an EstadoNFe with id "1234", ambiente "2" and that XML
 * through DAOGenerico.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.PropriedadesSistema;

public class TesteDB {
    public TesteDB() {
    }

    public static void main(String[] args) {
        String xml = ImprimirDANFEImpl.lerArquivo("F:\\NFe_03024802000120_3_349.xml");
        GerenciadorInterface ger = null;
        try {
          ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
          // If the lookup or the fetch fails, only the trace is printed, and the DAO below is
          // still created and used.
          PropriedadesSistema.setBdConfig(ger.obterBDConfig());
        } catch (Exception e) {
          e.printStackTrace();
        }
        
        DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
        
      
        EstadoNFe estado = new EstadoNFe();
        estado.setId("1234");
        estado.setAmbiente("2");
        estado.setXmlString(xml);
        dao.salvar(estado);
    }
}
