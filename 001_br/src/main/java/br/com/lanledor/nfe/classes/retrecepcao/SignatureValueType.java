/*
 * Binds ds:SignatureValue; @XmlValue keeps the element's text as one string beside the optional Id
 * attribute, so it is marshalled back as it was read.
 */
package br.com.lanledor.nfe.classes.retrecepcao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureValueType")
public class SignatureValueType {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "Id")
    protected String id;
}
