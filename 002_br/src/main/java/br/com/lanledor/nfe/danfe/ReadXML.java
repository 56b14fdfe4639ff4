package br.com.lanledor.nfe.danfe;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the leaf values of an XML fragment. Each element that holds leaf elements gives one
 * table (leaf name without prefix -> text); the tables come in the order their elements close,
 * so for a retConsSitNFe or protNFe the first one is infProt. The parser is not namespace
 * aware, so a fragment cut out of a larger document (unbound prefixes) still parses.
 */
public class ReadXML extends DefaultHandler {

	private Vector<Hashtable<String, String>> values = new Vector<Hashtable<String, String>>();
	private Stack<Hashtable<String, String>> abertos = new Stack<Hashtable<String, String>>();
	private StringBuilder texto = new StringBuilder();
	private boolean folha;

	public void parseXML(String xml) {
		values.clear();
		abertos.clear();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector<Hashtable<String, String>> getValues() {
		return values;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		abertos.push(new Hashtable<String, String>());
		texto.setLength(0);
		folha = true;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		texto.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		Hashtable<String, String> tabela = abertos.pop();
		if (folha) {
			if (!abertos.isEmpty())
				abertos.peek().put(qName.substring(qName.indexOf(':') + 1), texto.toString().trim());
		} else if (!tabela.isEmpty()) {
			values.add(tabela);
		}
		folha = false;
		texto.setLength(0);
	}
}
