/*
 * Builds a note with two duplicatas, its DANFE PDF in the emitter's PDF folder and boleto PDFs in
 * a temporary SAP folder, then runs MonitorarBoletosThread twice on the test thread. With one
 * boleto for two duplicatas the first run must not produce a merged file. After the second boleto
 * appears, the second run must write a three-page PDF to the BOLETOS folder. That folder must then
 * hold this note's second boleto, its first boleto must be gone from the SAP folder and the other
 * note's boleto must still be there. A local MySQL configuration is set first when no DAO factory
 * exists yet.
 */
package br.com.lanledor.nfe.mensageiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

/** Boletos of a note are the PDFs whose name holds its 9-digit number, one per <dup>. */
public class MonitorarBoletosThreadTest {

	/**
	 * Writes a single-paragraph, single-page PDF, creating parent folders first; the expected
	 * count of three merged pages relies on each input having one page.
	 */
	private static void pdf(File f, String texto) throws Exception {
		f.getParentFile().mkdirs();
		Document d = new Document();
		PdfWriter.getInstance(d, new FileOutputStream(f));
		d.open();
		d.add(new Paragraph(texto));
		d.close();
	}

	@Test
	public void juntaDanfeEBoletosQuandoHaUmBoletoPorDuplicata() throws Exception {
		// The database settings are applied only when no factory has been built in this JVM;
		// otherwise the existing one is reused.
		if (DAOGenerico.fact == null) {
			BaseDadosConfig bd = new BaseDadosConfig();
			bd.setUrl("jdbc:mysql://127.0.0.1:3306/nfe_print?createDatabaseIfNotExist=true");
			bd.setNomeDriver("com.mysql.cj.jdbc.Driver");
			bd.setUsuario("root");
			bd.setSenha("");
			bd.setToplinkProp("create-or-extend-tables");
			PropriedadesSistema.setBdConfig(bd);
		}
		File sap = Files.createTempDirectory("boletos").toFile();
		PropriedadesMain.processarComandos(new String[] { "-sapboletopath", sap.getPath() });
		String k43 = "3524051122233300018155001000001234" + "1" + "12345678";
		// The id is NFe plus the 43 digits and the check digit GerenciadorChavesNota computes over
		// them.
		String id = "NFe" + k43 + GerenciadorChavesNota.calcularDV(k43);
		Date hoje = new Date();
		String nota = "<NFe><infNFe><cobr><dup><nDup>001</nDup></dup><dup><nDup>002</nDup></dup></cobr></infNFe></NFe>";
		String pastaPdf = PathFileFinder.getINSTANCE().findPDFPath(id, "2", hoje);
		// Environment 2 and today's date select the emitter's PDF folder; an empty path means the
		// CNPJ has no folder configured.
		assertFalse("o emitente precisa de uma pasta em pastas_cnpj", pastaPdf.isEmpty());
		File danfe = new File(pastaPdf, id + ".pdf");
		// The merged file goes where the DANFE is, with PDF replaced by BOLETOS; deleting it first
		// keeps a file from an earlier run from passing the checks.
		File juntos = new File(danfe.getParent().replace("PDF", "BOLETOS"), id + ".pdf");
		juntos.delete();
		pdf(danfe, "DANFE");
		pdf(new File(sap, "boleto_000001234_1.pdf"), "boleto 1");
		// This boleto belongs to another note's number and must be left where it is.
		pdf(new File(sap, "boleto_000012345_1.pdf"), "boleto de outra nota");

		// run() is called directly rather than through start(), so each pass completes before the
		// next assertion and sees the folder exactly as the test left it.
		MonitorarBoletosThread t = new MonitorarBoletosThread(id, "2", nota, "11222333000181", "44555666000199", hoje, null, null);
		t.run();
		assertFalse("uma duplicata ainda sem boleto", juntos.exists());

		pdf(new File(sap, "boleto_000001234_2.pdf"), "boleto 2");
		t.run();
		assertTrue(juntos.exists());
		PdfReader r = new PdfReader(juntos.getPath());
		assertEquals(3, r.getNumberOfPages());
		r.close();
		assertTrue(new File(juntos.getParentFile(), "boleto_000001234_2.pdf").exists());
		assertFalse(new File(sap, "boleto_000001234_1.pdf").exists());
		assertTrue(new File(sap, "boleto_000012345_1.pdf").exists());
	}
}
