/*
 * Reads the whole file into memory in one call and decodes the bytes as UTF-8. A missing or
 * unreadable path raises IOException to the caller.
 */
package br.com.ixdeno.sefaz.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ReadFile {

	/** Conteudo do arquivo como texto UTF-8. */
	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
