/**
 * Binds every class here to the NF-e namespace with qualified elements.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.lanledor.nfe.classes;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
