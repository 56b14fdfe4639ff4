package br.com.lanledor.nfe.controle.eventoret;

import javax.xml.bind.annotation.XmlType;

/** Named only by the ObjectFactory. */
public class TRetCancNFeV200107 {

    @XmlType(name = "")
    public static class InfCanc {
    }
}
