/*
 * Maps note, batch and receipt identifiers to XML files under configured folders and reads them
 * back through XMLGenerator. It also writes small text files that record accepted, rejected and
 * cancelled notes. Every folder field is filled from the same ConfiguracaoSys.getPastaWrapper()
 * call, once, when the class loads. Files use fixed suffixes (-env-lot.xml, -nfe.xml, -rec.xml),
 * which both the single-file and bulk readers rely on. Error records get their description through
 * a DAO held in a static field.
 */
package br.com.lanledor.nfe.xmlgenerator;

import br.com.lanledor.nfe.classes.recepcao.TEnviNFe;
import br.com.lanledor.nfe.classes.recepcao.TNFe;
import br.com.lanledor.nfe.classes.recepcao.TRetEnviNFe;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.util.ConfiguracaoSys;

import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBElement;

public class FileManager {
    /**
     * Evaluated once at class initialization. TMP_FILE is used directly as a file path, and the
     * others as folders joined with "/".
     */
    private static String TMP_FILE = ConfiguracaoSys.getPastaWrapper();
    private static String BASE_DIR_NOTAS = ConfiguracaoSys.getPastaWrapper();
    private static String BASE_DIR_RECIBOS = ConfiguracaoSys.getPastaWrapper();
    private static String BASE_DIR_LOTES = ConfiguracaoSys.getPastaWrapper();
    private static String BASE_DIR_OK = ConfiguracaoSys.getPastaWrapper();
    private static String BASE_DIR_ERRO = ConfiguracaoSys.getPastaWrapper();
    private static String BASE_DIR_CANCELADAS = ConfiguracaoSys.getPastaWrapper();
    /**
     * Created during class loading, so if this constructor throws, FileManager fails to initialize
     * as a whole.
     */
    private static DAOGenerico<CodigoNFe> daoCod = new DAOGenerico(CodigoNFe.class);

    public static File obterArquivoLote(String name) {
        // Only builds the path and does not check that the file exists, e.g. name "42" gives
        // <folder>/42-env-lot.xml.
        File file = new File(BASE_DIR_LOTES + "/" + name + "-env-lot.xml");
        return file;
    }

    public static File obterArquivoNota(String name) {
        File file = new File(BASE_DIR_NOTAS + "/" + name + "-nfe.xml");
        return file;
    }

    public static File obterArquivoRecibo(String name) {
        File file = new File(BASE_DIR_RECIBOS + "/" + name + "-rec.xml");
        return file;
    }

    public static File obterArquivoTemporal() {
        File file = new File(TMP_FILE);
        return file;
    }

    public static TEnviNFe obterLote(String idLote) throws Exception {
        File file = new File(BASE_DIR_LOTES + "/" + idLote + "-env-lot.xml");
        // A missing file returns null instead of throwing, while a parse failure still propagates
        // to the caller.
        if (!file.exists()) {
            return null;
        }

        XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
        // The reader returns a JAXBElement wrapper here, so the value is unwrapped, and the raw
        // cast leaves its type unchecked.
        JAXBElement<TEnviNFe> obj = (JAXBElement) xmls.toObjectFromFile(file);
        return obj.getValue();
    }

