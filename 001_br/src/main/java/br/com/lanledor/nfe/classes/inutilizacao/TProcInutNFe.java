package br.com.lanledor.nfe.classes.inutilizacao;

/**
 * Named only by the ObjectFactory; nothing reads it.
 */
public class TProcInutNFe {
}
