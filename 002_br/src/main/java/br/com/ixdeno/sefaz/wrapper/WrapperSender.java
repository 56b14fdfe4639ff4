package br.com.ixdeno.sefaz.wrapper;

import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.sender.SenderPort;
import br.com.lanledor.nfe.util.ConfiguracaoSys;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Set;

/**
 * Sender dos CNPJs do layout 2.00 (tipo "...v200" no configuracao.xml). O transporte e o do
 * SenderPort; quando o arquivo de servicos declara um servico proprio do layout (o id do servico
 * seguido do sufixo, como nas versoes de esquema), ele e usado no lugar do servico comum.
 */
public class WrapperSender extends SenderPort {

	private final String versao;
	private final Set<String> servicos;

	public WrapperSender(GerenciadorInterface gerenciador, String pfx) throws Exception {
		this(gerenciador, pfx, "v200");
	}

	protected WrapperSender(GerenciadorInterface gerenciador, String pfx, String versao) throws Exception {
		super(gerenciador, ConfiguracaoSys.getArquivoServicos(), pfx);
		this.versao = versao;
		this.servicos = gerenciador.obterSenderConfig().getClasses().keySet();
	}

	@Override
	public String enviarMensagemXML(String idServico, String cnpj, String cabecalho, String xml, Hashtable prop,
			String idUsuario) throws RemoteException {
		String id = servicos.contains(idServico + versao) ? idServico + versao : idServico;
		return super.enviarMensagemXML(id, cnpj, cabecalho, xml, prop, idUsuario);
	}
}