    /**
     * Metodo que retorna todos os lotes da pasta de lotes.
     */
    public static Collection<TEnviNFe> obterLotes() {
        File dir = new File(BASE_DIR_LOTES);
        // If the folder is missing or unreadable, listFiles returns null and the loop below throws
        // NullPointerException.
        File[] lotesFiles = dir.listFiles();
        Collection<TEnviNFe> lotes = new Vector();
        XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
        for (File file : lotesFiles) {
            try {
                // Only regular files with the batch suffix are parsed, and a file that fails is
                // printed and skipped so the others still load.
                if (file.isFile() && file.getCanonicalPath().endsWith("-env-lot.xml")) {
                    lotes.add((TEnviNFe) xmls.toObjectFromFile(file));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return lotes;
    }

    public static TNFe obterNota(String id) throws Exception {
        File file = new File(BASE_DIR_NOTAS + "/" + id + "-nfe.xml");
        if (!file.exists()) {
            return null;
        }

        XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
        JAXBElement<TNFe> obj = (JAXBElement) xmls.toObjectFromFile(file);
        return obj.getValue();
    }

    public static Collection<TNFe> obterNotas() {
        File dir = new File(BASE_DIR_NOTAS);
        File[] notasFiles = dir.listFiles();
        Collection<TNFe> notas = new Vector();
        XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
        for (File nota : notasFiles) {
            try {
                if (nota.isFile() && nota.getCanonicalPath().endsWith("-nfe.xml")) {
                    notas.add((TNFe) xmls.toObjectFromFile(nota));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return notas;
    }

    public static Collection<TRetEnviNFe> obterRecibos() {
        File dir = new File(BASE_DIR_RECIBOS);
        File[] recibosFiles = dir.listFiles();
        Collection<TRetEnviNFe> recibos = new Vector();
        XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
        for (File file : recibosFiles) {
            try {
                if (file.isFile() && file.getCanonicalPath().endsWith("-rec.xml")) {
                    recibos.add((TRetEnviNFe) xmls.toObjectFromFile(file));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return recibos;
    }

    public static TRetEnviNFe obterRecibo(String id) throws Exception {
        File file = new File(BASE_DIR_RECIBOS + "/" + id + "-rec.xml");
        if (!file.exists()) {
            return null;
        }
        XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
        return (TRetEnviNFe) xmls.toObjectFromFile(file);
    }

    public static void removerRecibo(String id) {
        File file = new File(BASE_DIR_RECIBOS + "/" + id + "-rec.xml");
        // delete signals failure only through its boolean result, which is not read, so a missing
        // receipt causes no error.
        file.delete();
    }

    public static void salvarNotaOK(String idNota, String protocolo) {
        // Example: idNota "12" and protocolo "123" give NFE_OK_12.txt containing "Protocolo:123",
        // and an existing file is overwritten.
        File file = new File(BASE_DIR_OK + "/NFE_OK_" + idNota + ".txt");
        try {
            FileWriter fw = new FileWriter(file);
            fw.write("Protocolo:" + protocolo);
            fw.close();
        } catch (Exception e) {
            System.out.println("Arquivo nao salvo: " + file.getAbsolutePath());
        }
    }

    public static void salvarNotaErro(String idNota, Integer codigoErro) {
        File file = new File(BASE_DIR_ERRO + "/NFE_ERRO_" + idNota + ".txt");
        try {
            FileWriter fw = new FileWriter(file);
            // The text is the code, a colon, then the name of the CodigoNFe found for it. If
            // codigoErro is null, or the lookup throws or returns null, the exception is caught
            // below after FileWriter has already created the file, which is then left empty.
            fw.write(codigoErro.toString() + ":" + daoCod.buscarPorIdInt(codigoErro.intValue()).getName());
            fw.close();
        } catch (Exception e) {
            System.out.println("Arquivo nao salvo: " + file.getAbsolutePath());
        }
    }

    public static void salvarNotaCancelada(String idNota, String protocolo) {
        File file = new File(BASE_DIR_CANCELADAS + "/" + "NFE_CANCELADA_" + idNota + ".txt");
        try {
            FileWriter fw = new FileWriter(file);
            // Unlike salvarNotaOK, the protocol is written with no label in front.
            fw.write(protocolo);
            fw.close();
        } catch (Exception e) {
            System.out.println("Arquivo nao salvado: " + file.getAbsolutePath());
        }
    }

    /**
     * Manual check that reads one note by a fixed id, prints its infNFe Id and then writes an OK
     * file. If that note is missing, obterNota returns null, the print throws, and the error is
     * logged.
     */
    public static void main(String[] argv) {
        try {
            TNFe notaXML = obterNota("10_34929_43060992665611012850550079000000011485651995");
            System.out.println("->" + notaXML.getInfNFe().getId());
        } catch (Exception ex) {
            Logger.getLogger(FileManager.class.getName()).log(Level.SEVERE, null, ex);
        }

        salvarNotaOK("12", "123");
    }
}
