/*
 * Holds a fixed table from two state abbreviations to their numeric codes, filled when the class
 * loads.
 */
package br.com.lanledor.nfe.dpec;

import java.util.Hashtable;

public class UFCodes {

	public static Hashtable<String, String> codes = new Hashtable<String, String>();
	
	static{
		
		codes.put("MG", "31");
		
		codes.put("SP", "35");
		
	}
	
	
	
}
