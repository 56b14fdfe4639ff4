/*
 * Printing and mailing operations for DANFE documents, addressed either by a loaded EstadoNFe, by
 * note id or by lot id; tipo is passed through to the print side.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.persistence.EstadoNFe;

public interface ImprimirDANFE {

	public void imprimirNota(EstadoNFe nota,String tipo, boolean email);
	public void imprimirLote(String idLote);
	public void imprimirNota(String idNota,String tipo, boolean email);
	public void reImprimirNota(String idNota,String tipo) throws Exception;
	public void reImprimirBoleto(String idNota) throws Exception;
	public void enviarEmail(String idNota) throws Exception;
	
}
