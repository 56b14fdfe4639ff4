package br.com.lanledor.nfe.classes.consulta;

/**
 * consSitNFe is written as a string (XMLFactory). The class is only the key of its schema
 * version, so its simple name must stay TConsSitNFe.
 */
public class TConsSitNFe {
}
