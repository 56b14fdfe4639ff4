/*
 * Checks that processArguments takes the value after -xml and the value after -pfx, even with
 * flags such as -local and -email that carry no value around them.
 */
package br.com.ixdeno.sefaz.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainParametersTest {

    @Test
    public void readsXmlAndPfxAmongOtherOptions() {
        MainParameters.processArguments(new String[] {"-local", "-xml", "conf/configuracao.xml", "-cnpj",
                "11222333000181", "-pfx", "/certs/empresa.pfx", "-email"});
        assertEquals("conf/configuracao.xml", MainParameters.getXml());
        assertEquals("/certs/empresa.pfx", MainParameters.getPfx());
    }
}
