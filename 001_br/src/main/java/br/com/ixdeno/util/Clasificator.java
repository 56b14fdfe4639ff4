/*
 * Archives electronic invoice XML files older than a configured number of days. It moves them from
 * a source tree into per-issuer folders under a destination root, and deletes PDF, PS and text
 * files along the way. make reads the source root from the resource bundle, and visit walks each
 * subfolder, cleaning its PDF, PS and XML folders before moveXML scans the XML folder. Each
 * invoice is unmarshalled to get its issue date and access key. Notes past the limit are copied,
 * with any matching protocol file, into the folder from findDir, then deleted from the source.
 * readXMLFile and writeXMLFile use the same key-to-path rules, and all methods share the bundle,
 * generator and day limit loaded in the constructor.
 */
package br.com.ixdeno.util;

import br.com.lanledor.nfe.classes.recepcao.TNFe;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.logger.MyLogger;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.xml.bind.JAXBElement;

public class Clasificator {

	/**
	 * Number of delete attempts removeFile makes before giving up without an error.
	 */
	private static int TRIES = 3;
	private SimpleDateFormat df;
	private ResourceBundle bundle;
	private XMLGenerator xmls;
	/**
	 * Parses only a leading yyyy-MM-dd part, because DateFormat.parse need not consume the whole
	 * string, so a dhEmi value with time and zone still parses.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Age limit in days, read once from the bundle key dias; a non-integer value makes the
	 * constructor throw NumberFormatException.
	 */
	private int DAYS;

	public Clasificator() {
		df = new SimpleDateFormat("dd-mm-yyyy");
		// The bundle supplies dias, destino (destination root) and origem (source root); a missing
		// key throws MissingResourceException.
		bundle = ResourceBundle.getBundle("pasta_cnpj_backup");

		xmls = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");

		DAYS = Integer.parseInt(bundle.getString("dias"));
	}

	/**
	 * Builds destino/<cnpj>_20<getDdmm value> for an access key and creates it when absent; mkdir
	 * makes only the last level, so destino must already exist.
	 */
	private String findDir(String id) {
		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String dir = chave.getCnpj() + "_20" + chave.getDdmm();
		String cnpj = chave.getCnpj();

		String root = bundle.getString("destino");
		String path = root + "/" + dir;

		File f = new File(path);
		if (!f.exists())
			f.mkdir();

		return f.getAbsolutePath();
	}

	/**
	 * parseInt drops leading zeros, so serie 001 and number 000000123 give NFe_<cnpj>_1_123.xml.
	 */
	private String createFileName(String id) {
		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String filename = "NFe_" + chave.getCnpj() + "_" + Integer.parseInt(chave.getSerie()) + "_"
				+ Integer.parseInt(chave.getNumeroNota()) + ".xml";

		return filename;
	}

	/**
	 * Same folder rule as findDir joined with createFileName, but nothing is created; returns null
	 * when that file is absent.
	 */
	private String locateFile(String id) {
		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String dir = chave.getCnpj() + "_20" + chave.getDdmm();

		String root = bundle.getString("destino");
		String path = root + "/" + dir;

		String filename = createFileName(id);
		path += "/" + filename;

		File f = new File(path);
		if (f.exists())
			return f.getAbsolutePath();

		return null;

	}

	/**
	 * When the key has no archived file, locateFile yields null and that null is what reaches
	 * lerArquivo.
	 */
	public String readXMLFile(String id) {
		String file = locateFile(id);
		System.out.println("Procurando no Storage:" + file);
		String xml = ImprimirDANFEImpl.lerArquivo(file);
		return xml;
	}

