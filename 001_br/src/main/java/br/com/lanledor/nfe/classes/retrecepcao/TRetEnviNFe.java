package br.com.lanledor.nfe.classes.retrecepcao;

import javax.xml.bind.annotation.XmlType;

/**
 * Named only by the ObjectFactory; nothing reads it through this package.
 */
public class TRetEnviNFe {

    @XmlType(name = "")
    public static class InfRec {
    }
}
