/*
 * Declares an empty class with no fields or methods.
 */
package br.com.lanledor.nfe.util;

public class InterpretadorCodigosNFe {
}
