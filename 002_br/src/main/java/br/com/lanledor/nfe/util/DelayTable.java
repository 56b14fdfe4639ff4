/*
 * Loads the "delay" resource bundle once at class load; on failure delay stays null.
 */
package br.com.lanledor.nfe.util;

import java.util.ResourceBundle;

public class DelayTable {
	
	public static ResourceBundle delay;
	
	static{
		try{
			delay = ResourceBundle.getBundle("delay");
		}catch(Exception e){e.printStackTrace();}
	}

}
