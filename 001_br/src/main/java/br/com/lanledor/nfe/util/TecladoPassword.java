package br.com.lanledor.nfe.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/** Leitura de senhas e textos digitados no console. */
public class TecladoPassword {

	private static BufferedReader entrada;

	/** Le uma senha sem eco quando ha console; senao le uma linha da entrada padrao. */
	public static String obterPassword(String mensagem) {
		Console console = System.console();
		if (console == null)
			return obterString(mensagem);
		char[] senha = console.readPassword("%s", mensagem);
		return senha == null ? null : new String(senha);
	}

	public static synchronized String obterString(String mensagem) {
		System.out.print(mensagem);
		try {
			if (entrada == null)
				entrada = new BufferedReader(new InputStreamReader(System.in));
			return entrada.readLine();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
