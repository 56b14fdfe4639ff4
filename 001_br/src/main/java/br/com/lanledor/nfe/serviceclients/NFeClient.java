package br.com.lanledor.nfe.serviceclients;

/**
 * Implementations used by NFeClientFactory must have a public constructor taking the issuer CNPJ
 * and the service URL, both as String.
 */
public interface NFeClient {

	/**
	 * Metodo para inicializar o servico de integracao, este metodo deve ser
	 * chamado para poder chamar o metodo enviarMensagem
	 * 
	 * @throws Exception
	 */
	abstract public void inicializarServico() throws Exception;

	/**
	 * Envia a mensagem para o servico de NFe
	 * 
	 * @param CNPJ
	 *            cnpj do emitnte
	 * @param xml
	 *            xml do lote
	 * @return retorna o xml com o recibo do lote de nota
	 * @throws Exception
	 */
	abstract public String enviarMensagem(String CNPJ, String xml)
			throws Exception;

	/**
	 * Metodo para inicializar o servico de integracao, este metodo deve ser
	 * chamado para forcar o reinicializacao do servico ou a primeira
	 * inicializacao dele
	 * 
	 * @throws Exception
	 */
	public abstract void reInicializarServico(String servico) throws Exception;
}
