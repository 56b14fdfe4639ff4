package br.com.ixdeno.cockpitrap.util;

import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.ixdeno.cockpitrap.session.ClientSession;

import java.util.Vector;

/**
 * Registra cada chamada remota feita pelo cockpit: operacao, parametros e usuario.
 */
public class Logging {

	public void log(String op, Vector<Object> params) {
		log(op, params, null);
	}

	public void log(String op, Vector<Object> params, String user) {
		if (user == null) {
			// Fora de uma sessao RAP (threads RMI) o login nao esta disponivel.
			try {
				user = ClientSession.getInstance().getLogin();
			} catch (Exception e) {
				user = "?";
			}
		}
		LoggingJava.logger.info("[cockpit][" + user + "] " + op + " " + (params == null ? "[]" : params.toString()));
	}
}
