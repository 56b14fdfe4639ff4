/*
 * Binds the XML-DSig X509Data element; only its X509Certificate child, in the signature namespace,
 * is mapped.
 */
package br.com.lanledor.nfe.classes.retrecepcao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The certificate stays base64 text, written back as read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "X509DataType")
public class X509DataType {

    @XmlElement(name = "X509Certificate", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
    protected String x509Certificate;
}
