/*
 * Binds only the CPF of a pickup or delivery place; any other child element of the place is
 * skipped on unmarshal.
 */
package br.com.ixdeno.nfev310;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** Local de retirada/entrega; only read. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TLocal", propOrder = { "CPF" })
public class TLocal {

    protected String CPF;

    public String getCPF() {
        return CPF;
    }
}
