/*
 * Builds folder and file paths for a note's XML, PDF and PS files. The CNPJ taken from the note
 * key is looked up in the pastas_cnpj resource bundle to get a base folder. Year, month and day
 * subfolders formatted from dataGerada are then appended. PDF and PS paths swap "XML" in the base
 * for their own type, and the Old variants leave out the date subfolders. A CNPJ with no bundle
 * entry gives an empty base path.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.util.GerenciadorChavesNota;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class PathFileFinder {

	private static PathFileFinder INSTANCE = null;

	/**
	 * Lazily creates one shared instance and reuses it afterwards; the public constructor still
	 * allows separate instances.
	 */
	public static PathFileFinder getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new PathFileFinder();
		}
		return INSTANCE;
	}

	/**
	 * Maps a CNPJ bundle key to a base folder. getBundle throws MissingResourceException in the
	 * constructor if the bundle cannot be found.
	 */
	private ResourceBundle rb;

	/**
	 * Subfolder patterns: the year as yyyy, the month as the default locale's abbreviated month
	 * name plus year, and the day as day plus abbreviated month.
	 */
	private SimpleDateFormat dffano = new SimpleDateFormat("yyyy");
	private SimpleDateFormat dffmes = new SimpleDateFormat("MMM_yyyy");
	private SimpleDateFormat dffdia = new SimpleDateFormat("dd_MMM");

	public PathFileFinder() {
		this.rb = ResourceBundle.getBundle("pastas_cnpj");
	}

	public String findPDFPath(String id, Date dataGerada) {

		String pastaano = dffano.format(dataGerada);
		String pastames = dffmes.format(dataGerada);
		String pastadia = dffdia.format(dataGerada);
		
		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String path = null;
		// A CNPJ with no entry makes getString throw. The exception is swallowed and path stays
		// null, which yields an empty result below.
		try {
			path = this.rb.getString(chave.getCnpj());
		} catch (Exception e) {
		}
		
		if (path == null) {
			path = "";			
			
		} else {
			// Every "XML" in the base is replaced, so a base of root/XML/emp becomes root/PDF/emp.
			// Year, month and day folders are then appended with backslashes.
			path = path.replace("XML", "PDF");
			path += "\\"+pastaano+"\\"+pastames+"\\"+pastadia;
		}

		return path;

	}

	public String findPSPath(String id, Date dataGerada) {
		String pastaano = dffano.format(dataGerada);
		String pastames = dffmes.format(dataGerada);
		String pastadia = dffdia.format(dataGerada);
		
		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String path = null;
		try {
			path = this.rb.getString(chave.getCnpj());
		} catch (Exception e) {
		}
		
		if (path == null) {
			path = "";			
			
		} else {
			// PS paths stop at month level and use forward slashes.
			path = path.replace("XML", "PS");
			path += "/"+pastaano+"/"+pastames;
		}

		return path;

	}

	public String findXMLPath(String id, Date dataGerada) {

		String pastaano = dffano.format(dataGerada);
		String pastames = dffmes.format(dataGerada);
		String pastadia = dffdia.format(dataGerada);
		
		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String path = null;
		try {
			path = this.rb.getString(chave.getCnpj());
		} catch (Exception e) {
		}
		
		if (path == null) {
			path = "";			
			
		} else {			
			// The XML base is kept as is, followed by slash-separated year, month and day folders.
			path += "/"+pastaano+"/"+pastames+"/"+pastadia;
		}

		return path;
	}

	public String findXMLPathOld(String id, Date dataGerada) {

		String pastaano = dffano.format(dataGerada);
		String pastames = dffmes.format(dataGerada);
		String pastadia = dffdia.format(dataGerada);
		
		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String path = null;
		try {
			path = this.rb.getString(chave.getCnpj());
		} catch (Exception e) {
		}
		
		if (path == null) {
			path = "";			
		}

		return path;
	}

	public String findPDFPathOld(String id, Date dataGerada) {
		String pastaano = dffano.format(dataGerada);
		String pastames = dffmes.format(dataGerada);
		String pastadia = dffdia.format(dataGerada);
		
		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String path = null;
		try {
			path = this.rb.getString(chave.getCnpj());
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
	 * Encontra caminho do arquivo de protocolo do xml
	 */
	public String findXMLProtFile(String id, Date dataGerada) {
		String path = findXMLPath(id, dataGerada);
		// Yields path/id_prot.xml; with no bundle entry, path is empty and the result begins with
		// a slash.
		String file = path + "/" + id + "_prot" + ".xml";
		return file;
	}
	
	public String findXMLFile(String id, Date dataGerada) {

		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String path = findXMLPath(id, dataGerada);

		// The name follows NFe_cnpj_serie_numero.xml, and parseInt drops leading zeros, so serie
		// 001 and number 000045 give _1_45.
		String file = path + "/" + "NFe_" + chave.getCnpj() + "_"
				+ Integer.parseInt(chave.getSerie()) + "_"
				+ Integer.parseInt(chave.getNumeroNota()) + ".xml";
		return file;
	}

	/**
	 * Same file name as findXMLFile, but placed directly in the base folder with no date
	 * subfolders.
	 */
	public String findXMLFileOld(String id, Date dataGerada) {

		GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
		String path = findXMLPathOld(id, dataGerada);

		String file = path + "/" + "NFe_" + chave.getCnpj() + "_"
				+ Integer.parseInt(chave.getSerie()) + "_"
				+ Integer.parseInt(chave.getNumeroNota()) + ".xml";
		return file;
	}
}
