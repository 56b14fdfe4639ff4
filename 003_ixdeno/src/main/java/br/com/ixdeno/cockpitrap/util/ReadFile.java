package br.com.ixdeno.cockpitrap.util;

import java.io.IOException;

public class ReadFile {

	/**
	 * Le o arquivo inteiro como texto UTF-8 (o mesmo leitor do lado sefaz).
	 */
	public static String readFile(String path) throws IOException {
		return br.com.ixdeno.sefaz.util.ReadFile.readFile(path);
	}
}
