package br.com.lanledor.nfe.util;

import java.util.Hashtable;

/**
 * Holds two process-wide Hashtables, emailsdest and emailstransp, each starting empty and replaced
 * whole by its setter. The getters return the live tables, so entries one caller puts are seen by
 * all others.
 */
public class EmailFinder {

	private static Hashtable<String, String> emailsdest = new Hashtable<String, String>();
	private static Hashtable<String, String> emailstransp = new Hashtable<String, String>();

	public static Hashtable<String, String> getEmailsdest() {
		return emailsdest;
	}

	public static void setEmailsdest(Hashtable<String, String> emailsdest) {
		EmailFinder.emailsdest = emailsdest;
	}

	public static Hashtable<String, String> getEmailstransp() {
		return emailstransp;
	}

	public static void setEmailstransp(Hashtable<String, String> emailstransp) {
		EmailFinder.emailstransp = emailstransp;
	}

}
