/*
 * Declares an empty public class that holds no state and defines no behaviour.
 */
package br.com.lanledor.nfe.callback;

public class FilesTreatmentCallback {
}
