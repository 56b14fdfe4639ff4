/*
 * Plain holder that pairs an id with a file name, both empty by default.
 */
package br.com.lanledor.nfe.danfe;

public class Logo {
	String id = "";
	String arquivo = "";
}
