/*
 * Checks how GerenciadorChavesNota splits a 44-digit NF-e key and computes its check digit. One
 * fixed key is decomposed by the instance getters and by the static descomporChaveNFe, and the
 * nfetexto.util.GerChave parser must agree on the note number. The check-digit test covers a known
 * key, a prefix whose remainder gives digit 0, and a generated key that must carry its own digit.
 */
package br.com.lanledor.nfe.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GerenciadorChavesNotaTest {

	private static final String CHAVE = "35240111222333000181550010000001231876543214";

	@Test
	public void decompoeOsCamposDaChave() {
		// The constructor accepts the key with the NFe prefix; the getters read fields from the 44
		// digits after it.
		GerenciadorChavesNota c = new GerenciadorChavesNota("NFe" + CHAVE);
		assertEquals("35", c.getUF());
		assertEquals("2401", c.getDdmm());
		assertEquals("11222333000181", c.getCnpj());
		assertEquals("001", c.getSerie());
		assertEquals("000000123", c.getNumeroNota());
		// descomporChaveNFe takes the bare 44 digits and returns all nine fields in key order,
		// ending with the check digit.
		assertArrayEquals(new String[] {"35", "2401", "11222333000181", "55", "001", "000000123", "1", "87654321", "4"},
				GerenciadorChavesNota.descomporChaveNFe(CHAVE));
		assertEquals("000000123", new nfetexto.util.GerChave(CHAVE).getNumeroNota());
	}

	@Test
	public void digitoVerificadorModulo11() {
		// The first 43 digits of CHAVE yield 4, its last digit.
		assertEquals("4", GerenciadorChavesNota.calcularDV(CHAVE.substring(0, 43)));
		// resto 0 ou 1 da digito 0
		assertEquals("0", GerenciadorChavesNota.calcularDV("3524011122233300018155001000000123112345678"));
		// gerarString(44) must return a length-44 key whose last digit matches calcularDV over the
		// first 43.
		String gerada = GerenciadorChavesNota.gerarString(44);
		assertEquals(44, gerada.length());
		assertEquals(gerada.substring(43), GerenciadorChavesNota.calcularDV(gerada.substring(0, 43)));
	}
}
