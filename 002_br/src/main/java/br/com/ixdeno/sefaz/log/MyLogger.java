package br.com.ixdeno.sefaz.log;

import java.util.logging.Logger;

/** Mesmo logger do lado lanledor. */
public class MyLogger {

	public static Logger getLog() {
		return br.com.lanledor.nfe.util.logger.MyLogger.getLogger();
	}
}
