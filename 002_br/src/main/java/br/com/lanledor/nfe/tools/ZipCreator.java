package br.com.lanledor.nfe.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders into a new temporary .zip file. Each root is stored under its own name;
 * a folder is stored with everything below it.
 */
public class ZipCreator {

	private File[] files;

	public ZipCreator(File[] files) {
		this.files = files;
	}

	public File process() throws IOException {
		File zip = File.createTempFile("nfe", ".zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			for (File f : files) {
				adicionar(out, f, f.getName());
			}
		} finally {
			out.close();
		}
		return zip;
	}

	private void adicionar(ZipOutputStream out, File f, String nome) throws IOException {
		if (f.isDirectory()) {
			File[] filhos = f.listFiles();
			if (filhos == null)
				return;
			for (File filho : filhos) {
				adicionar(out, filho, nome + "/" + filho.getName());
			}
		} else if (f.isFile()) {
			out.putNextEntry(new ZipEntry(nome));
			Files.copy(f.toPath(), out);
			out.closeEntry();
		}
	}
}
