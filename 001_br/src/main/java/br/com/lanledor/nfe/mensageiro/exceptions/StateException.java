/*
 * Checked exception that adds no fields or constructors of its own and only nests a three-value
 * state enum.
 */
package br.com.lanledor.nfe.mensageiro.exceptions;

public class StateException extends Exception {

    public enum Estado {
        ENVIADA,
        ESPERA,
        CONFERIDA
    }
}
