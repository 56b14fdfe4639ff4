package br.com.lanledor.nfe.mensageiro.jmx;

import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorProxy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JMX management bean of the messenger (registered by MensageiroJMXAgent).
 */
public class MensageiroJMX implements MensageiroJMXMBean {

    private int cacheSize = 100;

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int size) {
        this.cacheSize = size;
    }

    /** Reads the system configuration and the services file again. */
    public void actualiarParametros() {
        ConfiguracaoSys.lerConfiguracao();
        ConfiguracaoSys.lerConfiguracaoServicos();
    }

    /**
     * Hands a note to the manager for sending. The argument is the note XML or the path of a file
     * holding it; key, CNPJs and environment are read from the XML.
     */
    public void enviarNota(String nota) {
        try {
            String xml = new File(nota).isFile()
                    ? new String(Files.readAllBytes(new File(nota).toPath()), StandardCharsets.UTF_8) : nota;
            String id = valor(xml, "Id=\"(NFe\\d{44})\"");
            String emitente = valor(xml, "<(?:\\w+:)?emit>.*?<(?:\\w+:)?CNPJ>(\\d+)<");
            String destino = valor(xml, "<(?:\\w+:)?dest>.*?<(?:\\w+:)?(?:CNPJ|CPF)>(\\d+)<");
            String tpAmb = valor(xml, "<(?:\\w+:)?tpAmb>(\\d)<");
            GerenciadorProxy.gerenciador.enviarNota(emitente, destino, id, tpAmb, xml, new Date(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String valor(String xml, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
