package br.com.lanledor.nfe.controle.eventoret;

/**
 * consSitNFe is written as a string; this class only serves as the schema-version key, so its
 * simple name must stay TConsSitNFe.
 */
public class TConsSitNFe {
}
