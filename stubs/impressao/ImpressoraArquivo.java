/*
 * Stand-in for the machine's printers (javax.print): a print service that "prints" by writing each
 * document it gets into a folder, <impressoras.dir>/<printer name>/<n>-<job name>.<ps|pdf|txt|bin>
 * (system property impressoras.dir, default ${java.io.tmpdir}/impressoras). The printers are
 * listed by ImpressorasArquivoLookup (META-INF/services/javax.print.PrintServiceLookup).
 */
package impressao;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Print jobs made by createPrintJob pass straight to imprimir. That method turns the document's
 * data into bytes, whether it arrives as a byte array, InputStream, Reader (stored as UTF-8) or
 * any other object (its string form). It picks the file extension from the flavor's MIME type and
 * prefixes the name with a counter shared by every instance, so jobs in one run get distinct file
 * names. Equality and hash code depend only on the name, so instances created separately for the
 * same printer compare equal.
 */
public class ImpressoraArquivo implements PrintService {

	private static final AtomicInteger CONTADOR = new AtomicInteger();
	private static final DocFlavor[] SABORES = { DocFlavor.BYTE_ARRAY.POSTSCRIPT, DocFlavor.INPUT_STREAM.POSTSCRIPT,
			DocFlavor.BYTE_ARRAY.PDF, DocFlavor.INPUT_STREAM.PDF, DocFlavor.BYTE_ARRAY.AUTOSENSE,
			DocFlavor.INPUT_STREAM.AUTOSENSE, DocFlavor.STRING.TEXT_PLAIN };

	private final String nome;

	public ImpressoraArquivo(String nome) {
		this.nome = nome;
	}

	/** Folder that receives this printer's jobs. */
	public File pasta() {
		return new File(System.getProperty("impressoras.dir", System.getProperty("java.io.tmpdir") + "/impressoras"), nome);
	}

	/** Writes the document's bytes to a new file in the printer's folder. */
	File imprimir(Doc doc, PrintRequestAttributeSet atributos) throws PrintException {
		try {
			Object dados = doc.getPrintData();
			byte[] bytes;
			if (dados instanceof byte[])
				bytes = (byte[]) dados;
			else if (dados instanceof InputStream)
				bytes = ((InputStream) dados).readAllBytes();
			else if (dados instanceof Reader) {
				StringBuilder sb = new StringBuilder();
				char[] buf = new char[4096];
				for (int n; (n = ((Reader) dados).read(buf)) > 0;)
					sb.append(buf, 0, n);
				bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
			} else
				bytes = String.valueOf(dados).getBytes(StandardCharsets.UTF_8);
			String mime = doc.getDocFlavor().getMimeType();
			String ext = mime.contains("postscript") ? "ps" : mime.contains("pdf") ? "pdf" : mime.startsWith("text") ? "txt" : "bin";
			Attribute job = atributos == null ? null : atributos.get(JobName.class);
			String nomeJob = job == null ? "documento" : job.toString().replaceAll("[^\\w.-]", "_");
			File pasta = pasta();
			pasta.mkdirs();
			File saida = new File(pasta, CONTADOR.incrementAndGet() + "-" + nomeJob + "." + ext);
			Files.write(saida.toPath(), bytes);
			System.out.println("[impressora " + nome + "] " + saida.getAbsolutePath());
			return saida;
		} catch (Exception e) {
			throw new PrintException(e);
		}
	}

	@Override
	public String getName() {
		return nome;
	}

	@Override
	public DocPrintJob createPrintJob() {
		final PrintService servico = this;
		return new DocPrintJob() {
			public PrintService getPrintService() { return servico; }
			public PrintJobAttributeSet getAttributes() { return new HashPrintJobAttributeSet(); }
			// Job listeners are dropped here and in the three methods around it, so no
			// PrintJobEvent is ever delivered. A platform print job reports events such as
			// completion or failure to its listeners.
			public void addPrintJobListener(PrintJobListener l) { }
			public void removePrintJobListener(PrintJobListener l) { }
			public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet a) { }
			public void removePrintJobAttributeListener(PrintJobAttributeListener l) { }
			public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
				imprimir(doc, attributes);
			}
		};
	}

	@Override
	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) { }

	@Override
	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) { }

	@Override
	public PrintServiceAttributeSet getAttributes() {
		HashPrintServiceAttributeSet s = new HashPrintServiceAttributeSet();
		s.add(new PrinterName(nome, null));
		return s;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return category == PrinterName.class ? (T) new PrinterName(nome, null) : null;
	}

	@Override
	public DocFlavor[] getSupportedDocFlavors() {
		return SABORES.clone();
	}

	@Override
	public boolean isDocFlavorSupported(DocFlavor flavor) {
		for (DocFlavor f : SABORES)
			if (f.equals(flavor))
				return true;
		return false;
	}

	@Override
	public Class<?>[] getSupportedAttributeCategories() {
		return new Class<?>[] { JobName.class };
	}

	@Override
	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		return category == JobName.class;
	}

	@Override
	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		return null;
	}

	@Override
	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
		return null;
	}

	@Override
	public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
		return attrval instanceof JobName;
	}

	@Override
	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		HashAttributeSet s = new HashAttributeSet();
		if (attributes != null)
			for (Attribute a : attributes.toArray())
				if (!(a instanceof JobName))
					s.add(a);
		return s.isEmpty() ? null : s;
	}

	@Override
	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ImpressoraArquivo && ((ImpressoraArquivo) o).nome.equals(nome);
	}

	@Override
	public int hashCode() {
		return nome.hashCode();
	}

	@Override
	public String toString() {
		return "ImpressoraArquivo " + nome;
	}
}
