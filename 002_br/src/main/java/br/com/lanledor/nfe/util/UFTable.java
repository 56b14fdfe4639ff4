package br.com.lanledor.nfe.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/** Tabelas por codigo de UF/orgao. */
public class UFTable {

	/**
	 * Fuso horario (ex.: "-03:00") por codigo de orgao, do bundle "fusohorario" no classpath ou do
	 * arquivo fusohorario.properties na pasta de trabalho. Sem nenhum dos dois fica vazio e
	 * getString lanca MissingResourceException (os chamadores usam entao o fuso padrao).
	 */
	public static final ResourceBundle fuso = carregar("fusohorario");

	private static ResourceBundle carregar(String nome) {
		try {
			return ResourceBundle.getBundle(nome);
		} catch (MissingResourceException e) {
			try (InputStream in = new FileInputStream(nome + ".properties")) {
				return new PropertyResourceBundle(in);
			} catch (Exception e2) {
				return new ListResourceBundle() {
					protected Object[][] getContents() {
						return new Object[0][];
					}
				};
			}
		}
	}
}
