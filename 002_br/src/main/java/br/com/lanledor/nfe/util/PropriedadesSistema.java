package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

/**
 * Constantes do sistema: ids de servico e de ambiente, codigos de situacao da SEFAZ (cStat) e a
 * configuracao do banco de dados usada pelos DAOs.
 */
public class PropriedadesSistema {

	/**
	 * Modo de operacao. Gravado como ordinal (EstadoNFe.modoOperacao e SQL nativo), por isso a
	 * ordem segue CockpitPartch.getModo: CONTINGENCIA=0, NORMAL=1 ... CONTINGENCIA_EPEC=8.
	 */
	public enum MODO_OP {
		CONTINGENCIA, NORMAL, CONTINGENCIA_SCAN, LASER, CONTINGENCIA_DPEC, SVC_AN, SVC_RS,
		/** Posicao 7, lida como SVC_RS por CockpitPartch; so guarda a ordem dos seguintes. */
		RESERVADO,
		CONTINGENCIA_EPEC
	}

	/** Estrategia de contingencia: automatica (LANLEDOR) ou manual. */
	public enum ESTRATEGIA {
		LANLEDOR, MANUAL_CONTINGENCIA
	}

	// Tipos de ambiente/servico (tipo do cadastro e chave "TIPO" dos senders).
	public static final String ID_PRODUCAO = "producao";
	public static final String ID_HOMOLOGACAO = "homologacao";
	public static final String ID_SCAN = "scan";
	public static final String ID_DPEC = "dpec";

	// Ids dos servicos no arquivo de servicos (servico id="...").
	public static final String ID_SERVICO_RECEPCAO = "NfeRecepcao";
	public static final String ID_SERVICO_RETRECEPCAO = "NfeRetRecepcao";
	public static final String ID_SERVICO_CONSULTA = "NfeConsulta";
	public static final String ID_SERVICO_CANCELAMENTO = "NfeCancelamento";
	public static final String ID_SERVICO_INUTILIZACAO = "NfeInutilizacao";
	public static final String ID_SERVICO_RECEPCAO_EVENTO = "RecepcaoEvento";
	public static final String ID_SERVICO_RECEPCAO_DPEC = "SCERecepcaoRFB";

	// Codigos de situacao (cStat) do Manual de Orientacao do Contribuinte.
	public static final CodigoNFe NOTA_CANCELADA = new CodigoNFe(101, "Cancelamento de NF-e homologado");
	public static final CodigoNFe NOTA_INUTILIZADA = new CodigoNFe(102, "Inutilizacao de numero homologado");
	public static final CodigoNFe LOTE_RECEBIDO = new CodigoNFe(103, "Lote recebido com sucesso");
	public static final CodigoNFe LOTE_PROCESSADO = new CodigoNFe(104, "Lote processado");
	public static final CodigoNFe DPEC_RECEBIDO = new CodigoNFe(124, "DPEC recebido pelo Sistema de Contingencia Eletronica");
	public static final CodigoNFe FALHA_ESQUEMA = new CodigoNFe(215, "Rejeicao: Falha no schema XML");
	public static final CodigoNFe JA_CANCELADA = new CodigoNFe(218, "Rejeicao: NF-e ja esta cancelada na base de dados da SEFAZ");
	public static final CodigoNFe FALHA_ESQUEMA_NFE = new CodigoNFe(225, "Rejeicao: Falha no Schema XML da NFe");
	public static final CodigoNFe XML_MAL_FORMADO = new CodigoNFe(243, "Rejeicao: XML Mal Formado");
	public static final CodigoNFe LIMITE_CANCELAMENTO = new CodigoNFe(501, "Rejeicao: Prazo de cancelamento superior ao previsto na Legislacao");

	private static BaseDadosConfig bdConfig;

	public static BaseDadosConfig getBdConfig() {
		return bdConfig;
	}

	public static void setBdConfig(BaseDadosConfig bdConfig) {
		PropriedadesSistema.bdConfig = bdConfig;
	}

	/** tpAmb da NF-e para o tipo de ambiente configurado: "1" se comeca com producao, senao "2". */
	public static String tpAmb(String tipoAmbiente) {
		return tipoAmbiente.startsWith(ID_PRODUCAO) ? "1" : "2";
	}

	/** 100 = autorizado o uso da NF-e, 150 = autorizado fora de prazo. */
	public static boolean isCodigoAutorizado(int codigo) {
		return codigo == 100 || codigo == 150;
	}

	public static boolean isCodigoAutorizado(Long codigo) {
		return codigo != null && isCodigoAutorizado(codigo.intValue());
	}

	public static boolean isCodigoAutorizado(String codigo) {
		try {
			return codigo != null && isCodigoAutorizado(Integer.parseInt(codigo.trim()));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
