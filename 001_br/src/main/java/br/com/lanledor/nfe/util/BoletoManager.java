/*
 * Holds one process-wide Hashtable of string pairs that starts empty; setXmls replaces the whole
 * table and prints the new one to standard output.
 */
package br.com.lanledor.nfe.util;

import java.util.Hashtable;

public class BoletoManager {

	private static Hashtable<String, String> xmls = new Hashtable<String, String>();
	
	
	public static Hashtable<String, String> getXmls() {
		return xmls;
	}


	public static void setXmls(Hashtable<String, String> xmls) {
		BoletoManager.xmls = xmls;
		System.out.println(xmls.toString());
	}
	
	
	
}
