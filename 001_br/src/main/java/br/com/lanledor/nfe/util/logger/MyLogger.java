package br.com.lanledor.nfe.util.logger;

import java.util.logging.Logger;

/** Acesso ao logger comum do sistema (LoggingJava.logger). */
public class MyLogger {

	public static Logger getLogger() {
		return LoggingJava.logger;
	}
}
