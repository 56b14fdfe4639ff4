package br.com.lanledor.nfe.serviceclients;

/**
 * Contract for clients that send XML messages to a remote endpoint; inicializarServico runs once,
 * reInicializarServico rebinds to a given URL.
 */
public interface NFeClient {
	public void reInicializarServico(String endUrl) throws Exception;

	public void inicializarServico() throws Exception;

	/**
	 * Metodo responsavel por mandar a mensagem para o servidor.
	 */
	public String enviarMensagem(String xmlenviar, String endUrl, String mensagem) throws Exception;

}
