package br.com.ixdeno.sefaz.sender.dispatch;

/**
 * Marca do pareamento com o sender: IniciarGerenciador escreve o flag ao iniciar e sai se a classe
 * faltar no classpath.
 */
public class SenderDispatchController {

	public static boolean isPaired;

}
