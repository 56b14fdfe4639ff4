/*
 * Builds an XML generator for the NF-e reception binding package on construction.
 */
package br.com.lanledor.nfe.classes;

import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

public class GenerateNFe {

	private XMLGenerator xmls = new XMLGenerator(
			"br.com.lanledor.nfe.classes.recepcao");

	public GenerateNFe() {
	}

}
