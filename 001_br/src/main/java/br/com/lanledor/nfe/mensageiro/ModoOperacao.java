package br.com.lanledor.nfe.mensageiro;

/**
 * Define o processamento de um lote conforme o modo de envio de notas
 * fiscais (contingencia, scan, normal, dpec etc.).
 */

public interface ModoOperacao {
	/**
	 * Returns the processing result as a string for the given lot ID and lot XML.
	 */
	public String processarLote( String idLote, String lote );
}
