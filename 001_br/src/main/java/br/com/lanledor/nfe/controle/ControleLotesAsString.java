/*
 * Polls pending receipts and checks single notes, then turns each returned status code into a note
 * state in the shared notes cache. In NORMAL mode, run starts one ChecarLoteThread per pending
 * receipt from the receipt cache, and the threads table records which receipts already have a
 * checker. consularNota builds the query and header, sends them through GerenciadorProxy,
 * unmarshals the reply and derives a status code and protocol number. It then hands these to
 * processarCodigoConsulta, which updates the cache and may save files or print the DANFE.
 */
package br.com.lanledor.nfe.controle;

import br.com.lanledor.nfe.classes.consulta.TConsSitNFe;
import br.com.lanledor.nfe.danfe.ImprimirDANFE;
import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.mensageiro.caches.CacheLotesPendentes;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.mensageiro.caches.CacheRecibos;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.persistence.EstadoRecibo;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.FileManager;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;
import br.com.ixdeno.v200fake.TProtNFe;
import br.com.ixdeno.v200fake.TRetConsSitNFe;

import java.util.Collection;
import java.util.Hashtable;

import javax.xml.bind.JAXBElement;

public class ControleLotesAsString extends Thread {
	/**
	 * Passed to every ChecarLoteThread that run starts, so changing it through the setter affects
	 * only checkers started afterwards.
	 */
	private Long TEMPO_PROCESSAMENTO = 10000L;
	private Long DELAY = 5000L;
	private CacheRecibos cacheRecibos;
	private CacheLotesPendentes cacheLotes;
	private boolean checar = true;
	protected XMLGenerator xmlsConsulta;
	protected CacheNotas cacheNotas;
	protected String CNPJ;
	private MODO_OP modoAtual;
	protected ImprimirDANFE imprimir;

	/**
	 * Hashtable lookups use EstadoRecibo's equals and hashCode, so a receipt counts as already
	 * being checked only if an equal key is present.
	 */
	private Hashtable<EstadoRecibo, ChecarLoteThread> threads;

	protected String UF;

	public ControleLotesAsString(String CNPJ, String UF, MODO_OP modoAtual) {
		this.CNPJ = CNPJ;
		this.UF = UF;

		this.modoAtual = modoAtual;
		this.cacheNotas = CacheNotas.obterInstancia();
		this.cacheRecibos = CacheRecibos.obterInstancia();
		this.cacheLotes = CacheLotesPendentes.obterInstancia();
		xmlsConsulta = XMLFactory.getXmlsConsulta();
		imprimir = new ImprimirDANFEImpl();
		threads = new Hashtable<EstadoRecibo, ChecarLoteThread>();
	}

