package br.com.ixdeno.util;

import br.com.lanledor.nfe.util.XMLProtExtractor;

public class CopyFile {

	/** Copia src sobre dest; falhas (inclusive src nulo) sao apenas registradas. */
	public static void copyfile(String src, String dest) {
		try {
			XMLProtExtractor.copyFile(src, dest);
		} catch (Exception e) {
			System.out.println("Nao foi possivel copiar " + src + " para " + dest + ": " + e);
		}
	}
}
