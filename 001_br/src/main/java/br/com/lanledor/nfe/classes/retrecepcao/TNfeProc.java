package br.com.lanledor.nfe.classes.retrecepcao;

/**
 * Named only by the ObjectFactory; nothing reads it through this package.
 */
public class TNfeProc {
}
