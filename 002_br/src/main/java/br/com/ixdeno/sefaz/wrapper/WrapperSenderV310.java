package br.com.ixdeno.sefaz.wrapper;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

/** Sender dos CNPJs do layout 3.10 (tipo "...v310"); servicos proprios com o sufixo "v310". */
public class WrapperSenderV310 extends WrapperSender {

	public WrapperSenderV310(GerenciadorInterface gerenciador, String pfx) throws Exception {
		super(gerenciador, pfx, "v310");
	}
}
