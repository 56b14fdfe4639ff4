/*
 * Wraps the enderDest element of a note; each getter calls ElementoXml.texto, which scans this
 * element's children again on every call and returns null when that child is absent.
 */
package br.com.lanledor.nfe.classes.recepcao;

import org.w3c.dom.Element;

/**
 * Address of the note (enderDest), read from the kept DOM.
 */
public class TEndereco extends ElementoXml {

    TEndereco(Element elemento) {
        super(elemento);
    }

    public String getXLgr() {
        return texto("xLgr");
    }

    public String getNro() {
        return texto("nro");
    }

    /**
     * Null when the address has no xCpl child.
     */
    public String getXCpl() {
        return texto("xCpl");
    }

    public String getXBairro() {
        return texto("xBairro");
    }

    public String getXMun() {
        return texto("xMun");
    }

    public String getUF() {
        return texto("UF");
    }

    public String getCEP() {
        return texto("CEP");
    }
}
