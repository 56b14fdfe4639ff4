/*
 * Reads a fixed-path text table and builds a shell "tr -s" command from each qualifying line. It
 * prints each command and then the whole chain joined by pipes. lerArquivo also returns the file's
 * lines joined with no separators.
 */
package br.com.lanledor.nfe.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class CreateSymbolTable {

	public static void main(String[] args) {
		lerArquivo("C:\\caracteres.txt");
	}

	public static String lerArquivo(String file) {
		String xml = "";
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		String linha = "";
		String coding = "";
		if (PropriedadesMain.isUtf())
			coding = "UTF-8";
		else
			coding = "ISO-8859-1";
		BufferedReader r = new BufferedReader(new InputStreamReader(fis,
				Charset.forName(coding)));
		String command = "";
		try {
			while ((linha = r.readLine()) != null) {
				xml += linha;
				if (!linha.isEmpty()) {
					// Columns are split on exactly three spaces, so a non-empty line needs at
					// least six fields for splits[5] to exist.
					String[] splits = linha.split("   ");
					if (!splits[5].trim().isEmpty()) {
						// The source set is the first two characters of the trimmed sixth field,
						// and the target is the second field as is. For example, a sixth field "ab
						// cd" gives tr -s "ab" followed by the second field. A sixth field shorter
						// than two characters makes substring throw.
						String linecmd = "tr -s " + '"'
								+ splits[5].trim().substring(0, 2).trim() + '"'
								+ " " + '"' + splits[1] + '"';
						System.out.println(linecmd);
						// Each command is followed by " |", so the printed chain ends with a
						// trailing pipe.
						command += linecmd + " |";
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(command);
		try {
			fis.close();
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xml;
	}
}
