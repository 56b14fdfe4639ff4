package br.com.lanledor.nfe.classes.cancelamento;

import javax.xml.bind.annotation.XmlType;

/**
 * Named only by the ObjectFactory; the answer is read through classes.retcancelamento.
 */
public class TRetCancNFe {

    @XmlType(name = "")
    public static class InfCanc {
    }
}
