/*
 * JAXB binding of ds:Reference, the part of SignedInfo that names the signed content by URI, lists
 * the transforms applied to it and holds its digest. Fields are bound directly through FIELD
 * access. propOrder fixes the output order of the children to Transforms, DigestMethod,
 * DigestValue, the order the signature layout requires.
 */
package br.com.lanledor.nfe.controle.eventoret;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * DigestValue stays text, so it is written back exactly as read and the signed SignedInfo is not
 * changed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferenceType", propOrder = { "transforms", "digestMethod", "digestValue" })
public class ReferenceType {

    @XmlElement(name = "Transforms", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
    protected TransformsType transforms;
    @XmlElement(name = "DigestMethod", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
    protected ReferenceType.DigestMethod digestMethod;
    @XmlElement(name = "DigestValue", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
    protected String digestValue;
    @XmlAttribute(name = "Id")
    protected String id;
    // URI is required and kept as the exact text read, so the reference still points at the same
    // Id when written out.
    @XmlAttribute(name = "URI", required = true)
    protected String uri;
    @XmlAttribute(name = "Type")
    protected String type;

    // Anonymous type (empty name) that keeps only the Algorithm attribute of DigestMethod. Any
    // text content of the element is not bound.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DigestMethod {
        @XmlAttribute(name = "Algorithm", required = true)
        protected String algorithm;
    }
}
