/*
 * Holds one invoice state and its GNRE record together as one table row; both fields start null
 * and are set through plain setters.
 */
package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.GNRE;

public class NFeGNREpair {

	private EstadoNFe estado;
	private GNRE gnre;
	
	public EstadoNFe getEstado() {
		return estado;
	}
	public void setEstado(EstadoNFe estado) {
		this.estado = estado;
	}
	public GNRE getGnre() {
		return gnre;
	}
	public void setGnre(GNRE gnre) {
		this.gnre = gnre;
	}
	
	
}
