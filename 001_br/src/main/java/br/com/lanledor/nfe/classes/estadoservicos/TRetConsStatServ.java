package br.com.lanledor.nfe.classes.estadoservicos;

/**
 * Named only by the ObjectFactory; nothing reads the status answer through this class.
 */
public class TRetConsStatServ {
}
