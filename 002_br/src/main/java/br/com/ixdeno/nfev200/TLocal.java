package br.com.ixdeno.nfev200;

/** Local de retirada/entrega; the integrator tree only uses the class to skip it. */
public class TLocal {
}
