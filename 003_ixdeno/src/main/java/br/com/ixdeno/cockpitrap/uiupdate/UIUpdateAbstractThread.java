/*
 * Common type for the UI update tasks that UIUpdateManager instantiates reflectively.
 */
package br.com.ixdeno.cockpitrap.uiupdate;

public interface UIUpdateAbstractThread extends Runnable {

}
