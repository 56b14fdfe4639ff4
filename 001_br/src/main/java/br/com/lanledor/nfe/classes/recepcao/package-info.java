/**
 * Places this package's elements in the portalfiscal NF-e namespace, with element names qualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.lanledor.nfe.classes.recepcao;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
