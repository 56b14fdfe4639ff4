package br.com.lanledor.nfe.classes.recepcao;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * retEnviNFe as FileManager reads it back (cast directly, so it carries its own root). No field of
 * the receipt is read through this class.
 */
@XmlRootElement(name = "retEnviNFe")
public class TRetEnviNFe {
}
