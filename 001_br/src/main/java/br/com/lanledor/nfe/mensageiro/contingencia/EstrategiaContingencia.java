package br.com.lanledor.nfe.mensageiro.contingencia;

/**
 * Contract for a contingency strategy: one call to enter contingency, one to leave it.
 */
public interface EstrategiaContingencia {

	public void salirDeContingencia();
	public void entrarEmContingencia();
	
}
