/*
 * Declares a single operation that produces a print for a given key string.
 */
package br.com.ixdeno.sefaz.printgenerator;

public interface PrintGenerator {

	public void generatePrint(String keyXml);
	
}