	public void writeXMLFile(String id, String xml) {
		String file = locateFile(id);
		String filename = createFileName(id);
		String path = file + "/" + filename;

		try {
			FileWriter fw = new FileWriter(path);
			fw.write(xml);
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void removePDF(File dir, String id) {

		if (!dir.exists()) {
			MyLogger.getLogger().info("Pasta nao existe:" + dir.getAbsolutePath());
			return;
		}

		File pdf = new File(dir.getAbsolutePath() + "/" + id + ".pdf");
		removeFile(pdf.getAbsolutePath());

	}

	/**
	 * Deletes each entry whose path ends in .pdf; listFiles gives null for a non-directory, and
	 * that case returns early.
	 */
	private void removePDF(File dir) {

		if (!dir.exists()) {
			MyLogger.getLogger().info("Pasta nao existe:" + dir.getAbsolutePath());
			return;
		}

		File[] pdfs = dir.listFiles();
		if (pdfs == null)
			return;
		for (File f : pdfs) {
			if (f.getAbsolutePath().endsWith(".pdf")) {
				removeFile(f.getAbsolutePath());
			}
		}

	}

	private void removePS(File dir) {

		if (!dir.exists()) {
			MyLogger.getLogger().info("Pasta nao existe:" + dir.getAbsolutePath());
			return;
		}

		File[] pdfs = dir.listFiles();
		if (pdfs == null)
			return;
		for (File f : pdfs) {
			if (f.getAbsolutePath().endsWith(".ps")) {
				removeFile(f.getAbsolutePath());
			}
		}

	}

	private void removeTXT(File dir) {

		if (!dir.exists()) {
			MyLogger.getLogger().info("Pasta nao existe:" + dir.getAbsolutePath());
			return;
		}

		File[] pdfs = dir.listFiles();
		if (pdfs == null)
			return;
		for (File f : pdfs) {
			// Only all-lowercase and all-uppercase extensions match, so a name ending in .Txt is
			// kept.
			if (f.getAbsolutePath().endsWith(".txt") || f.getAbsolutePath().endsWith(".TXT")) {
				removeFile(f.getAbsolutePath());
			}
		}

	}

	private File protName(String filename) {

		String prot = filename.replace(".xml", "_prot.xml");
		File f = new File(prot);
		if (!f.exists())
			return null;
		return f;
	}

	/**
	 * Finds the protocol file beside the invoice. The parent folder is rebuilt from the path after
	 * backslashes become slashes. The number is padded to nine digits, so 123 gives
	 * NFe_<cnpj>_1_000000123_prot.xml, unlike createFileName.
	 */
	private File protName(String filename, String cnpj, String serie, String numero) {
		filename = filename.replace("\\", "/");
		String[] paths = filename.split("/");

		String allpath = "";
		for (int i = 0; i < paths.length - 1; i++)
			allpath += paths[i] + "/";

		NumberFormat fs = new DecimalFormat("000");
		NumberFormat fnn = new DecimalFormat("000000000");

		allpath += "NFe_" + cnpj + "_" + Integer.parseInt(serie) + "_" + fnn.format(Integer.parseInt(numero))
				+ "_prot.xml";
		File f = new File(allpath);
		if (!f.exists())
			return null;
		return f;
	}

	/**
	 * True only when the issue date is strictly before now minus DAYS; an unparseable date gives
	 * false, so that note stays in the source.
	 */
	private boolean checkData(String dataEmiss) {
		try {

			Date de = sdf.parse(dataEmiss);

			long current = Calendar.getInstance().getTimeInMillis();

			// The long cast happens before multiplying: with 30 days the product is 2,592,000,000
			// ms, which would overflow an int.
			long days = (long) DAYS * 24 * 60 * 60 * 1000;

			Date limit = new Date(current - days);

			System.out.println(limit);
			System.out.println(de);
			System.out.println("return?" + de.before(limit));

			if (de.before(limit))
				return true;
			else
				return false;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void moveXML(File dirSource) {
		MyLogger.getLogger().info("Scanning diretorio:" + dirSource.getAbsolutePath());

		File[] files = dirSource.listFiles();
		if (files == null)
			return;

		for (File xmlSource : files) {

			// Protocol files are skipped here; they move together with their invoice below.
			if (xmlSource.getAbsolutePath().endsWith(".xml") && !xmlSource.getAbsolutePath().contains("prot")) {
				// verifica se a nota passou do limite de dias configurado
				MyLogger.getLogger().info("Lendo arquivo:" + xmlSource.getAbsolutePath());

				// A file that fails to read or unmarshal lands in the catch below, so one bad file
				// does not stop the scan of the others.
				try {

					String xml = ImprimirDANFEImpl.lerArquivo(xmlSource.getAbsolutePath());
					TNFe xmle = ((JAXBElement<TNFe>) xmls.toObject(xml)).getValue();
					String de = xmle.getInfNFe().getIde().getDEmi() != null ? xmle.getInfNFe().getIde().getDEmi() : xmle.getInfNFe().getIde().getDhEmi(); // 3.10+: dhEmi, date first

					if (checkData(de)) {
						File xmlProtSource = protName(xmlSource.getAbsolutePath(),
								xmle.getInfNFe().getEmit().getCNPJ(), xmle.getInfNFe().getIde().getSerie(),
								xmle.getInfNFe().getIde().getNNF());

						// The destination comes from the invoice Id, so notes with the same CNPJ
						// and getDdmm part share one folder.
						String dirContainer = findDir(xmle.getInfNFe().getId());

						String destXml = dirContainer + "/" + xmlSource.getName();
						// Copying comes before deleting, so an exception thrown by the copy leaves
						// the source in place.
						CopyFile.copyfile(xmlSource.getAbsolutePath(), destXml);
						removeFile(xmlSource.getAbsolutePath());

						if (xmlProtSource != null) {
							String destXmlProt = dirContainer + "/" + xmlProtSource.getName();
							CopyFile.copyfile(xmlProtSource.getAbsolutePath(), destXmlProt);
							removeFile(xmlProtSource.getAbsolutePath());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Each child of root is expected to hold PDF, PS and XML subfolders; the cleanup runs before
	 * moveXML, so the .txt files are gone before the XML folder is scanned.
	 */
	public void visit(File root) {

		File[] dirs = root.listFiles();
		for (File dir : dirs) {

			File pdfdir = new File(dir.getAbsolutePath() + "/PDF");
			File psdir = new File(dir.getAbsolutePath() + "/PS");
			File xmldir = new File(dir.getAbsolutePath() + "/XML");

			// remove arquivos
			removePDF(pdfdir);
			removePS(psdir);
			removeTXT(xmldir);

			// move notas
			moveXML(xmldir);

		}
	}

	private void removeFile(String path) {

		File f = new File(path);
		boolean remove = true;

		// Stops at the first successful delete; if every attempt fails, nothing is logged or
		// thrown.
		for (int i = 0; i < TRIES; i++) {
			remove = f.delete();
			if (remove) {
				MyLogger.getLogger().info("Arquivo removido:" + f.getAbsolutePath());
				break;
			}
		}

	}

	public void make() {

		// Sets the PropriedadesMain UTF flag before any invoice file is read.
		PropriedadesMain.setUtf(true);
		String root = bundle.getString("origem");
		File f = new File(root);
		visit(f);

	}

	public static void main(String[] args) {

		Clasificator c = new Clasificator();
		c.make();
	}

}
