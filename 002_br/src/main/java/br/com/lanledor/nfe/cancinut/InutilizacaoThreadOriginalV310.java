/*
 * Sends a signed inutilizacao request to the web service and applies the reply's cStat to the
 * cached note states. It works in one of two modes: for one note identified by its key (once is
 * true), or for a number range given field by field (once is false). Each mode builds a header and
 * XML through XMLFactory, has the infInut element signed, and sends it through GerenciadorProxy.
 * It then passes the reply to that mode's own processing method. run drives the chosen mode with a
 * short retry loop, keeping the last exception for getE and the range reply text for
 * getCodigoResult.
 */
package br.com.lanledor.nfe.cancinut;

import br.com.lanledor.nfe.classes.inutilizacao.TInutNFe;
import br.com.lanledor.nfe.classes.inutilizacao.TRetInutNFe;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.CodigoNFeManager;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.logger.LoggingJava;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.rmi.RemoteException;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

public class InutilizacaoThreadOriginalV310 implements Runnable {
	private XMLGenerator xmlsInut = XMLFactory.getXmlsInut();
	/**
	 * Issuer CNPJ taken from the note key; only the single-note constructor sets it, and that mode
	 * builds the header, signs and sends with it.
	 */
	private String CNPJ;
	private CacheNotas cacheNotas = CacheNotas.obterInstancia();

	private String idNota;
	private String UF;
	private String ano;
	/**
	 * Range-mode CNPJ; the range path uses this field for the header, signing and sending, while
	 * the XML body gets the method argument.
	 */
	private String cnpj;
	private String mod;
	private String serie;
	private String ini;
	private String fim;
	private String just;

	boolean contingencia;

	/**
	 * True when built from a note id; run uses it to pick which inutilizarNota overload to call.
	 */
	private boolean once;

	/**
	 * Last exception caught by run, exposed through getE; stays null if no attempt threw.
	 */
	private Exception e;
	private GerenciadorChavesNota chave;

	/**
	 * Holds the xMotivo of the last parsed range reply; stays empty until a range reply is parsed.
	 */
	private String codigoResult = "";
	private String tpAmb;

	private String idUsuario;


	public InutilizacaoThreadOriginalV310(String idNota, String just, boolean contingencia,String tpAmb,String idUsuario) {

		this.idNota = idNota;
		// The key parser supplies the CNPJ here and, later, the UF used to route the request.
		this.chave = new GerenciadorChavesNota(idNota);
		CNPJ = chave.getCnpj();
		this.just = just;
		once = true;
		this.contingencia = contingencia;
		this.tpAmb = tpAmb;

		this.idUsuario = idUsuario;
	}

	public InutilizacaoThreadOriginalV310(String uf, String ano, String cnpj,
			String mod, String serie, String ini, String fim, String just, boolean contingencia,String tpAmb, String idUsuario) {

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

		this.tpAmb = tpAmb;

		this.idUsuario = idUsuario;
	}

