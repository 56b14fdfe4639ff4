/*
 * Runs a number-invalidation request either for one note, identified by its key, or for a numeric
 * range, depending on which constructor built it. Each attempt builds the header and request XML
 * with XMLFactory and has the request signed on its infInut element through GerenciadorProxy. It
 * then sends the request to the invalidation service and parses the reply status. Single-note
 * replies update that note in the shared CacheNotas and report the protocol. Range replies update
 * the range record and, on success, every cached note in the range. run repeats attempts that
 * report false.
 */
package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.classes.inutilizacao.TInutNFe;
import br.com.lanledor.nfe.classes.inutilizacao.TRetInutNFe;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

public class InutilizacaoThread implements Runnable {

	/**
	 * Turns reply XML into TRetInutNFe objects for both reply handlers.
	 */
	private XMLGenerator xmlsInut = XMLFactory.getXmlsInut();

	/**
	 * Issuer CNPJ read from the note key; used only in single-note mode, while cnpj below serves
	 * range mode.
	 */
	private String CNPJ;
	private CacheNotas cacheNotas = CacheNotas.obterInstancia();
	private String idNota;
	private String UF;
	private String ano;
	private String cnpj;
	private String mod;
	private String serie;
	private String ini;
	private String fim;
	private String just;
	/**
	 * Picks the contingency or normal notification path and sets the label written with range
	 * updates.
	 */
	boolean contingencia;
	/**
	 * True when built for one note; run uses it to choose which inutilizarNota overload to call.
	 */
	private boolean once;
	/**
	 * Last exception that escaped an attempt in run, read through getE; null if none did.
	 */
	private Exception e;

	private GerenciadorChavesNota chave;

	/**
	 * Reason text from the latest range reply; stays empty in single-note mode.
	 */
	private String codigoResult = "";

	public InutilizacaoThread(String idNota, String just, boolean contingencia) {
		this.idNota = idNota;
		// The key parser also supplies the UF used later when sending.
		chave = new GerenciadorChavesNota(idNota);
		CNPJ = chave.getCnpj();
		this.just = just;
		once = true;
		this.contingencia = contingencia;
	}

	public InutilizacaoThread(String uf, String ano, String cnpj, String mod,
			String serie, String ini, String fim, String just,
			boolean contingencia) {
		UF = uf;
		this.ano = ano;
		this.cnpj = cnpj;
		this.mod = mod;
		this.serie = serie;
		this.ini = ini;
		this.fim = fim;
		this.just = just;
		once = false;
		this.contingencia = contingencia;
	}

