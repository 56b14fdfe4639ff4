/*
 * Declares a public class in the proxy package that has no members.
 */
package br.com.ixdeno.sefaz.proxy;

public class ManagerProxy {

}
