/*
 * A serializable type with no fields beyond its serialization version constant.
 */
package br.com.lanledor.nfe.info;

import java.io.Serializable;

public class MensageiroParams implements Serializable{

	private static final long serialVersionUID = 1L;
}
