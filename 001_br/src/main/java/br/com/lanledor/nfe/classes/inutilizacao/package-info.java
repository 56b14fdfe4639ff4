/**
 * Makes the XML-DSig namespace this package's default, with element names namespace-qualified.
 */
@XmlSchema(namespace = "http://www.w3.org/2000/09/xmldsig#", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.lanledor.nfe.classes.inutilizacao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
