/*
 * Builds the folders where each kind of fiscal-note document is stored, starting from a base
 * folder per CNPJ read from the pastas_cnpj resource bundle (pastas_cnpj_extra for
 * findXMLPathExtra). A typical method derives the issuer CNPJ from the note key through
 * GerenciadorChavesNota and looks up that base folder. It inserts PRODUCAO or HOMOLOGACAO before
 * the XML segment according to tpAmb, swaps XML for a document-kind folder name, appends date
 * subfolders chosen by the PropriedadesMain layout flags, and creates the directories. The Old
 * variants and findCFOPXML skip date folders and directory creation, and the File methods append a
 * file name to a folder from findXMLPath or findXMLPathOld. When the bundle or the CNPJ entry is
 * missing, the folder methods return an empty string instead of throwing.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Controlador de Busca de caminhos de arquivos
 *
 */
public class PathFileFinder {

    /**
     * Shared instance returned by getINSTANCE; it stays null until the first call.
     */
    private static PathFileFinder INSTANCE = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards. The constructor
     * is public, so code that calls it directly gets a separate instance with its own bundles and
     * formatters.
     */
    public static PathFileFinder getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new PathFileFinder();
        }
        return INSTANCE;
    }

    /**
     * Base folders keyed by CNPJ, loaded from the pastas_cnpj bundle. Each value is expected to
     * contain the text XML, because every method builds its result by replacing that text. It is
     * null if loading failed.
     */
    private ResourceBundle rb;
    /**
     * Base folders keyed by CNPJ from pastas_cnpj_extra; only findXMLPathExtra reads it.
     */
    private ResourceBundle rbextra;
    /**
     * These three formatters name the date subfolders, using the default locale for month names.
     * dffano gives the four-digit year, dffmes the abbreviated month plus year, and dffdia the
     * two-digit day plus abbreviated month. All calls on the instance share them.
     */
    private SimpleDateFormat dffano = new SimpleDateFormat("yyyy");
    private SimpleDateFormat dffmes = new SimpleDateFormat("MMM_yyyy");
    private SimpleDateFormat dffdia = new SimpleDateFormat("dd_MMM");

    /**
     * Loads both bundles by base name. A failure is only printed and leaves the field null, so
     * every later lookup on it throws inside the methods' try blocks and ends in an empty path.
     */
    public PathFileFinder() {
        try {
            rb = ResourceBundle.getBundle("pastas_cnpj");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            rbextra = ResourceBundle.getBundle("pastas_cnpj_extra");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the PDF folder for the note key id, with its date subfolders, and creates it on disk
     * if absent. For example, a configured value D:/notas/XML with tpAmb "1" becomes
     * D:/notas/PRODUCAO/XML, then D:/notas/PRODUCAO/PDF. Year/month/day folders are then added
     * unless a layout flag says otherwise.
     */
    public String findPDFPath(String id, String tpAmb, Date dataGerada) {

        // All three parts are computed up front; which of them end up in the path depends on the
        // layout flags checked below.
        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            // An unknown CNPJ makes getString throw MissingResourceException, which the empty
            // catch swallows, so path stays null. If tpAmb is null, the exception comes after the
            // lookup, so path keeps the configured value without an environment folder.
            path = rb.getString(chave.getCnpj());
            // Only the exact string "1" selects PRODUCAO; any other value goes to HOMOLOGACAO.
            // String.replace changes every occurrence of XML in the configured value, not just the
            // last segment.
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        // An empty result tells the caller no folder is configured; it is still passed to File
        // below.
        if (path == null) {
            path = "";
        } else {
            // This replace runs after the environment step, so it turns PRODUCAO/XML into
            // PRODUCAO/PDF.
            path = path.replace("XML", "PDF");
            // isJunto is checked before isMes, so a flat folder ending in "/" wins when both flags
            // are set. isMes alone gives year/month, and neither flag gives year/month/day.
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        // mkdirs creates every missing parent folder, so the caller can write into the returned
        // folder right away.
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Same construction as findPDFPath, but the document-kind folder is PS.
     */
    public String findPSPath(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path = path.replace("XML", "PS");
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Same construction as findPDFPath, with DENEGADA as the document-kind folder.
     */
    public String findXMLDenegadaPath(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path = path.replace("XML", "DENEGADA");
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Unlike the other folder methods, this keeps the XML segment as it is. Only the environment
     * folder and the date subfolders are added before the directory is created.
     */
    public String findXMLPath(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Reads the base folder from pastas_cnpj_extra and adds only the environment folder and a
     * trailing "/", whatever the layout flags say. The directory is still created when absent.
     */
    public String findXMLPathExtra(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rbextra.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path += "/";
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Returns the configured folder with only the environment segment inserted. There are no date
     * subfolders and nothing is created on disk.
     */
    public String findXMLPathOld(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        }
        return path;
    }

    /**
     * Returns the environment-adjusted folder with XML renamed to XML_CFOP, so PRODUCAO/XML
     * becomes PRODUCAO/XML_CFOP. It adds no date folders and creates nothing. The CNPJ, the
     * resulting path or a not-found message is printed to standard output.
     */
    public String findCFOPXML(String id, String tpAmb, Date dataGerada) {

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
        	System.out.println("cnpj: "+chave.getCnpj());
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            System.out.println("Caminho do cnpj para o XML nÃ£o foi encontrado em pastas_cnpj.properties !\n");
            path = "";
        } else {
            path = path.replace("XML", "XML_CFOP");
            System.out.println("path: "+path);
        }
        return path;
    }

    /**
     * Returns the environment-adjusted folder with XML renamed to PDF, without date folders or
     * directory creation.
     */
    public String findPDFPathOld(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path = path.replace("XML", "PDF");
        }
        return path;
    }

    /**
     * Builds the protocol file name: the findXMLPath folder, then the note key followed by
     * _prot.xml. Calling this creates the folder as a side effect.
     */
    public String findXMLProtFile(String id, String tpAmb, Date dataGerada) {
        String path = findXMLPath(id, tpAmb, dataGerada);
        String file = path + "/" + id + "_prot.xml";
        return file;
    }

    /**
     * Builds NFe_<cnpj>_<serie>_<numero>.xml inside the findXMLPath folder. Any folder creation
     * done by that call happens here too.
     */
    public String findXMLFile(String id, String tpAmb, Date dataGerada) {
        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
        String path = findXMLPath(id, tpAmb, dataGerada);
        // parseInt drops leading zeros, so serie 001 and number 000000123 give _1_123. A
        // non-numeric value throws NumberFormatException, which is not caught here.
        String file = path + "/" + "NFe_" + chave.getCnpj() + "_" + Integer.parseInt(chave.getSerie()) + "_" + Integer.parseInt(chave.getNumeroNota())
                + ".xml";
        return file;
    }

    /**
     * Takes the CNPJ directly instead of a note key and applies no environment folder. A
     * configured D:/notas/XML becomes D:/notas/DPEC plus the date subfolders.
     */
    public String findXMLDPECPath(String cnpj, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        String path = null;
        try {
            path = rb.getString(cnpj);
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path = path.replace("XML", "DPEC");
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Same construction as findPDFPath, with EPEC as the document-kind folder.
     */
    public String findXMLEPECPath(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path = path.replace("XML", "EPEC");
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Same construction as findPDFPath, with CANCELAMENTO as the document-kind folder.
     */
    public String findXMLCancelPath(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path = path.replace("XML", "CANCELAMENTO");
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Same construction as findPDFPath, with INUTILIZADO as the document-kind folder.
     */
    public String findXMLInutPath(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path = path.replace("XML", "INUTILIZADO");
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Same construction as findPDFPath; the events folder is named CARTACORRECAO.
     */
    public String findXMLEventoPath(String id, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);

        String path = null;
        try {
            path = rb.getString(chave.getCnpj());
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path = path.replace("XML", "CARTACORRECAO");
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Takes the CNPJ directly, like findXMLDPECPath, but still inserts the environment folder
     * before renaming XML to RETORNO.
     */
    public String findRetornoPath(String cnpj, String tpAmb, Date dataGerada) {

        String pastaano = dffano.format(dataGerada);
        String pastames = dffmes.format(dataGerada);
        String pastadia = dffdia.format(dataGerada);

        String path = null;
        try {
            path = rb.getString(cnpj);
            if (tpAmb.equals("1")) {
                path = path.replace("XML", "PRODUCAO/XML");
            } else {
                path = path.replace("XML", "HOMOLOGACAO/XML");
            }
        } catch (Exception e) {
        }
        if (path == null) {
            path = "";
        } else {
            path = path.replace("XML", "RETORNO");
            if (PropriedadesMain.isJunto()) {
                path += "/";
            } else if (PropriedadesMain.isMes()) {
                path += "/" + pastaano + "/" + pastames;
            } else {
                path += "/" + pastaano + "/" + pastames + "/" + pastadia;
            }
        }

        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }

        return path;
    }

    /**
     * Same file name as findXMLFile, but placed in the findXMLPathOld folder, which has no date
     * subfolders and is not created on disk.
     */
    public String findXMLFileOld(String id, String tpAmb, Date dataGerada) {
        GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
        String path = findXMLPathOld(id, tpAmb, dataGerada);
        String file = path + "/" + "NFe_" + chave.getCnpj() + "_" + Integer.parseInt(chave.getSerie()) + "_" + Integer.parseInt(chave.getNumeroNota())
                + ".xml";
        return file;
    }
}
