/*
 * Stand-in for the machine's printer list (javax.print lookup SPI, registered in
 * src/main/resources/META-INF/services/javax.print.PrintServiceLookup): the printers named in the
 * system property impressoras (comma separated, default "DANFE-Arquivo,Etiquetas-Arquivo"), each an
 * ImpressoraArquivo; the first one is the default printer.
 */
package impressao;

import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

public class ImpressorasArquivoLookup extends PrintServiceLookup {

	private static List<PrintService> impressoras() {
		List<PrintService> lista = new ArrayList<PrintService>();
		for (String nome : System.getProperty("impressoras", "DANFE-Arquivo,Etiquetas-Arquivo").split(","))
			if (!nome.trim().isEmpty())
				lista.add(new ImpressoraArquivo(nome.trim()));
		return lista;
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		List<PrintService> lista = new ArrayList<PrintService>();
		for (PrintService ps : impressoras()) {
			if (flavor != null && !ps.isDocFlavorSupported(flavor))
				continue;
			if (attributes != null && ps.getUnsupportedAttributes(flavor, attributes) != null)
				continue;
			lista.add(ps);
		}
		return lista.toArray(new PrintService[0]);
	}

	@Override
	public PrintService[] getPrintServices() {
		return impressoras().toArray(new PrintService[0]);
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		List<PrintService> lista = impressoras();
		return lista.isEmpty() ? null : lista.get(0);
	}
}
