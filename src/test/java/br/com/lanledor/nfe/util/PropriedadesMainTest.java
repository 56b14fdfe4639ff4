/*
 * Checks that PropriedadesMain.processarComandos parses the tools' command-line options into
 * static getters. One test feeds every kind of option: single values, a repeated -cnpj that also
 * carries a comma list, numbers, and flags that take no value. The other passes an empty array and
 * expects the defaults, so each call must reset what the previous one set.
 */
package br.com.lanledor.nfe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PropriedadesMainTest {

	@Test
	public void leOpcoesComValorEIndicadores() {
		// -cnpj appears twice and the second carries two CNPJs separated by a comma; -email and
		// -UTF are flags and take no value.
		PropriedadesMain.processarComandos(new String[] {"-xml", "conf/config.xml", "-cnpj", "11222333000181",
				"-cnpj", "44555666000199,77888999000100", "-n", "3", "-o", "entrada.txt", "-ip", "127.0.0.1",
				"-porta", "1100", "-email", "-UTF", "-data_inicio", "01/02/2024"});
		assertEquals("conf/config.xml", PropriedadesMain.getXml());
		// Both -cnpj options accumulate, and the comma list is split, giving three CNPJs in order.
		assertEquals(Arrays.asList("11222333000181", "44555666000199", "77888999000100"), PropriedadesMain.getCnpjs());
		assertEquals(3, PropriedadesMain.getQuantidade());
		assertEquals("entrada.txt", PropriedadesMain.getOutros());
		assertEquals(Arrays.asList("127.0.0.1"), PropriedadesMain.getIps());
		assertEquals(1100, PropriedadesMain.getPorta());
		assertEquals("01/02/2024", PropriedadesMain.getData_inicio());
		assertTrue(PropriedadesMain.isEmail());
		assertTrue(PropriedadesMain.isUtf());
		assertFalse(PropriedadesMain.isLocal());
		// The UTF flag can also be switched off afterwards with its setter.
		PropriedadesMain.setUtf(false);
		assertFalse(PropriedadesMain.isUtf());
	}

	@Test
	public void semOpcoesUsaOsPadroes() {
		// An empty array must clear the earlier call's values, since tests run in no fixed order.
		PropriedadesMain.processarComandos(new String[0]);
		assertNull(PropriedadesMain.getXml());
		assertTrue(PropriedadesMain.getCnpjs().isEmpty());
		assertEquals(0, PropriedadesMain.getPorta());
		// The mail port defaults to the string 25 even when no other option is set.
		assertEquals("25", PropriedadesMain.getPorta_email());
		assertFalse(PropriedadesMain.isEmail());
	}
}
