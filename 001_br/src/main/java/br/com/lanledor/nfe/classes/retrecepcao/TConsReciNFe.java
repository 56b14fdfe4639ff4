package br.com.lanledor.nfe.classes.retrecepcao;

/**
 * consReciNFe is written as a string (XMLFactory). The class is only the key of its schema
 * version, so its simple name must stay TConsReciNFe.
 */
public class TConsReciNFe {
}
