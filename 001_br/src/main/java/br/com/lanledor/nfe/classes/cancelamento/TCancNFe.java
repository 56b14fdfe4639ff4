package br.com.lanledor.nfe.classes.cancelamento;

import javax.xml.bind.annotation.XmlType;

/**
 * cancNFe is written as a string (XMLFactory). The class is only the key of its schema version, so
 * its simple name must stay TCancNFe.
 */
public class TCancNFe {

    // Anonymous, as TRetCancNFe.InfCanc would otherwise get the same XML type name.
    @XmlType(name = "")
    public static class InfCanc {
    }
}
