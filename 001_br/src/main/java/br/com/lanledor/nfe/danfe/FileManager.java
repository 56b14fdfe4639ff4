package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.util.GerenciadorChavesNota;

public class FileManager {

	/**
	 * The id is used only to build a key manager; nothing is written or returned here.
	 */
	public static void saveXMLFile(String id){
		// instanciado apenas pelo efeito do construtor sobre a chave da nota
		new GerenciadorChavesNota(id);
	}
}
