package br.com.lanledor.nfe.controle.eventoret;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * procEventoNFe = evento + retEvento. The signed evento is only carried through, so it is kept
 * as DOM and written back unchanged.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = { "evento", "retEvento" })
public class TProcEvento {

    @XmlAnyElement
    protected Element evento;
    @XmlElement(required = true)
    protected TRetEvento retEvento;
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public TRetEvento getRetEvento() {
        return retEvento;
    }
}
