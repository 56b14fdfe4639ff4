/*
 * Builds the request XML strings for the NFe web services: batch submission, receipt and note
 * queries, cancellation, number voiding, message headers and service status. Most messages are
 * built by string concatenation with escaped values; the header and status messages use JAXB
 * generators. obterVersaoUF picks each message's versao attribute from the UF's schema table,
 * adding a v200 or v310 suffix chosen from tipoServicos. tpAmb is the caller's value when given;
 * otherwise it comes from configured defaults. The four static setters must run before any
 * builder, because obterVersaoUF and the tpAmb helpers dereference those tables.
 */
package br.com.lanledor.nfe.util.xml;

import br.com.lanledor.nfe.classes.CabecMsg;
import br.com.lanledor.nfe.classes.cancelamento.TCancNFe;
import br.com.lanledor.nfe.classes.consulta.TConsSitNFe;
import br.com.lanledor.nfe.classes.estadoservicos.TConsStatServ;
import br.com.lanledor.nfe.classes.inutilizacao.TInutNFe;
import br.com.lanledor.nfe.classes.recepcao.TEnviNFe;
import br.com.lanledor.nfe.classes.retrecepcao.TConsReciNFe;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.ParChave;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class XMLFactory {
	/**
	 * Maps a UF to a table from message name to version; a name matches a class when "t" plus the
	 * name equals the class simple name plus suffix, ignoring case.
	 */
	private static Hashtable<String,Hashtable<String,String>> versaoEsquema = new Hashtable<String, Hashtable<String,String>>();
	/**
	 * Cached empty-batch length; 0 means not computed yet, which works because a built envelope is
	 * never empty.
	 */
	private static int lote_vazio = 0;
	/**
	 * Maps a CNPJ to the UF key used in versaoEsquema.
	 */
	private static Hashtable<String,String> cnpjsUfs = new Hashtable<String, String>();
	private static String tipoAmbienteDefault;
	/**
	 * Looked up by (cnpj, tpAmb) for the environment, and scanned for first keys of the form
	 * cnpj+"v200" or cnpj+"v310" for the version suffix.
	 */
	private static Hashtable<ParChave,String> tipoServicos;
	private static XMLGenerator xmlsRecepcao = new XMLGenerator("br.com.ixdeno.nfev310.retreci");
	private static XMLGenerator xmlsRetRecepcao = new XMLGenerator("br.com.lanledor.nfe.classes.retrecepcao");
	private static XMLGenerator xmlsConsulta = new XMLGenerator("br.com.lanledor.nfe.controle.eventoret");
	private static XMLGenerator xmlsConsultav200 = new XMLGenerator("br.com.ixdeno.nfev200");
	private static XMLGenerator xmlsCancelamento = new XMLGenerator("br.com.lanledor.nfe.classes.cancelamento");
	private static XMLGenerator xmlsInut = new XMLGenerator("br.com.lanledor.nfe.classes.inutilizacao");
	private static XMLGenerator xmlsCab = new XMLGenerator("br.com.lanledor.nfe.classes");
	private static XMLGenerator xmlsStatus = new XMLGenerator("br.com.lanledor.nfe.classes.estadoservicos");
	private static XMLGenerator xmlsRetCanc = new XMLGenerator("br.com.lanledor.nfe.classes.retcancelamento");
	private static XMLGenerator xmlsDpec = new XMLGenerator("br.com.ixdeno.dpec.classes");
	private static Random rand = new Random(Calendar.getInstance().getTimeInMillis());
	
	
	/**
	 * Math.abs keeps Integer.MIN_VALUE negative, so in that single case the string is
	 * "-2147483648".
	 */
	public static String generarId(){
		return Math.abs(rand.nextInt())+"";
	}	
	
	/**
	 * Replaces the five XML special characters, for example "a<b" becomes "a&lt;b". A null value
	 * returns null, which concatenation then writes as the text "null".
	 */
	private static String escaparXML(String valor){
		if(valor==null)
			return null;
		StringBuilder sb = new StringBuilder(valor.length());
		for(char ch : valor.toCharArray()){
			switch(ch){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * A non-empty tpAmb is returned unchanged. Otherwise the configured service type decides:
	 * production or SCAN gives "1", and anything else, including a missing entry, gives "2".
	 */
	public static String obterTipoAmbiente(String cnpj, String tpAmb){
		if(tpAmb!=null && !tpAmb.equals("")){
			return tpAmb;
		}
		ParChave chave = new ParChave(cnpj, tpAmb); 
		String tipoAmbiente = tipoServicos.get(chave);
		if(tipoAmbiente==null)
			tipoAmbiente = "";
		if(tipoAmbiente.equals(PropriedadesSistema.ID_PRODUCAO)||tipoAmbiente.equals(PropriedadesSistema.ID_SCAN)){
			return "1";
		}else{
			return "2";
		}		
	}
	
	/**
	 * indSinc is "0" only when the CNPJ is configured as something other than "ASYNC" and the
	 * batch has at least two notes. For example, 3 notes under a non-ASYNC setting give "0", but 1
	 * note gives "1". Notes are appended unescaped, so each must already be an NFe XML fragment.
	 */
	public static synchronized String montarLote(String idLote, Vector<String> notasXML, String CNPJ){
		String versao= obterVersaoUF(TEnviNFe.class, cnpjsUfs.get(CNPJ),CNPJ);
		String loteString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><enviNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\""+versao+"\">";
		// A CNPJ with no send type configured makes equals throw NullPointerException.
		String tipoenvio = (String) ConfiguracaoSys.getTipoEnvio().get(CNPJ);
		if(tipoenvio.equals("ASYNC"))
			tipoenvio = "1";
		else
			tipoenvio = "0";
		if(notasXML.size()<2)
			tipoenvio = "1";
		loteString += "<idLote>"+escaparXML(idLote)+"</idLote><indSinc>"+tipoenvio+"</indSinc>";
		for(String nota : notasXML){
			loteString += nota;
		}
		loteString += "</enviNFe>";
		return loteString;
	}
	
	/**
	 * Measures once the envelope built by montarLoteTempo around a 15-character id and no notes,
	 * then reuses that length.
	 */
	public static synchronized long tamanhoLoteVazio(){
		if(lote_vazio==0){
			lote_vazio = montarLoteTempo("123456789012345",new Vector<String>()).length();			
		}
		return lote_vazio;
	}
	
	/**
	 * Uses a fixed version "1.10", no indSinc element and no CNPJ lookups.
	 */
	public static synchronized String montarLoteTempo(String idLote, Vector<String> notasXML){
		String loteString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><enviNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.10\">";		
		loteString += "<idLote>"+escaparXML(idLote)+"</idLote>";
		for(String nota : notasXML){
			loteString += nota;
		}
		loteString += "</enviNFe>";
		return loteString;		
	}

	/**
	 * Wraps one pre-built fragment, appended unescaped, in the same fixed-version envelope.
	 */
	public static synchronized String montarLoteRPS(String idLote, String rps){
		String loteString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><enviNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.10\">";		
		loteString += "<idLote>"+escaparXML(idLote)+"</idLote>";
		loteString += rps;
		loteString += "</enviNFe>";		
		return loteString;
	}
	
	
	/**
	 * tpAmb falls back to the global default here, not to the per-CNPJ setting.
	 */
	public static synchronized String criarConsultaLote(String reciboId, String tpAmb, String CNPJ){
		String versao = obterVersaoUF(TConsReciNFe.class, cnpjsUfs.get(CNPJ),CNPJ);
		String tipoAmbiente = obterTipoAmbienteDefault(tipoAmbienteDefault,tpAmb);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
				"<consReciNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\""+versao+"\">"+
					"<tpAmb>"+escaparXML(tipoAmbiente)+"</tpAmb>"+
					"<nRec>"+escaparXML(reciboId)+"</nRec>"+
				"</consReciNFe>";
		return xml;	
	}
	
	/**
	 * tpAmb falls back to the per-CNPJ service type, unlike criarConsultaLote.
	 */
	public synchronized static String criarConsultaNota(String idNota, String tpAmb, String CNPJ){
		String versao = obterVersaoUF(TConsSitNFe.class, cnpjsUfs.get(CNPJ),CNPJ);
		String tipoAmbiente = obterTipoAmbiente(CNPJ,tpAmb);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
				"<consSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\""+versao+"\">"+
			    "<tpAmb>"+escaparXML(tipoAmbiente)+"</tpAmb>"+
			    "<xServ>CONSULTAR</xServ>"+
			    "<chNFe>"+escaparXML(idNota)+"</chNFe>"+
			    "</consSitNFe>";
		return xml;
	}

	/**
	 * With an empty tpAmb, tipoAmbiente must not be null, so setTipoAmbienteDefault must have been
	 * called. Production and SCAN give "1", and all other values give "2".
	 */
	private static synchronized String obterTipoAmbienteDefault(
			String tipoAmbiente, String tpAmb) {
		if(tpAmb!=null && !tpAmb.equals("")){
			return tpAmb;
		}		
		if(tipoAmbiente.equals(PropriedadesSistema.ID_PRODUCAO)){
			return "1";
		}else{
			if(tipoAmbiente.equals(PropriedadesSistema.ID_SCAN))
				return "1";
			return "2";
		}
	}
	
	
	/**
	 * A null CNPJ skips both suffix scans, so the version comes from the UF's entry for the plain
	 * class name.
	 */
	public static synchronized String criarConsultaNotaUF(String idNota, String tpAmb, String UF){
		String tipoAmbiente = obterTipoAmbienteDefault(tipoAmbienteDefault,tpAmb);
		
		String versao = obterVersaoUF(TConsSitNFe.class,UF,null);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
				"<consSitNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\""+versao+"\">"+
			    "<tpAmb>"+escaparXML(tipoAmbiente)+"</tpAmb>"+
			    "<xServ>CONSULTAR</xServ>"+
			    "<chNFe>"+escaparXML(idNota)+"</chNFe>"+
			    "</consSitNFe>";
		return xml;
	}
	
	
	
	/**
	 * The infCanc Id is "ID" followed by the note key, which is also repeated in chNFe.
	 */
	public static synchronized String montarCancelamento(String idNota, String tpAmb, String protocolo, String CNPJ, String justificativa){
		String versao = obterVersaoUF(TCancNFe.class, cnpjsUfs.get(CNPJ),CNPJ); 
		String tipoAmbiente = obterTipoAmbienteDefault(tipoAmbienteDefault,tpAmb);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
				"<cancNFe versao=\""+versao+"\" xmlns=\"http://www.portalfiscal.inf.br/nfe\">"+
			    "<infCanc Id=\"ID"+escaparXML(idNota)+"\">"+
			    "<tpAmb>"+escaparXML(tipoAmbiente)+"</tpAmb>"+
			    "<xServ>CANCELAR</xServ>"+
			    "<chNFe>"+escaparXML(idNota)+"</chNFe>"+
			    "<nProt>"+escaparXML(protocolo)+"</nProt>"+
			    "<xJust>"+escaparXML(justificativa)+"</xJust>"+
			    "</infCanc>"+
				"</cancNFe>";
		return xml;
	}
	
	/**
	 * The header version is fixed at "1.02". If no version is found, versaoDados becomes the text
	 * "null". Serialization errors are printed and null is returned.
	 */
	public static synchronized String montarCabecalho(Class c, String CNPJ){
		String versao = obterVersaoUF(c, cnpjsUfs.get(CNPJ),CNPJ);
		try {
			CabecMsg cc = new CabecMsg();
			cc.setVersao("1.02");
			cc.setVersaoDados(versao+"");				
			return xmlsCab.toXMLString(cc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized String montarCabecalhoUF(Class c, String UF){
		String versao = obterVersaoUF(c, UF,null);
		try {
			CabecMsg cc = new CabecMsg();
			cc.setVersao("1.02");
			cc.setVersaoDados(versao+"");				
			return xmlsCab.toXMLString(cc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * The Id joins UF, year, CNPJ, model and series, then start and end numbers padded to nine
	 * digits; for example, ini "15" gives "000000015". In <serie> the series is parsed, so "001"
	 * becomes "1". A non-numeric ini, fim or serie throws NumberFormatException to the caller.
	 */
	public static synchronized String montarInutilizacao(String UF, String ano, String cnpj, String mod, String serie, String ini, String fim, String just, String tpAmb){
		String versao= obterVersaoUF(TInutNFe.class, cnpjsUfs.get(cnpj),cnpj);
		String tipoAmbiente = obterTipoAmbiente(cnpj,tpAmb);
		NumberFormat fnn = new DecimalFormat("000000000");
		NumberFormat fn = new DecimalFormat("000");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
				"<inutNFe xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\""+versao+"\">"+
					"<infInut Id=\"ID"+escaparXML(UF+ano+cnpj+mod+serie)+fnn.format(Integer.parseInt(ini))+fnn.format(Integer.parseInt(fim))+"\">"+
					    "<tpAmb>"+escaparXML(tipoAmbiente)+"</tpAmb>"+
					    "<xServ>INUTILIZAR</xServ>"+
					    "<cUF>"+escaparXML(UF)+"</cUF>"+
					    "<ano>"+escaparXML(ano)+"</ano>"+
					    "<CNPJ>"+escaparXML(cnpj)+"</CNPJ>"+
					    "<mod>"+escaparXML(mod)+"</mod>"+
					    "<serie>"+Integer.parseInt(serie)+"</serie>"+
					    "<nNFIni>"+escaparXML(ini)+"</nNFIni>"+
					    "<nNFFin>"+escaparXML(fim)+"</nNFFin>"+
					    "<xJust>"+escaparXML(just)+"</xJust>"+
					  "</infInut>"+
				"</inutNFe>";
		return xml;
	}
		
	/**
	 * Splits the access key and voids a single number, passing it as both start and end. Parsing
	 * part 5 drops leading zeros, so "000000123" becomes "123". Only the first two characters of
	 * part 1 are used as the year.
	 */
	public static synchronized String montarInutilizacaoNota(String idNota, String tpAmb, String CNPJ, String justificativa){
		String[] partes = GerenciadorChavesNota.descomporChaveNFe(idNota);
		Integer n = Integer.parseInt(partes[5]);
		return XMLFactory.montarInutilizacao(
				partes[0], 
				partes[1].substring(0, 2),
				partes[2], 
				partes[3], 
				partes[4], 
				n.toString(), 
				n.toString(), 
				justificativa,
				tpAmb
				);
	}
	
	/**
	 * cUF "51" and tpAmb "1" are fixed; only the version depends on the CNPJ. Not synchronized,
	 * unlike the other builders.
	 */
	public static String montarEstadoServicos(String cnpj){
		String versao = obterVersaoUF(TConsStatServ.class, cnpjsUfs.get(cnpj),cnpj);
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

	/**
	 * The XMLGenerator instances are created once per package and shared by every caller.
	 */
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
	 * The v310 scan runs after the v200 scan, so v310 wins when both keys exist. For example,
	 * TEnviNFe with a key cnpj+"v310" becomes "TEnviNFev310", which matches the entry
	 * "EnviNFev310". With no match the result is null, and a UF missing from versaoEsquema throws
	 * NullPointerException.
	 */
	public static String obterVersaoUF(Class c, String UF, String cnpj){
		Hashtable<String,String> entradas = versaoEsquema.get(UF);
		String version = "";
		System.out.println("tipoServicos:"+tipoServicos);
		Enumeration<ParChave> chavesEnum = tipoServicos.keys();
		while(chavesEnum.hasMoreElements()){
			ParChave chave = chavesEnum.nextElement();
			if (cnpj!=null&&chave.getChave1().equals(cnpj+"v200")){
				version = "v200";
				break;
			}
		}
		
		chavesEnum = tipoServicos.keys();
		while(chavesEnum.hasMoreElements()){
			ParChave chave = chavesEnum.nextElement();
			if (cnpj!=null&&chave.getChave1().equals(cnpj+"v310")){
				version = "v310";
				break;
			}			
		}		
		
		for (String nomeClasse : entradas.keySet()) {
			String csimples = c.getSimpleName()+version;
			if (csimples.toLowerCase().equals("t"+nomeClasse.toLowerCase())){
				return entradas.get(nomeClasse);
			}
		}
		return null;
	}

	/**
	 * The setters store the given tables as they are, replacing any earlier value for every
	 * caller.
	 */
	public static void setVersaoEsquema(
			Hashtable<String, Hashtable<String, String>> versaoEsquema) {
		XMLFactory.versaoEsquema = versaoEsquema;
	}

	public static void setTipoAmbienteDefault(String tipoAmbiente) {
		XMLFactory.tipoAmbienteDefault = tipoAmbiente;
	}

	public static void setCnpjsUfs(Hashtable<String, String> cnpjsUfs) {
		XMLFactory.cnpjsUfs = cnpjsUfs;
	}

	public static void setTipoServicos(Hashtable<ParChave, String> tipoServicos) {
		XMLFactory.tipoServicos = tipoServicos;
	}

	public static XMLGenerator getXmlsDpec() {
		return xmlsDpec;
	}

	public static XMLGenerator getXmlsConsultav200() {
		return xmlsConsultav200;
	}
	
}
