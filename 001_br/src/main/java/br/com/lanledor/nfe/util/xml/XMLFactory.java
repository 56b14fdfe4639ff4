/*
 * Builds the XML request strings for the fiscal portal: lots, lot and note queries, cancellations,
 * number voids, message headers and service status. Every builder reads the schema version from
 * obterVersaoUF, using the UF mapped from the CNPJ, and most read the tpAmb value from the
 * per-CNPJ service type. All of this state lives in static tables filled through the setters, so
 * setVersaoEsquema, setCnpjsUfs, setTipoServicos and setTipoAmbienteDefault must run before any
 * builder is called. Some builders concatenate text directly, and others serialize typed objects
 * through XMLGenerator instances bound to one package each.
 */
package br.com.lanledor.nfe.util.xml;

import br.com.lanledor.nfe.classes.CabecMsg;
import br.com.lanledor.nfe.classes.cancelamento.TCancNFe;
import br.com.lanledor.nfe.classes.consulta.TConsSitNFe;
import br.com.lanledor.nfe.classes.estadoservicos.TConsStatServ;
import br.com.lanledor.nfe.classes.inutilizacao.TInutNFe;
import br.com.lanledor.nfe.classes.recepcao.TEnviNFe;
import br.com.lanledor.nfe.classes.retrecepcao.TConsReciNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class XMLFactory {

	/**
	 * Maps a UF to a table that goes from a class-name key to a schema version string.
	 * obterVersaoUF reads it.
	 */
	private static Hashtable<String, Hashtable<String, String>> versaoEsquema = new Hashtable<String, Hashtable<String,String>>();

	/**
	 * Cached length of an empty lot. Zero means it has not been computed yet.
	 */
	private static int lote_vazio = 0;
	
	private static Hashtable<String, String> cnpjsUfs = new Hashtable<String, String>();

	/**
	 * Service type used by criarConsultaNotaUF, which has no CNPJ to look up.
	 */
	private static String tipoAmbienteDefault;
	
	/**
	 * Maps a CNPJ to its service id. A key of CNPJ plus "v200" switches version lookups to the
	 * v200 entries.
	 */
	private static Hashtable<String, String> tipoServicos;

	/*gerador de xmls para comunicar com o portal*/
	private static XMLGenerator xmlsRecepcao = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");

	private static XMLGenerator xmlsRetRecepcao = new XMLGenerator("br.com.lanledor.nfe.classes.retrecepcao");

	private static XMLGenerator xmlsConsulta = new XMLGenerator("br.com.ixdeno.v200fake");
	
	private static XMLGenerator xmlsConsultav200 = new XMLGenerator("br.com.ixdeno.nfev200");

	private static XMLGenerator xmlsCancelamento = new XMLGenerator("br.com.lanledor.nfe.classes.cancelamento");

	private static XMLGenerator xmlsInut = new XMLGenerator("br.com.lanledor.nfe.classes.inutilizacao");

	private static XMLGenerator xmlsCab = new XMLGenerator("br.com.lanledor.nfe.classes");

	private static XMLGenerator xmlsStatus = new XMLGenerator("br.com.lanledor.nfe.classes.estadoservicos");

	private static XMLGenerator xmlsRetCanc = new XMLGenerator("br.com.lanledor.nfe.classes.retcancelamento");
	
	private static XMLGenerator xmlsDpec = new XMLGenerator("br.com.ixdeno.dpec.classes");

	/**
	 * Seeded from the clock when the class loads, so each run produces a different sequence.
	 */
	private static Random rand = new Random(Calendar.getInstance().getTimeInMillis());

	public static String generarId() {
		// Returns the decimal text of the absolute value of the next random int.
		return Math.abs(rand.nextInt()) + "";
	}

	/**
	 * The CNPJ must be a key in tipoServicos, or the equals call fails. An id equal to ID_PRODUCAO
	 * or ID_SCAN yields "1", and any other id yields "2".
	 */
	private static String obterTipoAmbiente(String cnpj) {
		String tipoAmbiente = tipoServicos.get(cnpj);
		if (tipoAmbiente.equals(PropriedadesSistema.ID_PRODUCAO) || tipoAmbiente.equals(PropriedadesSistema.ID_SCAN)) {
			tipoAmbiente = "1";
		} else {
			tipoAmbiente = "2";
		}

		return tipoAmbiente;
	}

	/**
	 * Note XMLs are appended verbatim in vector order inside enviNFe, with no escaping or
	 * validation. An empty vector gives a lot holding only idLote.
	 */
	public static synchronized String montarLote(String idLote, Vector<String> notasXML, String CNPJ) {
		String versao = XMLFactory.obterVersaoUF(TEnviNFe.class, cnpjsUfs.get(CNPJ), CNPJ);
		String loteString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><enviNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"" + versao + "\">";
		loteString += "<idLote>" + idLote + "</idLote>";
		for (String nota : notasXML) {
			loteString += nota;
		}
		loteString += "</enviNFe>";
		return loteString;
	}

	/**
	 * The placeholder id has 15 characters, so the cached size is the overhead of a lot whose
	 * idLote is that long. It is computed on the first call and reused after that.
	 */
	public static synchronized long tamanhoLoteVazio() {
		if (lote_vazio == 0) {
			lote_vazio = montarLoteTempo("123456789012345", new Vector<String>()).length();
		}
		return lote_vazio;
	}

	/**
	 * Same layout as montarLote but with a fixed versao of "1.10" and no CNPJ lookup, so
	 * tamanhoLoteVazio can call it before any tables are set.
	 */
	public static synchronized String montarLoteTempo(String idLote, Vector<String> notasXML) {
		String loteString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><enviNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.10\">";
		loteString += "<idLote>" + idLote + "</idLote>";
		for (String nota : notasXML) {
			loteString += nota;
		}
		loteString += "</enviNFe>";
		return loteString;
	}

	/**
	 * Wraps one pre-built XML fragment as the whole content of an enviNFe lot with the fixed
	 * "1.10" version.
	 */
	public static synchronized String montarLoteRPS(String idLote, String rps) {
		String loteString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><enviNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.10\">";
		loteString += "<idLote>" + idLote + "</idLote>";
		loteString += rps;
		loteString += "</enviNFe>";
		return loteString;
	}

	/**
	 * The receipt number and tpAmb both come from the CNPJ's tables. The result is a consReciNFe
	 * query.
	 */
	public static synchronized String criarConsultaLote(String reciboId, String CNPJ) {
		String versao = XMLFactory.obterVersaoUF(TConsReciNFe.class, cnpjsUfs.get(CNPJ), CNPJ);
		String tipoAmbiente = obterTipoAmbiente(CNPJ);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" 
			+ "<consReciNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"" + versao + "\">" 
			+ "<tpAmb>" + tipoAmbiente + "</tpAmb>" 
			+ "<nRec>" + reciboId + "</nRec>" 
			+ "</consReciNFe>";
		return xml;
	}

	public static synchronized String criarConsultaNota(String idNota, String CNPJ) {
		String versao = XMLFactory.obterVersaoUF(TConsSitNFe.class, cnpjsUfs.get(CNPJ), CNPJ);
		String tipoAmbiente = obterTipoAmbiente(CNPJ);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" 
			+ "<consSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"" + versao + "\">" 
			+ "<tpAmb>" + tipoAmbiente + "</tpAmb>" 
			+ "<xServ>CONSULTAR</xServ>" 
			+ "<chNFe>" + idNota + "</chNFe>" 
			+ "</consSitNFe>";
		return xml;
	}
	
	/**
	 * Applies the same ID_PRODUCAO or ID_SCAN to "1", otherwise "2", mapping as obterTipoAmbiente,
	 * but to a service id passed in directly.
	 */
	private static synchronized String obterTipoAmbienteDefault(String tipoAmbiente) {
		if (tipoAmbiente.equals(PropriedadesSistema.ID_PRODUCAO) || tipoAmbiente.equals(PropriedadesSistema.ID_SCAN)) {
			tipoAmbiente = "1";
		} else {
			tipoAmbiente = "2";
		}

		return tipoAmbiente;
	}

	/**
	 * The null CNPJ passed to obterVersaoUF means the v200 entries are never chosen here. tpAmb
	 * comes from the default service type, so setTipoAmbienteDefault must have run first.
	 */
	public static synchronized String criarConsultaNotaUF(String idNota, String UF) {
		String versao = XMLFactory.obterVersaoUF(TConsSitNFe.class, UF, null);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" 
			+ "<consSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"" + versao + "\">" 
			+ "<tpAmb>" + obterTipoAmbienteDefault(tipoAmbienteDefault) + "</tpAmb>" 
			+ "<xServ>CONSULTAR</xServ>" 
			+ "<chNFe>" + idNota + "</chNFe>" 
			+ "</consSitNFe>";
		return xml;
	}

	public static synchronized String montarCancelamento(String idNota, String protocolo, String CNPJ, String justificativa) {
		String versao = XMLFactory.obterVersaoUF(TCancNFe.class, cnpjsUfs.get(CNPJ), CNPJ);
		String tipoAmbiente = obterTipoAmbiente(CNPJ);
		// The infCanc Id attribute is "ID" followed by the note key. The justification text is
		// inserted unescaped.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cancNFe versao=\"" + versao + "\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">" 
			+ "<infCanc Id=\"ID" + idNota + "\">" 
			+ "<tpAmb>" + tipoAmbiente + "</tpAmb>" 
			+ "<xServ>CANCELAR</xServ>"
			+ "<chNFe>" + idNota + "</chNFe>" 
			+ "<nProt>" + protocolo + "</nProt>" 
			+ "<xJust>" + justificativa + "</xJust>" 
			+ "</infCanc>" 
			+ "</cancNFe>";
		return xml;
	}

	/**
	 * The header's own version is fixed at "1.02", and versaoDados is the schema version found for
	 * class c. If serialization throws, the stack trace is printed and null is returned.
	 */
	public static synchronized String montarCabecalho(Class c, String CNPJ) {
		String versao = XMLFactory.obterVersaoUF(c, cnpjsUfs.get(CNPJ), CNPJ);
		try {
			CabecMsg cc = new CabecMsg();
			cc.setVersao("1.02");
			cc.setVersaoDados(versao + "");
			return xmlsCab.toXMLString(cc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same as montarCabecalho, but the version is looked up by UF with no CNPJ, so the v200
	 * entries are never chosen.
	 */
	public static synchronized String montarCabecalhoUF(Class c, String UF) {
		String versao = XMLFactory.obterVersaoUF(c, UF, null);
		try {
			CabecMsg cc = new CabecMsg();
			cc.setVersao("1.02");
			cc.setVersaoDados(versao + "");
			return xmlsCab.toXMLString(cc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized String montarInutilizacao(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim, String just) {
		String versao = obterVersaoUF(TInutNFe.class, cnpjsUfs.get(cnpj), cnpj);
		String tipoAmbiente = obterTipoAmbiente(cnpj);
		// Zero-pads to nine digits for the Id. For example, ini "45" becomes "000000045".
		NumberFormat fnn = new DecimalFormat("000000000");
		NumberFormat fs = new DecimalFormat("000");
		
		// The Id uses serie as given, while the serie element holds its parsed integer, so "001"
		// appears as "001" in the Id and as "1" in the element. Non-numeric ini, fim or serie
		// throws NumberFormatException.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><inutNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"" + versao + "\">" 
			+ "<infInut Id=\"ID" + UF + ano + cnpj + mod + serie + fnn.format(Integer.parseInt(ini)) + fnn.format(Integer.parseInt(fim)) + "\">" 
			+ "<tpAmb>" + tipoAmbiente + "</tpAmb>" 
			+ "<xServ>INUTILIZAR</xServ>" 
			+ "<cUF>" + UF + "</cUF>" 
			+ "<ano>" + ano + "</ano>" 
			+ "<CNPJ>" + cnpj + "</CNPJ>" 
			+ "<mod>" + mod + "</mod>" 
			+ "<serie>" + Integer.parseInt(serie) + "</serie>" 
			+ "<nNFIni>" + ini + "</nNFIni>" 
			+ "<nNFFin>" + fim + "</nNFFin>" 
			+ "<xJust>" + just + "</xJust>" 
			+ "</infInut>" 
			+ "</inutNFe>";
		return xml;
	}

	public static synchronized String montarInutilizacaoNota(String idNota, String CNPJ, String justificativa) {
		// The key is split into parts that are then read in this order: UF, a field whose first
		// two characters become the year, CNPJ, model, series and number.
		String[] partes = GerenciadorChavesNota.descomporChaveNFe(idNota);
		// Parsing and then calling toString drops leading zeros, so "000000123" becomes "123".
		// Passing it as both ini and fim voids a range of exactly one number.
		Integer n = Integer.parseInt(partes[5]);

		return XMLFactory.montarInutilizacao(partes[0], partes[1].substring(0, 2), partes[2], partes[3], partes[4], n.toString(), n.toString(), justificativa);
	}

	/**
	 * The version depends on the CNPJ, but cUF "51" and tpAmb "1" are fixed. Unlike the other
	 * builders, this method is not synchronized.
	 */
	public static String montarEstadoServicos(String cnpj) {
		String versao = obterVersaoUF(TConsStatServ.class, cnpjsUfs.get(cnpj), cnpj);
		try {
			TConsStatServ status = new TConsStatServ();
			status.setCUF("51");
			status.setVersao(versao);
			status.setTpAmb("1");
			status.setXServ("STATUS");

			return xmlsStatus.toXMLString(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static XMLGenerator getXmlsRetRecepcao() {
		return xmlsRetRecepcao;
	}

	public static XMLGenerator getXmlsConsulta() {
		return xmlsConsulta;
	}

	public static XMLGenerator getXmlsCancelamento() {
		return xmlsCancelamento;
	}

	public static XMLGenerator getXmlsRetCanc() {
		return xmlsRetCanc;
	}

	public static XMLGenerator getXmlsInut() {
		return xmlsInut;
	}

	public static XMLGenerator getXmlsRecepcao() {
		return xmlsRecepcao;
	}

	/**
	 * The UF must be a key in versaoEsquema. Keys are compared case-insensitively after prefixing
	 * "t". For example, TEnviNFe matches the key "EnviNFe", and with the v200 flag TEnviNFev200
	 * matches "EnviNFev200". Returns null when no key matches.
	 */
	public static String obterVersaoUF(Class c, String UF, String cnpj) {
		Hashtable<String, String> entradas = versaoEsquema.get(UF);

		String v200 = "";
		// The v200 suffix is applied only when a CNPJ is given and tipoServicos has the key CNPJ +
		// "v200".
		if(cnpj != null && tipoServicos.containsKey(cnpj + "v200"))
			v200 = "v200";

		for (String nomeClasse : entradas.keySet()) {
			String csimples = c.getSimpleName() + v200;
			if (csimples.toLowerCase().equals("t" + nomeClasse.toLowerCase()))
				return entradas.get(nomeClasse);
		}
		return null;
	}

	/**
	 * The table is stored by reference, so later changes the caller makes to it are seen by every
	 * builder.
	 */
	public static void setVersaoEsquema(Hashtable<String, Hashtable<String, String>> versaoEsquema) {
		XMLFactory.versaoEsquema = versaoEsquema;
	}

	public static void setTipoAmbienteDefault(String tipoAmbiente) {
		tipoAmbienteDefault = tipoAmbiente;
	}

	public static void setCnpjsUfs(Hashtable<String, String> cnpjsUfs) {
		XMLFactory.cnpjsUfs = cnpjsUfs;
	}

	public static void setTipoServicos(Hashtable<String, String> tipoServicos) {
		XMLFactory.tipoServicos = tipoServicos;
	}

	public static XMLGenerator getXmlsDpec() {
		return xmlsDpec;
	}

	public static XMLGenerator getXmlsConsultav200() {
		return xmlsConsultav200;
	}
}
