package br.com.lanledor.nfe.controle.eventoret;

import javax.xml.bind.annotation.XmlType;

/**
 * Named only by the ObjectFactory: TProcEvento keeps its evento as DOM so the signed event is
 * written back unchanged. The nested types are anonymous so they do not clash with
 * TRetEvento.InfEvento.
 */
public class TEvento {

    @XmlType(name = "")
    public static class InfEvento {

        @XmlType(name = "")
        public static class DetEvento {
        }
    }
}
