/*
 * Looks up the "gerenciador" object in the RMI registry on localhost, queries one NF-e key in
 * environment "2", then adds to that key the event built by createCCE. createCCE fills an
 * EventoInfo wrapping a TEvento with key, CNPJ, event type, cOrgao, version and correction text.
 */
package testes;

import br.com.lanledor.nfe.event.xml.classes.TEvento;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EventoInfo;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class TestEnvioEmail {
    public TestEnvioEmail() {
        super();
    }

    public static void main(String[] args) throws Exception {
        // getRegistry with only a host uses the default registry port 1099.
        Registry registry = LocateRegistry.getRegistry("localhost");
        GerenciadorInterface ger = (GerenciadorInterface) registry.lookup("gerenciador");
        
        ger.consultarNota("43170710783117000142550030000129211995512299", "2", null);        
        
        ger.adicionarEvento("43170710783117000142550030000129211995512299","2",createCCE(),null,null);
    }

    public static EventoInfo createCCE() {
        EventoInfo evento = new EventoInfo();
        TEvento tevento = new TEvento();
        TEvento.InfEvento infevento = new TEvento.InfEvento();
        TEvento.InfEvento.DetEvento detevento = new TEvento.InfEvento.DetEvento();
        
        evento.setEvent(tevento);
        tevento.setInfEvento(infevento);
        
        infevento.setDetEvento(detevento);
        infevento.setChNFe("43170710783117000142550030000129211995512299");
        String cnpjtext = "10783117000142";
        // Keeps the text before the first ":"; without a colon the whole string remains.
        String[] splitsnpjtext = cnpjtext.split(":");
        String cnpj = splitsnpjtext[0];
        infevento.setChNFe("43170710783117000142550030000129211995512299");
        infevento.setCNPJ(cnpj);
        infevento.setTpEvento("110110");
        
        detevento.setDescEvento("Carta de Correcao");
        String corgaotext = "43";
        // The same rule applies with "-": "43" has none, so corgao is "43".
        String[] splitsnpjtext1 = corgaotext.split("-");
        String corgao = splitsnpjtext1[0].trim();
        infevento.setCOrgao(corgao);
        infevento.setVerEvento("1.00");
        String descript = "alguma correcao da nota alguma correcao da nota";
        // Newlines and tabs are removed before trimming, so the correction text stays on one line.
        descript = descript.replace("\n", "");
        descript =
                descript.replace("\t", "");
        detevento.setXCorrecao(descript.trim());
        detevento.setVersao("1.00");
        return evento;
    }
}
