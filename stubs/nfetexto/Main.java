/*
 * Stand-in for the outside "nfetexto" connector (the ERP/text-file feeder that sends notes to the
 * manager over RMI). That program is not part of this project; testes/TestSend names this class
 * for its logger. Here it does what a connector does: each note XML file given is sent to the
 * manager's RMI enviarNota with the note's own access key (infNFe Id), emitter and recipient CNPJ
 * and tpAmb.
 *
 * ./run.sh nfetexto.Main <note.xml> [<note.xml> ...]      (manager "gerenciador" on localhost:1099)
 */
package nfetexto;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Main {

    public static void main(String[] args) throws Exception {
        GerenciadorInterface ger = (GerenciadorInterface) LocateRegistry.getRegistry("localhost").lookup("gerenciador");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        for (String arquivo : args) {
            String nota = new String(Files.readAllBytes(new File(arquivo).toPath()), StandardCharsets.UTF_8);
            Element inf = (Element) f.newDocumentBuilder().parse(new File(arquivo)).getElementsByTagNameNS("*", "infNFe").item(0);
            String id = inf.getAttribute("Id");
            ger.enviarNota(texto(inf, "emit"), texto(inf, "dest"), id, texto(inf, "tpAmb"), nota, new Date(), null);
            System.out.println("Nota enviada ao gerenciador: " + id);
        }
    }

    /** CNPJ of the emit/dest element, or the text of the element itself. */
    private static String texto(Element inf, String nome) {
        NodeList l = inf.getElementsByTagNameNS("*", nome);
        if (l.getLength() == 0) {
            return null;
        }
        NodeList cnpj = ((Element) l.item(0)).getElementsByTagNameNS("*", "CNPJ");
        return (cnpj.getLength() > 0 ? cnpj.item(0) : l.item(0)).getTextContent().trim();
    }
}
