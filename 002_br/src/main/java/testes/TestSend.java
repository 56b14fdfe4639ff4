/*
 * Looks up "gerenciador" in the RMI registry on localhost and sends one note read from a file,
 * with fixed emitter and destination CNPJs, key, "2" and the current date; failures are logged at
 * SEVERE.
 */
package testes;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.ixdeno.sefaz.util.ReadFile;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import nfetexto.Main;

public class TestSend {

    public TestSend() {

    }


    public static void main(String[] args) {
        try {
            Registry registry = LocateRegistry.getRegistry("localhost");
            GerenciadorInterface ger = (GerenciadorInterface) registry.lookup("gerenciador");
            String CNPJEmitente = "10783117000142";
            String CNPJDestino = "02907398000250";
            String idNota = "NFe26170710783117000142550030000129221995512296";
            String nota = ReadFile.readFile("G:\\ExemploDesktop\\workspace\\ExemploSefaz\\src\\xml_4_00.xml");
            Date data = Calendar.getInstance().getTime();
            // getBytes uses the platform charset while decoding uses UTF-8, so the text is
            // unchanged only when both agree or it is plain ASCII.
            ger.enviarNota(CNPJEmitente, CNPJDestino, idNota,"2", new String(nota.getBytes(),"UTF-8"), data, null);
        } catch (Exception ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
