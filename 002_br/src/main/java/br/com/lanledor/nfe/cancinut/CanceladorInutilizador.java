package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.controle.ControleLotesAsStringInstance;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Classe que recebe a solicitacao de cancelamento e inutilizacao de nota.
 */
public class CanceladorInutilizador {

	/**
	 * Created in the constructor and otherwise never read or written.
	 */
	private Hashtable<String, Thread> cancelamentos;
	private Hashtable<String, Thread> inutilizadores;
	// cache de notas
	private CacheNotas cache = CacheNotas.obterInstancia();
	private CancelEventManager cancevent;
	
	public CanceladorInutilizador() {
		cancelamentos = new Hashtable<String, Thread>();
		inutilizadores = new Hashtable<String, Thread>();
		cancevent = new CancelEventManager();
	}
	
	

	/** 
	 * Consulta uma NF-e na SEFAZ por meio do controle de lotes As String.
	 * @param idNota Id da nota a ser consultada
	 * @param tpAmb Ambiente de operacao
	 * @param notify Flag indicando se deve-se notificar um conector NFe do resultado a ser processado
	 * @param idUsuario Nome do usuario executando a acao
	 */
	public void consultarNota(String idNota, String tpAmb, boolean notify, String idUsuario) {
		GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
		// The CNPJ and UF come from the note key, so the key must be parseable by
		// GerenciadorChavesNota.
		ControleLotesAsStringInstance controle = new ControleLotesAsStringInstance(tpAmb, chave.getCnpj(), chave.getUF());
		controle.consularNota(idNota, tpAmb, notify, idUsuario);
	}
	
	
	/**
	 * Cancela uma NF-e na SEFAZ. Em operacoes normais a NF-e eh cancelada via
	 * evento. Em modo de contingencia apenas o estado no cache eh ajustado e o
	 * cancelamento eh notificado.
	 * 
	 * @param idNota
	 *            Cadeia de id da nota
	 * @param tpAmb
	 *            Ambiente associado a nota
	 * @param just
	 *            Justificativa para o cancelamento
	 * @param contingencia
	 *            Flag de contingencia (nao utilizada)
	 * @param idUsuario
	 *            Nome do usuario fazendo o cancelamento
	 * @throws Exception
	 *             Caso algum problema ocorra
	 */
	public void cancelarNota(String idNota, String tpAmb, String just, boolean contingencia, String idUsuario) throws Exception {
		// State 0 from estadoOperacao is treated as contingency mode. In that mode only the cache
		// is changed and nothing is sent to SEFAZ.
		GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
		String cnpj = chave.getCnpj();
		int estado = GerenciadorProxy.getGerenciador().estadoOperacao(cnpj );
		EstadoNFe nota = cache.obterEstadoNota(idNota, tpAmb);
		System.out.println(new StringBuilder("Cancelando para CNPJ: ").append(cnpj).toString());
		System.out.println(new StringBuilder("Estado: ").append(estado).toString());
		System.out.println(new StringBuilder("NF-e: ").append(idNota).toString());
		boolean fez_alguma_coisa = false;
		// Em modo de operacao de contingencia
		if (estado == 0) {			
			// Se foi gerada em contingencia altera estado e envia notificacao de cancelamento
			if (nota != null && nota.getEstado() == ESTADO_NFE.GERADA && nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA) {
				cache.ajustarEstado(idNota, tpAmb, ESTADO_NFE.CANCELADA_CONTINGENCIA, true, idUsuario);
				String chave1 = idNota.replace("NFe", "");
				GerenciadorProxy.getGerenciador().notificarProtocoloCancelamentoNormal(chave1, tpAmb, null);
				fez_alguma_coisa = true;
			}
			if (nota != null && nota.getEstado() == ESTADO_NFE.AUTORIZADA) {
				// An already authorised note is queued for cancellation when contingency ends, and
				// the justification is kept as xMotivo.
				cache.ajustarEstado(idNota, tpAmb, ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA, true, idUsuario);
				cache.ajustarXMotivo(idNota, tpAmb, just);
				String chave1 = idNota.replace("NFe", "");
				GerenciadorProxy.getGerenciador().notificarProtocoloCancelamentoNormal(chave1, tpAmb, null);
				fez_alguma_coisa = true;
			}
		} else {
			// Caso nao esteja cadastrada no cache de processamento, armazena a NF-e no cache
			if (nota == null) {
				salvarNota(idNota, tpAmb);
			} 
			// Obtem o estado mais recente da nota na sefaz para continuar o processamento
			consultarNota(idNota, tpAmb, false, idUsuario);
			nota = cache.obterEstadoNota(idNota, tpAmb);
			String protocolo  = "sem protocolo";
			if(nota.getProtocolo() != null) {
				// The protocol is stored as "nProt|...", so the first field is the protocol
				// number.
				String prots[] = nota.getProtocolo().split("\\|");
				if(prots.length >=1 )
					protocolo = prots[0];
				else
					protocolo = nota.getProtocolo();
			}
			// Se na sefaz consta como autorizada, devo cancela-la via evento 
			if (nota.getEstado() == ESTADO_NFE.AUTORIZADA) {
				idNota = idNota.replace("NFe", "");
				cancevent.cancelNFe(idNota, tpAmb, protocolo, just, idUsuario);
				fez_alguma_coisa = true;
			} else {
				// Caso a nota nao esteja cancelada, deve ser inutulizada
				if (nota.getEstado() != ESTADO_NFE.CANCELADA) {
					// Any state other than AUTORIZADA or CANCELADA leads to inutilisation on a
					// separate thread, so this method returns before that finishes.
					inutulizarNota(idNota, tpAmb, just, false, idUsuario);
					fez_alguma_coisa = true;
				} else {
					// Se a nota jah estiver cancelada, reenvia o protocolo de cancelamento ao destinatario
					if (nota.getEstado() == ESTADO_NFE.CANCELADA) {
						System.out.println("NF-e ja cancelada na SEFAZ");
						// Wraps the stored retEnvEvento in procEventoNFe before sending it to the
						// recipient again.
						String protxmlcancel = new StringBuilder("<procEventoNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.00\">").append(nota.getProtocoloCancelamentoXML()).append("</procEventoNFe>").toString();
						SenderCancel.getInstace().sendCancel(nota.getId(), tpAmb, nota.getCnpjDestino().trim(), protxmlcancel);
						fez_alguma_coisa = true;
					}
				}
			}

		}
	}
	
