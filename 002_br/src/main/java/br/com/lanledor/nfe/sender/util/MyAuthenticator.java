package br.com.lanledor.nfe.sender.util;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies the HTTP(S) proxy user and password. The static fields hold the proxy settings read
 * at start-up.
 */
public class MyAuthenticator extends Authenticator {

	public static String loginStatic;
	public static String passStatic;
	public static String httpsHost;
	public static String httpsPort;

	private String login;
	private String pass;

	public MyAuthenticator(String login, String pass) {
		this.login = login;
		this.pass = pass;
		// The JDK refuses Basic authentication for HTTPS tunnelling through a proxy unless this
		// list is cleared; it must be set before the first HTTP connection.
		System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(login, pass == null ? new char[0] : pass.toCharArray());
	}
}
