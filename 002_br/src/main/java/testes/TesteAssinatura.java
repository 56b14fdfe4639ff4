/*
 * main processes the command-line arguments and runs teste, which reads a batch XML file into one
 * string, prints it, and sends it with enviarNota to the remote manager on localhost.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Date;

public class TesteAssinatura {

    /**
     * Cuts out the text from the first "<Signature" through the end of the first "</Signature>"
     * and removes every copy of it. When no "<Signature" is present, indexInicio is -1 and
     * substring throws StringIndexOutOfBoundsException.
     */
    private String tirarAssinatura(String nota) {
        int indexInicio = nota.indexOf("<Signature");
        int indexFim = nota.indexOf("</Signature>");

        String assinatura = nota.substring(indexInicio, indexFim + "</Signature>".length());

        return nota.replace(assinatura, "");
    }

    private static String lerArquivo(String path) throws Exception {
        FileInputStream f = new FileInputStream(path);
        DataInputStream dis = new DataInputStream(f);
        // DataInputStream.readLine drops line terminators and turns each byte into one char
        // without charset decoding.
        String line = dis.readLine();
        String all = new String();
        while (line != null) {
            all += line;
            line = dis.readLine();
        }
        return all;
    }

    private void teste() {
        try {
            String xml = lerArquivo("C:/NFeExemplo/notas/cliente/lote.xml");
            GerenciadorInterface ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
            System.out.println(xml);
            ger.enviarNota("1234567890", "123124", "NFe31080617256512000113550060001000095512179610", "2", xml, new Date(), null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        PropriedadesMain.processarComandos(args);
        TesteAssinatura a = new TesteAssinatura();
        a.teste();
    }
}
