package nfetexto.util;

import br.com.lanledor.nfe.util.GerenciadorChavesNota;

/** Mesma decomposicao da chave de acesso que GerenciadorChavesNota. */
public class GerChave extends GerenciadorChavesNota {

	public GerChave(String chave) {
		super(chave);
	}
}
