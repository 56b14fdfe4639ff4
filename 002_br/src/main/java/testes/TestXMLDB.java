/*
 * Runs an XPath query through the remote manager's findXMLDocument and prints the id of each
 * returned note; exceptions are printed.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoNFe;

import java.util.Vector;

public class TestXMLDB {
    public static void main(String[] args) {
        try {
            
            GerenciadorInterface ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
            
            // Matches infNFe elements that contain a det whose prod has CFOP '5403', with every
            // step written using the nfe prefix.
            Vector<EstadoNFe> res = ger.findXMLDocument("//nfe:infNFe[nfe:det[nfe:prod[nfe:CFOP = \'5403\']]]", null, null);
            for(EstadoNFe e : res){
                System.out.println(e.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
