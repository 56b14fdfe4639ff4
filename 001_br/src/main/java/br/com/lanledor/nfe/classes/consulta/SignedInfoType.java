package br.com.lanledor.nfe.classes.consulta;

import javax.xml.bind.annotation.XmlType;

/**
 * XML-DSig type named only by the ObjectFactory; nothing here reads or writes its content.
 */
public class SignedInfoType {

    @XmlType(name = "")
    public static class CanonicalizationMethod {
    }

    @XmlType(name = "")
    public static class SignatureMethod {
    }
}
