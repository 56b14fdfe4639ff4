package br.com.lanledor.nfe.event.xml.classes;

/**
 * XML-DSig type named only by the ObjectFactory; nothing here reads or writes its content.
 */
public class TransformType {
}
