/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.ixdeno.cockpitrap.table;

public class DetailTableNFProvider {
}