	@SuppressWarnings("unchecked")
	private boolean processarRespostaInut(String idNota, String resultado) {
		// Notifies the ERP before parsing the reply, using the key stripped of its NFe prefix; a
		// failed notification is only printed and does not stop the state update.
		try {
			String chaveNota = idNota.replace("NFe", "");
			if(contingencia){

				GerenciadorProxy.getGerenciador().notificarProtocoloInutilizcaoContingecia(chaveNota,tpAmb,resultado);
			}else{
				GerenciadorProxy.getGerenciador()
						.notificarProtocoloInutilizcaoNormal(chaveNota,tpAmb,resultado);
			}
		} catch (Exception e1) {
			System.out.println("Nao foi possivel notificar ao ERP");
		}

		try {
			JAXBElement<TRetInutNFe> inut = (JAXBElement<TRetInutNFe>) xmlsInut
					.toObject(resultado);
			int codigo = Integer.parseInt(inut.getValue().getInfInut()
					.getCStat());

			// Records the status code with its reason text before any state change.
			CodigoNFeManager.insereCodigo(codigo, inut.getValue().getInfInut().getXMotivo());

			LoggingJava.logger.log(Level.WARNING, " Ajustando nota inutilizacao: " + idNota +" codigo: "+ codigo);

			// Code 563 takes the same path as the success id. For a reply with cStat 563, the note
			// becomes INUTILIZADA and its stored code is the NOTA_INUTILIZADA id, not 563.
			if (codigo == PropriedadesSistema.NOTA_INUTILIZADA.getId() || codigo == 563) {

				this.cacheNotas.ajustarEstado(idNota, tpAmb,
						EstadoNFe.ESTADO_NFE.INUTILIZADA, true, this.idUsuario);

				this.cacheNotas.ajustarEstadoNota(idNota, tpAmb, new Long(
						PropriedadesSistema.NOTA_INUTILIZADA.getId()), idUsuario);

				EstadoNFe estado = this.cacheNotas.obterEstadoNota(idNota, tpAmb);

				// The protocol is stored as nProt and the receipt time joined by a pipe.
				estado.setProtocolo(inut.getValue().getInfInut().getNProt()
						+ "|"+inut.getValue().getInfInut().getDhRecbto().toString());

				this.cacheNotas.salvarNota(estado);

				return true;
			} else if (codigo == PropriedadesSistema.NOTA_INUTILIZADA
					.getId()) {
				return false;
			} else {

				// Any other code marks the note ERRO_INUTILIZACAO and keeps the received code.
				// When a reason text is present, it is stored as the protocol before the note is
				// notified.
				EstadoNFe estado = cacheNotas.obterEstadoNota(idNota,tpAmb);

				estado.setEstado(EstadoNFe.ESTADO_NFE.ERRO_INUTILIZACAO);
				estado.setEstadoNFe(new Long(codigo));

				if(inut.getValue().getInfInut().getXMotivo() != null){
					estado.setProtocolo(inut.getValue().getInfInut().getXMotivo());
				}

				GerenciadorProxy.notificarNota(estado);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private boolean processarRespostaInutVarias(Vector<EstadoNFe> notas,
			String resultado) {
		try {
			JAXBElement<TRetInutNFe> inut = (JAXBElement<TRetInutNFe>) xmlsInut
					.toObject(resultado);
			Integer codigo = Integer.parseInt(inut.getValue().getInfInut()
					.getCStat());


			codigoResult = inut.getValue().getInfInut().getXMotivo();

			String cont = " normal";
			if(this.contingencia){
				cont = " contingencia";
			}

			// Only the success id updates notes: the range record is updated with a fixed text,
			// then every cached note in the range is set to INUTILIZADA and notified. Any other
			// code updates the range record with the reply's reason and leaves the notes
			// unchanged.
			if (codigo.equals(PropriedadesSistema.NOTA_INUTILIZADA.getId())) {

				GerenciadorProxy.getGerenciador().atualizarInut(serie, cnpj, ini, codigo+"", "Inutilizacao de numero homologado",cont);
				for (EstadoNFe nota : notas) {
					cacheNotas.ajustarEstado(nota.getId(), tpAmb,
							EstadoNFe.ESTADO_NFE.INUTILIZADA, true,this.idUsuario);

					cacheNotas
							.ajustarEstadoNota(nota.getId(), nota.getAmbiente(), new Long(
									PropriedadesSistema.NOTA_INUTILIZADA
											.getId()),this.idUsuario);

					GerenciadorProxy.notificarNota(nota);
				}
			} else {

				 GerenciadorProxy.getGerenciador().atualizarInut(serie, cnpj, ini, codigo+"", inut.getValue().getInfInut().getXMotivo(),cont);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	public boolean inutilizarNota(String tpAmb,String UF, String ano,
			String cnpj, String mod, String serie, String ini, String fim,
			String just) throws RemoteException {
		// Header, signing and routing use the constructor's CNPJ and UF, while the XML body is
		// built from the arguments.
		String cabecalho = XMLFactory.montarCabecalho(TInutNFe.class, this.cnpj);
		String inutString = XMLFactory.montarInutilizacao(UF, ano, cnpj,	mod,
				serie, ini, fim, just, tpAmb);

		String resultado = null;

		try {
			inutString = GerenciadorProxy.getGerenciador().assinar(	this.cnpj, inutString, "infInut");

			System.out.println(inutString);

			resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_INUTILIZACAO, this.cnpj,
					cabecalho, inutString,this.UF,idUsuario);

			System.out.println("Resultado inut:"+ resultado);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cached notes are filtered with the same range values and are changed only if the reply
		// reports success.
		Vector<EstadoNFe> notas = this.cacheNotas.filtrarNotas(tpAmb,UF, ano, cnpj, mod,
				serie, ini, fim);

		return processarRespostaInutVarias(notas,resultado);
	}

	/*
	 * Inutiliza uma nota pelo seu id.
	 * */
	public boolean inutilizarNota(String idNota) {
		LoggingJava.logger.log(Level.WARNING, "inutilizar nota: " + idNota);
		String cabecalho = XMLFactory.montarCabecalho(TInutNFe.class, CNPJ);
		String inutString = XMLFactory.montarInutilizacaoNota(idNota,tpAmb ,this.CNPJ, just);
		String resultado = null;

		try {
			System.out.println("Inutilizando nota: "+inutString);
			LoggingJava.logger.log(Level.WARNING, "Nota ID: " + idNota + " xml: " + inutString);
			inutString = GerenciadorProxy.getGerenciador().assinar(	this.CNPJ, inutString, "infInut");

			// Routed by the UF read from the note key.
			resultado = GerenciadorProxy.enviarMensagemXML(PropriedadesSistema.ID_SERVICO_INUTILIZACAO, this.CNPJ,
					cabecalho, inutString,chave.getUF(),idUsuario);

			System.out.println("result inut"+resultado);

		} catch (Exception e) {
			// Any failure to sign or send returns false at once, and a null reply also returns
			// false, so run retries in both cases.
			e.printStackTrace();
			return false;
		}
		if (resultado != null)
			return processarRespostaInut(idNota, resultado);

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
		boolean result = false;
		// The loop allows at most two attempts: counter is 1 and 2 on the attempts, and the third
		// pass returns at 3 without trying.
		int counter = 0;
		while (!result) {
			counter++;
			if (counter >= 3) {
				return;
			}
			try {
				if (once)
					result = inutilizarNota(this.idNota);
				else
					result = inutilizarNota(tpAmb,UF, ano, cnpj, mod, serie, ini,
							fim, just);
				// Waits two seconds after every attempt that does not throw, including a
				// successful one, before the loop checks the result.
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
				// Thrown exceptions are kept for getE, and the loop goes on to the next pass.
				this.e = e;
			}
		}
	}


	public String getCodigoResult() {
		return codigoResult;
	}

	public static void main(String[] args) {
	}

}
