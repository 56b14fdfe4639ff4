package br.com.lanledor.nfe.classes.cancelamento;

/**
 * Named only by the ObjectFactory; nothing reads it.
 */
public class TProcCancNFe {
}
