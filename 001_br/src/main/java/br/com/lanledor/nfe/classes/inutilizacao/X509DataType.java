package br.com.lanledor.nfe.classes.inutilizacao;

/**
 * XML-DSig type named only by the ObjectFactory; nothing here reads or writes its content.
 */
public class X509DataType {
}