	/**
	 * Inutilizar notas. Este metodo inutiliza uma faixa de numeracao completa,
	 * nao apenas uma nota.
	 * 
	 * @param UF
	 *            UF de emissao da NF-e
	 * @param ano
	 *            Ano de registro da inutilizacao AA
	 * @param cnpj
	 *            CNPJ do emitente
	 * @param mod
	 *            Modelo de NF-e
	 * @param serie
	 *            Serie da NF-e
	 * @param ini
	 *            Nota inicial a ser inutilizada
	 * @param fim
	 *            Nota final a ser inutilizada
	 * @param just
	 *            Justificativa para inutilizacao
	 * @param contingencia
	 *            Flag indicando se contingencia pode ser usada em caso de
	 *            problemas
	 * @param tpAmb
	 *            Ambiente ao qual essa operacao se refere
	 * @param idUsuario
	 *            Nome do usuario fazendo a operacao
	 * @throws Exception
	 *             Caso alguma excecao ocorra durante o processamento
	 */
	public String inutilizarNota(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim, String just, boolean contingencia, String tpAmb, String idUsuario) throws Exception {
		// run() is called directly, so this blocks the caller until the result code is ready.
		InutilizacaoThread i = new InutilizacaoThread(UF, ano, cnpj, mod, serie, ini, fim, just, contingencia, tpAmb, idUsuario);
		i.run();
		return i.getCodigoResult();
	}
	
	public void inutulizarNota(String idNota, String tpAmb, String just, boolean contingencia, String idUsuario) throws Exception {
		// The note id is appended to the justification text.
		InutilizacaoThread i = new InutilizacaoThread(idNota, tpAmb, new StringBuilder(String.valueOf(just)).append(idNota).toString(), contingencia, idUsuario);
		Thread t = new Thread(i);
		t.start();
	}
	
	private void salvarNota(String idNota, String tpAmb) {
		GerenciadorChavesNota chave = new GerenciadorChavesNota(idNota);
		EstadoNFe nota = new EstadoNFe();
		nota.setId(idNota);
		nota.setAmbiente(tpAmb);
		nota.setDataGerada(new Date());
		nota.setCnpj(chave.getCnpj());
		// The placeholder entry starts as PEDIDO_CANCELAMENTO in NORMAL mode, so that the later
		// query has a cache entry to update.
		nota.setEstado(ESTADO_NFE.PEDIDO_CANCELAMENTO);
		nota.setModoOperacao(PropriedadesSistema.MODO_OP.NORMAL);
		nota.setServerName(PropriedadesMain.getServerName());
		cache.salvarNota(nota);
		try {
			GerenciadorProxy.getGerenciador().atualizarNota(nota);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	
	
}
