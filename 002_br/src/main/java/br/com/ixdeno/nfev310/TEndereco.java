/*
 * Binds the recipient's street, number, district, city, UF and CEP; each is read as a string
 * except UF.
 */
package br.com.ixdeno.nfev310;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/** Address (enderDest); only read. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEndereco", propOrder = { "xLgr", "nro", "xBairro", "xMun", "UF", "CEP" })
public class TEndereco {

    protected String xLgr, nro, xBairro, xMun;
    // Typed TUf rather than TUfEmi, so a recipient abroad reads as TUf.EX.
    protected TUf UF;
    protected String CEP;

    public String getXLgr() {
        return xLgr;
    }

    public String getNro() {
        return nro;
    }

    public String getXBairro() {
        return xBairro;
    }

    public String getXMun() {
        return xMun;
    }

    public TUf getUF() {
        return UF;
    }

    public String getCEP() {
        return CEP;
    }
}
