package br.com.lanledor.nfe.classes.cancelamento;

/**
 * XML-DSig type named only by the ObjectFactory; nothing here reads or writes its content.
 */
public class TransformsType {
}
