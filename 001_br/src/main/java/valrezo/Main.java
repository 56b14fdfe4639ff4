/*
 * Parses command-line options for help, an input XML file and an output file. It then creates a
 * Main that holds those two names together with a fixed alias, a store path and two password
 * strings. PegaOpcoes receives the allowed options and returns a map from option flag to value. -h
 * prints the generated help and ends the program with status 0; a parse error prints the trace and
 * ends it with status 1.
 */
package valrezo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class Main {
    /**
     * These fields are set once by the private constructor, which only main calls.
     */
    private String arquivoXml;
    private String arquivoSaida;
    private String alias;
    private String kPass;
    private String store;
    private String sPass;

    public static void main(String[] args) throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException,
            FileNotFoundException, IOException, CertificateException {

        HashMap parametros = null;
        Opcao permitidos[] = {
                /*
                 * Configura as opções aceitas na linha de comando
                 */

                new Opcao("-h", false, false, true, "-h: mostra esta descricao"),
                new Opcao("-x", true, true, false, "-x arquivo: arquivo xml da nota"),
                new Opcao("-o", true, true, false, "-o arquivo: arquivo xml de saida"),
        };

        PegaOpcoes pegaOpcoes = new PegaOpcoes(permitidos);
        try {
            // Exiting on failure keeps parametros from being read while still null.
            parametros = pegaOpcoes.opcoes(args);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }

        /*
         * Se o parametro "-h" e informado ele mostrara as opcoes permitidas no
         * programa como citado acima que é pra que serve cada uma das opções
         */
        String help = (String) parametros.get("-h");
        if (help != null) {
            System.out.print(pegaOpcoes.help());
            System.exit(0);
        }

        // Obtém o arquivo com extensão .xml.
        String arquivoXml = (String) parametros.get("-x");
        // Arquivo xml de saida.
        String arquivoSaida = (String) parametros.get("-o");

        // Teste, definindo valores manualmente.

        new Main(arquivoXml, arquivoSaida, "nfe", "SENHA_CHAVE_NFE",
                "/home/usuario/projetos/nfe/keystore", "SENHA_STORE_NFE");
    }

    /**
     * Only copies its six arguments into the fields of the same names.
     */
    private Main(String arquivoXml, String arquivoSaida, String alias,
            String kPass, String store, String sPass) {
        this.arquivoXml = arquivoXml;
        this.arquivoSaida = arquivoSaida;
        this.alias = alias;
        this.kPass = kPass;
        this.store = store;
        this.sPass = sPass;
    }

    private void assina() throws KeyStoreException,
    NoSuchAlgorithmException, UnrecoverableKeyException,
    FileNotFoundException, IOException, CertificateException,
    KeyException, ParserConfigurationException, SAXException,
    InvalidAlgorithmParameterException, MarshalException,
    XMLSignatureException, TransformerConfigurationException,
    TransformerException {
    }
}
