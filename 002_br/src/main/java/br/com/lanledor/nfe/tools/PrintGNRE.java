/*
 * Looks in the folder named by PropriedadesMain.getConfig for a PDF whose name starts with the
 * note number and records the outcome as a GNRE row keyed by the note id. The state is COMPLETO
 * with the file's absolute path, or SEM_PDF with no file name. The row is inserted if no row with
 * that id exists, and merged otherwise.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.persistence.GNRE;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.persistence.DAOFactory;
import br.com.lanledor.nfe.persistence.DAOGenerico;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Date;

/**
 * Registra o PDF da GNRE correspondente a nota
 * 
 */
public class PrintGNRE {

	/**
	 * Data-access object used to look up an existing GNRE row and then either save or merge.
	 */
	private DAOGenerico<GNRE> daognre = DAOFactory.getDAO(GNRE.class);
	private File pasta;

	public PrintGNRE() {
		pasta = new File(PropriedadesMain.getConfig());
	}

	public void print(String id, Date dataimpressao, String cnpjemitente, String uf) {

		try {
			File[] pdffiles = pasta.listFiles(new FilenameFilter() {

				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".pdf");
				}

			});

			GerenciadorChavesNota chave = new GerenciadorChavesNota(id);
			File gnrepdf = null;
			for (File file : pdffiles) {
				// The first listed match is used; listFiles gives no fixed order, so with several
				// matching PDFs the choice depends on the listing.
				if (file.getName().startsWith(chave.getNumeroNota())) {
					gnrepdf = file;
					break;
				}
			}

			GNRE reggnre = new GNRE();
			reggnre.setId(id);
			reggnre.setFilename(gnrepdf == null ? null : gnrepdf.getAbsolutePath());
			reggnre.setCnpjemitente(cnpjemitente);
			// The stored print date is the current time, taken at the moment of the call.
			reggnre.setDateimpressao(Calendar.getInstance().getTime());
			reggnre.setUf(uf);

			if (gnrepdf == null) {
				reggnre.setEstado(GNRE.ESTADO_GNRE.SEM_PDF);
			} else {
				reggnre.setEstado(GNRE.ESTADO_GNRE.COMPLETO);
			}

			GNRE exists = daognre.buscarPorIdObject(reggnre.getId());
			if (exists == null) {
				daognre.salvar(reggnre);
			} else {
				daognre.unir(reggnre);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
