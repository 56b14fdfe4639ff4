/*
 * Prints the absolute path of a fixed File, then lists the remote manager's log files and prints
 * each one's path, local length and downloaded content.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.io.File;
import java.util.Vector;

public class TestLog {
  public TestLog() {
    super();
  }

  public static void main(String[] args) {
    try {
      File f1 = new File("C:\\131241");
      System.out.println(f1.getAbsolutePath());
      GerenciadorInterface manager = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
      Vector<File> logs = manager.logList(null);
      for(File f:logs){
        System.out.println(f.getAbsolutePath());
        // length() reads the local file system and gives 0 when no such file exists here.
        System.out.println(f.length());
        System.out.println(manager.dowloadLog(f,null));
      }
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
