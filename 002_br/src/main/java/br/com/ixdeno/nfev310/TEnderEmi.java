/*
 * Binds only the UF element of the issuer's address, read through getUF as a TUfEmi constant.
 */
package br.com.ixdeno.nfev310;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** Issuer address; only read. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnderEmi", propOrder = { "UF" })
public class TEnderEmi {

    protected TUfEmi UF;

    public TUfEmi getUF() {
        return UF;
    }
}
