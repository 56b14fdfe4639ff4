package br.com.ixdeno.dpec.classes;

import javax.xml.bind.annotation.XmlRegistry;

/** JAXB registry; envDPEC and retDPEC are root elements and unmarshal to the classes directly. */
@XmlRegistry
public class ObjectFactory {

    public TDPEC createTDPEC() {
        return new TDPEC();
    }

    public TRetDPEC createTRetDPEC() {
        return new TRetDPEC();
    }
}
