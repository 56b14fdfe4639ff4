/*
 * Checks each note generated in a configured date range by comparing its stored XML with its TXT
 * file on disk. For each note, findTXTFile works out the expected TXT name, countXML counts item
 * segments in the XML and countTXT counts lines starting with 3000. When the counts differ, the
 * TXT file is copied into the working directory and the note is logged to log_check.log. The
 * search looks in lastdir first, falling back to a walk of rootdir that moves lastdir. main loads
 * the command-line and database settings before building the checker, whose DAO and log writer are
 * created in the constructor.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

public class CheckXMLTXT {

	private String rootdirstring;
	/**
	 * Directory searched first for the next note's TXT file. It starts as the root and findDirs
	 * moves it to the directory of its latest match, so notes stored together are found without
	 * walking the whole tree again.
	 */
	private File lastdir;
	private File rootdir;
	/**
	 * Writer on log_check.log in the working directory, replacing any earlier content. It stays
	 * null if opening fails, and procurarnotas closes it when it finishes.
	 */
	private FileWriter fw;
	private DAOGenerico<EstadoNFe> dao;

	public CheckXMLTXT(String rootDir) {
		this.rootdirstring = rootDir;
		this.rootdir = new File(rootdirstring);
		this.lastdir = new File(rootdirstring);

		this.dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);

		try {
			this.fw = new FileWriter("log_check.log");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the stored XML text of one note by its id, returning null when zero or several rows
	 * match.
	 */
	public String queryXML(String id) {
		String sql = "select xmlString from ESTADONFE where id = '" + id + "'";
		Query q = dao.filter(sql);
		List list = q.getResultList();
		if (list.size() == 1) {
			// EclipseLink gives a one-column row as the value itself
			String xml = list.get(0).toString();
			return xml;
		}

		return null;
	}

	public void procurarnotas(String[] args) {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df3 = new SimpleDateFormat("dd/MM/yyyy");

		Date d1 = null;
		Date d2 = null;

		try {

			// The configured start and end dates are read as dd/MM/yyyy and widened to run from
			// the start of the first day to 23:59 of the last.
			d1 = df.parse(PropriedadesMain.getData_inicio() + " 00:00:00");
			d2 = df.parse(PropriedadesMain.getData_fim() + " 23:59:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		System.out.println("Checando notas entre datas:" + d1.toGMTString()
				+ " ate: " + d2.toGMTString());

		// Both bounds are cut back to yyyy-MM-dd literals and compared with dataGerada
		// inclusively, so the range covers whole days.
		String sql = "select id, dataGerada from ESTADONFE where dataGerada >= '"
				+ df2.format(d1).toUpperCase()
				+ "' and dataGerada <= '"
				+ df2.format(d2).toUpperCase() + "'";
		Query q = dao.filter(sql);
		List list = q.getResultList();
		for (Object object : list) {
			List v = java.util.Arrays.asList((Object[]) object); // EclipseLink rows are Object[]
			String id = v.get(0).toString();
			String dataGerada = v.get(1).toString();
			// Each note has its own try block, so an exception is logged and the loop moves to the
			// next note. Examples are a key that findTXTFile cannot parse or a note whose XML is
			// missing.
			try {
				System.out.println("Tratando nota: " + id);
				Vector<File> filepaths = findTXTFile(id);
				if (!filepaths.isEmpty()) {
					for (File filepath : filepaths) {
						String xml = queryXML(id);

						int xmlsize = countXML(xml);
						int txtsize = countTXT(filepath.getAbsolutePath());

						// A count mismatch marks the note as faulty. For example, 3 item segments
						// in the XML against 2 lines starting with 3000 in the TXT leads to the
						// file being copied and logged.
						if (txtsize != xmlsize) {
							System.out
									.println("Nota com problemas, copiando arquivo: "
											+ filepath);

							// The target is the bare file name, so the copy lands in the current
							// working directory and overwrites an earlier copy with the same name.
							copyfile(filepath.getAbsolutePath(), filepath
									.getName());

							try {
								this.fw.write("Nota com problemas: " + id
										+ " arquivo: " + filepath + "\n");
								this.fw.flush();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					try {
						System.out
								.println("Arquivo TXT nao encontrado da nota: "
										+ id);
						this.fw
								.write("Arquivo TXT nao encontrado da nota: "
										+ id + "\n");
						this.fw.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					this.fw
							.write("Problema processando a nota: " + id
									+ " excecao: " + e.getLocalizedMessage()
									+ "\n");
					this.fw.flush();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		// Closing the writer ends logging for this instance; any later write through fw would
		// throw IOException.
		try {
			this.fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts occurrences of "<prod>" with repeated indexOf. Each new search resumes 10 characters
	 * past the end of the previous match, so a match starting inside that gap is skipped.
	 */
	public int countXML2(String xml) {
		int contador = 0;
		String str = "<prod>";

		int inicio = 0;
		while (true) {
			int pos = xml.indexOf(str, inicio);
			if (pos == -1) {
				break;
			}
			contador++;
			inicio = pos + str.length() + 10;
		}
		System.out.println("\ntamanho:" + contador);
		return contador;
	}

	public static int countXML(String xml) {
		int contador = 0;
		String str = "<prod>";

		// Counts only segments that begin with "<cProd>", so a "<prod>" followed (after any whitespace) by
		// another tag is not counted; for example "a<prod><cProd>1<prod><cProd>2" gives 2.
		for (String string : xml.split(str)) {
			if (string.trim().startsWith("<cProd>")) {
				contador++;
			}
		}

		System.out.println("Numero de item XML:" + contador);

		return contador;
	}

	/**
	 * Builds the expected TXT name from the template given by PropriedadesMain.getConfig, filling
	 * the NUMERO, SERIE, CNPJ, DATA and CHAVE placeholders from the key and the current time. It
	 * then checks lastdir before searching the whole tree under rootdir.
	 */
	public Vector<File> findTXTFile(String id) {
		GerenciadorChavesNota nota = new GerenciadorChavesNota(id);

		String nametemplate = PropriedadesMain.getConfig();
		// parseInt drops leading zeros, so a number part of 000045 becomes 45; a non-numeric part
		// throws NumberFormatException to the caller.
		nametemplate = nametemplate.replace("NUMERO", ""
				+ Integer.parseInt(nota.getNumeroNota()));
		nametemplate = nametemplate.replace("SERIE", ""
				+ Integer.parseInt(nota.getSerie()));
		nametemplate = nametemplate.replace("CNPJ", nota.getCnpj());
		nametemplate = nametemplate
				.replace("DATA", Calendar.getInstance().getTime().toGMTString());
		nametemplate = nametemplate.replace("CHAVE", id);

		String path = null;
		if (lastdir != null) {
			path = this.lastdir.getAbsolutePath() + "/" + nametemplate;
		} else {
			lastdir = rootdir;

			path = this.rootdir.getAbsolutePath() + "/" + nametemplate;
		}

		File f = new File(path);

		System.out.println("Procurando arquivo: " + f.getAbsolutePath());
		// primeiro procurar na mesma pasta
		Vector<File> founded = findCheck(this.lastdir, f.getAbsolutePath());

		if (!founded.isEmpty()) {
			return founded;
		}

		// Fallback is the recursive search below rootdir, which may return several files and
		// updates lastdir.
		return findDirs(nametemplate, rootdir);
	}

	/**
	 * Removes every ".txt" from the expected path, then compares it case-insensitively with each
	 * regular file's absolute path. It stops at the first match, so the result holds zero or one
	 * file.
	 */
	private Vector<File> findCheck(File root, String name) {
		name = name.replace(".txt", "");

		Vector<File> filesv = new Vector<File>();	
		
		File[] files = root.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				if (file.getAbsolutePath().toLowerCase().equals(
						name.toLowerCase())) {
					filesv.add(file);
					break;
				}
			}
		}

		return filesv;
	}

	/**
	 * Walks dir depth-first and collects every regular file whose absolute path equals dir plus
	 * name, ignoring case. Each match sets lastdir to its directory, so afterwards lastdir is
	 * where the last match was found; a directory that cannot be listed yields an empty result.
	 */
	private Vector<File> findDirs(String name, File dir) {
		String completname = dir.getAbsolutePath() + File.separator + name;
		Vector<File> filev = new Vector<File>();
		File[] files = dir.listFiles();

		if (files != null) {

			for (File file : files) {
				if (file.isFile()) {
					if (file.getAbsolutePath().toLowerCase().equals(
							completname.toLowerCase())) {
						lastdir = dir;
						filev.add(file);
					}
				} else if (file.isDirectory()) {
					Vector<File> findeds = findDirs(name, file);
					if (findeds != null) {
						filev.addAll(findeds);
					}
				}

			}

			return filev;
		} else {
			return filev;
		}
	}

	/**
	 * Copies srFile to dtFile in 1024-byte chunks, creating or truncating the target; any I/O
	 * exception propagates to the caller.
	 */
	public static void copyfile(String srFile, String dtFile) throws Exception {
		File f1 = new File(srFile);
		File f2 = new File(dtFile);
		InputStream in = new FileInputStream(f1);

		// For Overwrite the file.
		OutputStream out = new FileOutputStream(f2);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Counts lines whose trimmed text starts with 3000, so "  3000|x" counts and "13000" does not.
	 * A read error stops the loop and the count so far is returned.
	 */
	public static int countTXT(String filepath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filepath);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		String linha = "";

		int counter = 0;

		BufferedReader r = new BufferedReader(new InputStreamReader(fis));
		try {
			while ((linha = r.readLine()) != null) {
				if (linha.trim().startsWith("3000")) {

					counter++;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fis.close();
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("Numero de item TXT:" + counter);

		return counter;
	}

	/**
	 * Arguments are processed first because the date range, name template and root directory all
	 * come from PropriedadesMain. The database settings are registered before the checker and its
	 * DAO are created.
	 */
	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args);

		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update-tables");

		PropriedadesSistema.setBdConfig(bd);

		CheckXMLTXT c = new CheckXMLTXT(PropriedadesMain.getOutros());
		c.procurarnotas(args);
	}
}
