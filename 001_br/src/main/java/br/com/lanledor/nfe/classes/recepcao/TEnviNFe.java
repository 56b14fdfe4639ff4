package br.com.lanledor.nfe.classes.recepcao;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "enviNFe")
public class TEnviNFe {

    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String idLote;
    /**
     * Each list entry becomes a repeated NFe element; an empty list writes no NFe element at all.
     */
    @XmlElement(name = "NFe", required = true)
    protected List<TNFe> nFe;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String versao;

    /**
     * @return possible object is
     * {@link String }
     *     
     */
    public String getIdLote() {
        return idLote;
    }

    /**
     * @param value allowed object is
     * {@link String }
     *     
     */
    public void setIdLote(String value) {
		idLote = value;
    }

    /**
     * @return The value of the nFe property.
     */
    public List<TNFe> getNFe() {
        // Created lazily, so this method never returns null; callers add notes to the live list
        // because there is no setter.
        if (nFe == null) {
        	nFe = new ArrayList<TNFe>();
        }
        return this.nFe;
    }

    /**
     * @return possible object is
     * {@link String }
     *     
     */
    public String getVersao() {
        return versao;
    }

    /**
     * @param value allowed object is
     * {@link String }
     *     
     */
    public void setVersao(String value) {
		versao = value;
    }

}
