/*
 * Contract for the DANFE service: printing a note or a batch, reprinting a note or its bank slip,
 * sending the note or a denied-note email, and writing the protocol XML with its PDF. Every method
 * takes the environment type, and the reprint, email and export methods may throw.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.persistence.EstadoNFe;

public interface ImprimirDANFE {

	public abstract void imprimirNota(EstadoNFe estado, String idNota,
			boolean offlineCNPJ, String tpAmb, final String idUsuario);

	public abstract void imprimirLote(String loteId, String tpAmb, String idUsuario);

	public abstract void imprimirNota(String idNota, String xml, String tpAmb, boolean normal, String dest, String idUsuario);

	public abstract void reImprimirNota(String idNota, String tpAmb, String tipo, String estado, String idUsuario)
			throws Exception;

	public abstract void reImprimirBoleto(String idNota, String tpAmb)
			throws Exception;

	public abstract void enviarEmail(String idNota, String tpAmb)
			throws Exception;

	public void enviarDenegadaEmail(String idNota, String tpAmb) throws Exception;

	public void gerarXMLProtAndPDF(String idNota, String tpAmb, String prot,
			boolean onlyDanfe, String folder) throws Exception;

}
