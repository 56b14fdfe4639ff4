package br.com.lanledor.nfe.classes.inutilizacao;

import javax.xml.bind.annotation.XmlType;

/**
 * inutNFe is written as a string (XMLFactory). The class is only the key of its schema version, so
 * its simple name must stay TInutNFe.
 */
public class TInutNFe {

    // Anonymous, as TRetInutNFe.InfInut would otherwise get the same XML type name.
    @XmlType(name = "")
    public static class InfInut {
    }
}
