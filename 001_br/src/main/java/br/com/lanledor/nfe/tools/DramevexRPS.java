/*
 * Signs an RPS batch: each Rps element is wrapped by XMLFactory.montarLoteRPS and signed on
 * InfRps, then the signed fragments are put back between the original header and a fixed footer,
 * and the whole batch is signed on LoteRps. The signer type follows the config file's ending.
 * readDir polls a source folder every two seconds, writes a signed "assinado_" copy of each .xml
 * file to the target folder and deletes the input. main signs one file and prints the result.
 */
package br.com.lanledor.nfe.tools;

import dramevex.Main;
import dramevex.pkcs11.DramevexPKCS11;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.TecladoPassword;
import br.com.lanledor.nfe.util.xml.XMLFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

public class DramevexRPS {

    /**
     * Stays null when the config name ends in neither "cfg" nor "pfx", and sign then throws
     * NullPointerException.
     */
    private Main ass;
    private String senha;
    private File sourcedir;
    private File targetdir;

    public DramevexRPS(String configname, String senha) {
        this.senha = senha;
        if (configname.endsWith("cfg")) {
            ass = new DramevexPKCS11(configname, this.senha);
        }
        if (configname.endsWith("pfx")) {
            ass = new Main(configname, senha);
        }
    }

    /**
     * Extrai o conteudo de Rps
     */
    public Vector<String> extractRPS(String xml) {
        // Keeps only the text inside ListaRps and splits it on "<Rps>", restoring that prefix,
        // which split removed; each piece keeps its own closing "</Rps>", and the empty piece
        // before the first tag is dropped by the InfRps check. A document without ListaRps makes
        // substring throw.
        int pos1 = xml.indexOf("<ListaRps>");
        int pos2 = xml.indexOf("</ListaRps>");
        xml = xml.substring(pos1 + "<ListaRps>".length(), pos2);
        Vector<String> xmlrps = new Vector<String>();
        for (String rps : xml.split("<Rps>")) {
            rps = rps.trim();
            if (rps.startsWith("<InfRps")) {
                xmlrps.add("<Rps>" + rps);
            }
        }
        return xmlrps;
    }

    private String extractHeader(String xml) {
        int pos1 = xml.indexOf("<Envia");
        int pos2 = xml.indexOf("<ListaRps>");
        // The header runs from the first "<Envia" through "<ListaRps>" inclusive, so it includes
        // the opening batch tags that extractFooter closes.
        String header = xml.substring(pos1, pos2 + "<ListaRps>".length());
        return header;
    }

    private String extractFooter() {
        return "</ListaRps></LoteRps></EnviarLoteRpsEnvio>";
    }

    /**
     * Keeps the text from the first "<Rps>" up to, but not including, "</enviNFe>"; if either is
     * absent, substring throws.
     */
    private String extractRPSAss(String rps) {
        int pos1 = rps.indexOf("<Rps>");
        int pos2 = rps.indexOf("</enviNFe>");
        return rps.substring(pos1, pos2);
    }

    private String extractLoteRPSAss(String rps) {
        int pos1 = rps.indexOf("<Enviar");
        int pos2 = rps.indexOf("</enviNFe>");
        return rps.substring(pos1, pos2);
    }

    public String sign(String xml) throws Exception {
        // Removing newlines lets the split and startsWith checks in extractRPS see tags without
        // line breaks between them; carriage returns are not removed.
        xml = xml.replace("\n", "");
        Vector<String> rpss = extractRPS(xml);
        // Assinando cada RPS
        String allrpsass = new String();
        for (String rps : rpss) {
            String rpslote = XMLFactory.montarLoteRPS("12345", rps.trim());
            String xmlass = ass.myAssina(rpslote, "InfRps", "Rps");
            allrpsass += extractRPSAss(xmlass);
        }
        // Montando e assinando o lote
        String loterps = extractHeader(xml) + allrpsass + extractFooter();
        String rpslote = XMLFactory.montarLoteRPS("12345", loterps.trim());
        String loterpsass = ass.myAssina(rpslote, "LoteRps", "EnviarLoteRpsEnvio");
        loterpsass = extractLoteRPSAss(loterpsass);
        return loterpsass;
    }

    /**
     * Criando uma Thread para leitura do diretorio
     */
    public void readDir() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    // sourcedir must be set first; listFiles returns null for a missing folder,
                    // and the loop then throws and ends the thread.
                    File[] files = sourcedir.listFiles();
                    for (File file : files) {
                        if (file.getAbsolutePath().endsWith(".xml")) {

                            System.out.println("Processando arquivo:" + file.getAbsolutePath());
                            String xml = ImprimirDANFEImpl.lerArquivo(file.getAbsolutePath());
                            String xmlass = null;
                            try {
                                xmlass = sign(xml);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (xmlass != null) {
                                writeFile(file.getName(), xmlass);
                            }
                            // The input is deleted even when signing failed, so a failed file is
                            // not retried.
                            file.delete();
                        }
                    }
                    System.out.println("Checando pasta:" + sourcedir.getAbsolutePath());

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }

    private void writeFile(String filename, String xml) {
        try {
            // Output goes to targetdir under the input name with "assinado_" prefixed, replacing
            // any file of that name.
            FileWriter fw = new FileWriter(targetdir.getAbsolutePath() + "/" + "assinado_" + filename);
            fw.write(xml);
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSourcedir(File sourcedir) {
        this.sourcedir = sourcedir;
    }

    public void setTargetdir(File targetdir) {
        this.targetdir = targetdir;
    }

    public static void main(String[] args) {
        // -config: the .pfx (or PKCS#11 .cfg), -xml: the EnviarLoteRpsEnvio file; the password is typed
        PropriedadesMain.processarComandos(args);
        DramevexRPS ass = new DramevexRPS(PropriedadesMain.getConfig(), TecladoPassword.obterPassword("Senha do certificado:"));
        String xml = ImprimirDANFEImpl.lerArquivo(PropriedadesMain.getXml());
        try {
            System.out.println(ass.sign(xml));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
