package br.com.ixdeno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtil {

	/**
	 * A shared SimpleDateFormat is not thread-safe, so concurrent calls to truncate can corrupt
	 * results.
	 */
	private static final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Retorna a data truncada, isto eh, com horas, minutos, segundos zerados
	 */
	public static final Date truncate(Date d) {
		try {
			// Formatting and parsing again drops the time and gives midnight in the default time
			// zone.
			return sf.parse(sf.format(d));
		} catch (ParseException e) {
			return d;
		}
	}

}
