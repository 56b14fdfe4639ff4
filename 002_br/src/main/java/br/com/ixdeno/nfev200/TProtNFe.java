package br.com.ixdeno.nfev200;

/** protNFe of TNfeProc; no code reads its content. */
public class TProtNFe {
}
