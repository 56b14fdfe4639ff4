/*
 * Provides a PrintGenerator implementation whose generatePrint takes an XML key string.
 */
package br.com.ixdeno.sefaz.printgenerator;

public class PDFPrintGenerator implements PrintGenerator{

	@Override
	public void generatePrint(String keyXml) {
		
	}

}
