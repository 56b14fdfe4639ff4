package br.com.lanledor.nfe.event.xml.classes;

/** Named only by the ObjectFactory; the code reads this document through the .ret package. */
public class TRetEnvEvento {
}
