/*
 * Binds retConsSitNFe as received from the authority: the status code, the reason, the note's
 * protocol and any event records.
 */
package br.com.lanledor.nfe.controle.eventoret;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * retConsSitNFe (layout 2.00/3.10); only read, so only the elements the code uses are bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsSitNFe", propOrder = { "cStat", "xMotivo", "protNFe", "procEventoNFe" })
public class TRetConsSitNFe {

    protected String cStat;
    protected String xMotivo;
    // Stays null when the answer has no protNFe, so callers must check it before calling
    // getInfProt.
    protected TProtNFe protNFe;
    protected List<TProcEvento> procEventoNFe;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public TProtNFe getProtNFe() {
        return protNFe;
    }

    // Creates the list on first call. Callers therefore get an empty list instead of null when the
    // answer has no procEventoNFe, and items they add stay in this object.
    public List<TProcEvento> getProcEventoNFe() {
        if (procEventoNFe == null) {
            procEventoNFe = new ArrayList<TProcEvento>();
        }
        return procEventoNFe;
    }
}
