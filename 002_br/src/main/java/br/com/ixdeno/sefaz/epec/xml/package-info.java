/**
 * Binds every JAXB element in this package to one namespace, with element names qualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.ixdeno.sefaz.epec.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
