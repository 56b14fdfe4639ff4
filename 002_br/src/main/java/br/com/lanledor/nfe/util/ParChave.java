/*
 * Immutable pair of two strings usable as a map key, equal when both parts are equal.
 */
package br.com.lanledor.nfe.util;

import java.io.Serializable;
import java.util.Objects;

/** Chave composta de duas cadeias (ex.: cnpj e tipo de ambiente) para Hashtables. */
public class ParChave implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The fields are final, so a key's hash cannot change while it is stored in a Hashtable.
	 */
	private final String chave1;
	private final String chave2;

	public ParChave(String chave1, String chave2) {
		this.chave1 = chave1;
		this.chave2 = chave2;
	}

	public String getChave1() {
		return chave1;
	}

	public String getChave2() {
		return chave2;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ParChave))
			return false;
		ParChave p = (ParChave) o;
		// Objects.equals lets either part be null; two pairs with null in the same place compare
		// equal.
		return Objects.equals(chave1, p.chave1) && Objects.equals(chave2, p.chave2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(chave1, chave2);
	}

	@Override
	public String toString() {
		// new ParChave("a", "b") prints "a/b", and a null part prints as "null".
		return chave1 + "/" + chave2;
	}
}
