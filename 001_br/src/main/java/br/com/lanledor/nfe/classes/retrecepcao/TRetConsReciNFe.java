/*
 * Binds the retConsReciNFe answer: the batch status code and reason, then one TProtNFe per protNFe
 * element, each field mapped to the element of the same name under field access.
 */
package br.com.lanledor.nfe.classes.retrecepcao;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * retConsReciNFe, the answer to a batch query; only read. The root comes from
 * ObjectFactory.createRetConsReciNFe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsReciNFe")
public class TRetConsReciNFe {

    protected String cStat, xMotivo;
    protected List<TProtNFe> protNFe;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    /**
     * Creates the list on demand, so an answer without protNFe yields an empty list, never null.
     */
    public List<TProtNFe> getProtNFe() {
        if (protNFe == null) {
            protNFe = new ArrayList<TProtNFe>();
        }
        return protNFe;
    }
}
