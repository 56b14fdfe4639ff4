package br.com.lanledor.nfe.classes.inutilizacao;

import javax.xml.bind.annotation.XmlType;

/**
 * XML-DSig type named only by the ObjectFactory; nothing here reads or writes its content.
 */
public class ReferenceType {

    @XmlType(name = "")
    public static class DigestMethod {
    }
}