	public void consularNota(String id) {

		// replace removes every occurrence of "NFe", so "NFe3519..." becomes "3519...";
		// processarCodigoConsulta adds the prefix back.
		id = id.replace("NFe", "");

		try {
			String consulta = XMLFactory.criarConsultaNota(id, CNPJ);

			String cabecalho = XMLFactory.montarCabecalho(TConsSitNFe.class,
					CNPJ);

			String resultado = GerenciadorProxy.enviarMensagemXML(
					PropriedadesSistema.ID_SERVICO_CONSULTA, CNPJ, cabecalho,
					consulta, UF);
			TRetConsSitNFe protocolo = (TRetConsSitNFe) ((JAXBElement<?>) xmlsConsulta
					.toObject(resultado)).getValue();

			// If the reply has no protNFe, this throws and the catch below prints it, so the cache
			// is left unchanged.
			int codigo = Integer
					.parseInt(protocolo.getProtNFe().getInfProt().getCStat());

			String protNumber = null;

			TProtNFe.InfProt prot = protocolo.getProtNFe().getInfProt();

			if (prot != null && prot.getNProt() != null) {
				protNumber = prot.getNProt();
			}

			// Appends the receipt timestamp, so nProt 123 becomes "123|" followed by that
			// timestamp.
			if (prot != null && prot.getDhRecbto() != null) {
				protNumber += "|" + prot.getDhRecbto().toString();
			}

			// When a cancellation return is present, its protocol number and cStat replace the
			// authorization values, so the note is processed with the cancellation code (for
			// example 101).
			if (protocolo.getRetCancNFe() != null
					&& protocolo.getRetCancNFe().getInfCanc() != null) {
				protNumber = protocolo.getRetCancNFe().getInfCanc().getNProt();
				codigo = Integer.parseInt(protocolo.getRetCancNFe()
						.getInfCanc().getCStat());
			}

			// The whole reply is serialized back to XML and passed along as the protocol to store.
			processarCodigoConsulta(codigo, id, protNumber,
					xmlsConsulta.toXMLString(protocolo));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Checks run in order: 217 to GERADA, 101 to cancelled, the authorized id, then 201–299 or
	 * 401–407 to REJEITADA, then 301–302 to USO_DENEGADO, and anything else to ERRO. Because 217
	 * is tested first, it is never treated as rejected; 250, for example, is rejected and saved
	 * with code 250. Exceptions are printed and swallowed.
	 */
	protected synchronized void processarCodigoConsulta(int codigo,
			String idNota, String numeroProtocolo, String protocolo) {

		if (!idNota.startsWith("NFe")) {
			idNota = "NFe" + idNota;
		}

		try {

			// The raw code is stored before branching, so it is recorded even when the fallback
			// sets ERRO.
			cacheNotas.ajustarEstadoNota(idNota, new Long(codigo));

			if (codigo == 217) {
				cacheNotas.ajustarEstado(idNota, ESTADO_NFE.GERADA);
			} else if (codigo == 101) {

				cacheNotas.ajustarCancelada(idNota, numeroProtocolo, null);

			} else if (codigo == PropriedadesSistema.NOTA_AUTORIZADA.getId()) {

				// guarda o estado da nota antes de atualizar o tipo
				EstadoNFe estadoNota = cacheNotas.obterEstadoNota(idNota);

				cacheNotas.ajustarAutorizada(idNota, protocolo, numeroProtocolo);

				FileManager.salvarNotaOK(idNota, protocolo);

				// Uses the snapshot taken before ajustarAutorizada. The DANFE is printed to PDF
				// only when that earlier state is not marked as signed.
				if (!estadoNota.isAssinada()) {
					imprimir.imprimirNota(idNota, "IMPRIMIR/PDF", true);
				}

			} else if ((201 <= codigo && codigo <= 299)
					|| (401 <= codigo && codigo <= 407)) {
				cacheNotas.ajustarEstado(idNota, ESTADO_NFE.REJEITADA);
				FileManager.salvarNotaErro(idNota, codigo);
			} else if (301 <= codigo && codigo <= 302) {
				cacheNotas.ajustarEstado(idNota, ESTADO_NFE.USO_DENEGADO);
			} else {
				cacheNotas.ajustarEstado(idNota, ESTADO_NFE.ERRO);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public boolean isChecar() {
		return checar;
	}

	public void setChecar(boolean checar) {
		this.checar = checar;
	}

	public ESTADO_NFE estadoNota(String id) {
		return this.cacheNotas.obterEstado(id);
	}

	public Long estadoNotaNFe(String id) {
		return this.cacheNotas.obterEstadoNFe(id);
	}

	public MODO_OP getModoAtual() {
		return modoAtual;
	}

	public void setModoAtual(MODO_OP modoAtual) {
		this.modoAtual = modoAtual;
	}

	/**
	 * The next run starts a new checker for every pending receipt, including receipts whose
	 * earlier checker is still running. Those earlier checkers are not stopped here.
	 */
	public void tentarChecarRecibos() {
		// descarta os lotes ja em checagem para que sejam verificados de novo
		threads = new Hashtable<EstadoRecibo, ChecarLoteThread>();
	}

	public void run() {
		try {

			// In any mode other than NORMAL, run does nothing.
			if (modoAtual == MODO_OP.NORMAL) {
				Collection<EstadoRecibo> recibos = cacheRecibos
						.obterRecibosPendentesDB(CNPJ);

				for (EstadoRecibo recibo : recibos) {
					if (!threads.containsKey(recibo)) {
						System.out.println("Checando lote"
								+ recibo.getIdLote());

						ChecarLoteThread check = new ChecarLoteThread(CNPJ, UF,
								recibo.getId(), null, imprimir,
								TEMPO_PROCESSAMENTO);

						// Each checker runs on its own thread and run does not wait for it. The
						// receipt is recorded only after the thread starts.
						Thread t = new Thread(check);
						t.start();
						threads.put(recibo, check);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Long getTEMPO_PROCESSAMENTO() {
		return TEMPO_PROCESSAMENTO;
	}

	public void setTEMPO_PROCESSAMENTO(Long tempo_processamento) {
		this.TEMPO_PROCESSAMENTO = tempo_processamento;
	}
}