	private boolean processarRespostaInut(String idNota, String resultado) {
		try {
			// Notification takes the bare key, so every occurrence of NFe is removed from the id.
			String chaveNota = idNota.replace("NFe", "");
			if (contingencia) {
				GerenciadorProxy.getGerenciador()
						.notificarProtocoloInutilizcaoContingecia(chaveNota,
								resultado);
			} else {
				GerenciadorProxy.getGerenciador()
						.notificarProtocoloInutilizcaoNormal(chaveNota,
								resultado);
			}
		} catch (Exception e) {
			// A failed notification is only printed; the reply is still parsed and cached below.
			System.out.println("Nao foi possivel notificar ao ERP");//$NON-NLS-1$
		}
		try {

			JAXBElement<TRetInutNFe> inut = (JAXBElement<TRetInutNFe>) xmlsInut
					.toObject(resultado);
			int codigo = Integer.parseInt(inut.getValue().getInfInut()
					.getCStat());
			LoggingJava.logger.log(Level.WARNING, new StringBuilder(
					" Ajustando nota inutilizacao: ").append(idNota)
					.append(" codigo: ").append(codigo).toString()); //$NON-NLS-1$
			// A success status, or 563, marks the note invalidated in the cache and returns true,
			// ending the retries.
			if (codigo == PropriedadesSistema.NOTA_INUTILIZADA.getId()
					|| codigo == 563) {
				cacheNotas.ajustarEstado(idNota,
						EstadoNFe.ESTADO_NFE.INUTILIZADA);
				cacheNotas.ajustarEstadoNota(idNota, new Long(
						PropriedadesSistema.NOTA_INUTILIZADA.getId()));
				return true;
			} else if (codigo == PropriedadesSistema.NOTA_INUTILIZADA.getId()) {
				return false;
			} else {
				// Any other status records an error state with the code and, when present, the
				// reason as protocol, then notifies; it still returns true, so run does not retry.
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNota);
				estado.setEstado(EstadoNFe.ESTADO_NFE.ERRO_INUTILIZACAO);
				estado.setEstadoNFe(new Long(codigo));
				if (inut.getValue().getInfInut().getXMotivo() != null)
					estado.setProtocolo(inut.getValue().getInfInut()
							.getXMotivo());
				GerenciadorProxy.notificarNota(estado);
				return true;
			}

		} catch (Exception e) {
			// Parse failures fall through to false, so run tries again.
			e.printStackTrace();
		}
		return false;
	}

	private boolean processarRespostaInutVarias(Vector<EstadoNFe> notas,
			String resultado) {
		try {

			JAXBElement<TRetInutNFe> inut = (JAXBElement<TRetInutNFe>) xmlsInut
					.toObject(resultado);
			Integer codigo = Integer.parseInt(inut.getValue().getInfInut()
					.getCStat());
			// Kept for getCodigoResult after the thread finishes.
			codigoResult = inut.getValue().getInfInut().getXMotivo();
			String cont = " normal";
			if (contingencia) {
				cont = " contingencia";
			}
			if (codigo.equals(PropriedadesSistema.NOTA_INUTILIZADA.getId())) {
				// On success the range record gets a fixed message, then each cached note in the
				// range is marked invalidated and notified.
				GerenciadorProxy.getGerenciador().atualizarInut(serie, cnpj,
						ini, new StringBuilder().append(codigo).toString(),
						"Inutilizacao de numero homologado", cont);
				Iterator<EstadoNFe> it = notas.iterator();

				while (it.hasNext()) {
					EstadoNFe nota = it.next();
					cacheNotas.ajustarEstado(nota.getId(),
							EstadoNFe.ESTADO_NFE.INUTILIZADA);
					cacheNotas.ajustarEstadoNota(nota.getId(), new Long(
							PropriedadesSistema.NOTA_INUTILIZADA.getId()));
					GerenciadorProxy.notificarNota(nota);
				}// end while
				return true;
			} else {
				// A rejected range only updates the record with the reply reason; cached notes
				// keep their state.
				GerenciadorProxy.getGerenciador().atualizarInut(
						serie,
						cnpj,
						ini,
						new StringBuilder().append(codigo).toString(),
						inut.getValue().getInfInut().getXMotivo(), cont);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true on every path, including parse failures, so run normally makes a single
		// range attempt.
		return true;
	}

	/**
	 * Inutiliza faixa de notas
	 */
	public boolean inutilizarNota(String UF, String ano, String cnpj,
			String mod, String serie, String ini, String fim, String just)
			throws RemoteException {
		// Header, signing and sending use the constructor's fields, while the request body uses
		// the parameters; run passes the same values for both.
		String cabecalho = XMLFactory
				.montarCabecalho(TInutNFe.class, this.cnpj);
		String inutString = XMLFactory.montarInutilizacao(UF, ano, cnpj, mod,
				serie, ini, fim, just);
		// Stays null if signing or sending throws, and is still handed to the reply handler.
		String result = null;
		try {
			inutString = GerenciadorProxy.getGerenciador()
					.assinar(this.cnpj, inutString, "infInut");//$NON-NLS-1$
			System.out.println(inutString);
			result = GerenciadorProxy.enviarMensagemXML(
					PropriedadesSistema.ID_SERVICO_INUTILIZACAO, this.cnpj,
					cabecalho, inutString, this.UF);

			System.out
					.println(new StringBuilder("Resultado inut:").append(result)); //$NON-NLS-1$
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cached notes matching the range, which the success branch marks invalidated.
		Vector<EstadoNFe> notas = cacheNotas.filtrarNotas(UF, ano, cnpj, mod,
				serie, ini, fim);
		return processarRespostaInutVarias(notas, result);
	}

	public boolean inutilizarNota(String idNota) {
		LoggingJava.logger.log(Level.WARNING,
				new StringBuilder("inutilizar nota: ").append(idNota).toString()); //$NON-NLS-1$
		String cabecalho = XMLFactory
				.montarCabecalho(TInutNFe.class, CNPJ);
		// Request built from the note key, the issuer CNPJ and the justification given to the
		// constructor.
		String inutString = XMLFactory.montarInutilizacaoNota(idNota, CNPJ, just);
		String result = null;
		try {
			System.out.println(new StringBuilder("Inutilizando nota: ").append(inutString));
			LoggingJava.logger.log(Level.WARNING,
					new StringBuilder("Nota ID: ").append(idNota)
							.append(" xml: ").append(inutString).toString()); //$NON-NLS-1$
			inutString = GerenciadorProxy.getGerenciador()
					.assinar(CNPJ, inutString, "infInut");//$NON-NLS-1$
			result = GerenciadorProxy.enviarMensagemXML(
					PropriedadesSistema.ID_SERVICO_INUTILIZACAO, CNPJ,
					cabecalho, inutString, chave.getUF());
			System.out.println(new StringBuilder("result inut").append(result));
		} catch (Exception e) {
			e.printStackTrace();
			// Signing or sending errors return false, which makes run retry.
			return false;
		}
		if (result != null) {
			return processarRespostaInut(idNota, result);
		}
		return false;
	}

	/**
	 * @return the e
	 */
	public Exception getE() {
		return e;
	}

	@Override
	public void run() {
		boolean r = false;
		int count = 0;
		// at most two attempts
		while (!r && ++count < 3) {

			try {
				if (once) {
					r = inutilizarNota(this.idNota);
				} else {
					r = inutilizarNota(UF, ano, cnpj, mod, serie, ini, fim,
							just);
				}
				// The pause follows every attempt, successful or not.
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
				// Kept for getE; the loop goes on, so an exception counts as a failed attempt.
				this.e = e;
			}
		}
	}

	public static void main(String args[]) {
	}

	public String getCodigoResult() {
		return codigoResult;
	}
}
