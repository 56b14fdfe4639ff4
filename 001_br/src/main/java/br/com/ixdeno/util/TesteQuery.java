/*
 * Reads one consultation-response XML from a fixed local path, unmarshals it as TRetConsSitNFe and
 * prints the cStat of its protocol info.
 */
package br.com.ixdeno.util;

import br.com.lanledor.nfe.classes.consulta.TRetConsSitNFe;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import javax.xml.bind.JAXBElement;

public class TesteQuery {

	public static void main(String[] args) {

		XMLGenerator xmlsConsulta = new XMLGenerator("br.com.lanledor.nfe.classes.consulta");
		XMLGenerator xmls = new XMLGenerator("br.com.ixdeno.nfev200");
		String xml = ImprimirDANFEImpl.lerArquivo("C:\\q.xml");

		try {
			// Any parse or cast failure, or a missing infProt, lands in the catch and its stack
			// trace is printed.
			TRetConsSitNFe cons = (TRetConsSitNFe) ((JAXBElement) xmlsConsulta.toObject(xml)).getValue();

			System.out.println(cons.getInfProt().getCStat());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
