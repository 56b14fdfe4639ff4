/**
 * The event reply documents are in the NF-e namespace, child elements qualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.lanledor.nfe.event.xml.classes.ret;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
