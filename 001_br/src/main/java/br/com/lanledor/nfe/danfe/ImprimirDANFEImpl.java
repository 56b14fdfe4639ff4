/*
 * Builds, mails and prints DANFE documents for stored notes. imprimirNota is the main path: it
 * writes the protocol XML through the shared XMLFormer, may start a SendEmailThread, takes the XML
 * text from disk or from the stored note, builds a property table (protocol, printer, type, date,
 * optional boleto) and hands it to GerenciadorProxy under a label chosen by the note's operating
 * mode, then logs the printed state. The lot, by-id and reprint methods all lead into it;
 * enviarEmail runs only the mail half, and enviarEmail2 repeats the whole flow with a key-based
 * file name and the older file lookup.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.BoletoManager;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PrintFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.extract.XMLFormer;
import br.com.lanledor.nfe.util.logger.NFeLogger;

import com.sun.org.apache.xerces.internal.impl.xpath.regex.ParseException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

public class ImprimirDANFEImpl implements ImprimirDANFE {

	/**
	 * Used by imprimirLote to load a lot and its note set.
	 */
	private DAOGenerico<EstadoLote> daoLote = new DAOGenerico<EstadoLote>(EstadoLote.class);
	/**
	 * Used by the by-id methods to load a note; none of them checks the lookup for null.
	 */
	private DAOGenerico<EstadoNFe> daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
	/**
	 * Shared by every call: createFile sets the name that getFilename returns next, so the two
	 * calls must stay back to back.
	 */
	private XMLFormer former = new XMLFormer();
	/**
	 * Created only when email is enabled at construction time and null otherwise; every mail
	 * branch checks it before use.
	 */
	private MailSender sender;
	
	public ImprimirDANFEImpl(){
		if(PropriedadesMain.isEmail()){
			sender = new MailSender();
		}
	}
	 /**
	  * Parses the timestamp part of the protocol once its T has been replaced by a space.
	  */
	 private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 /**
	  * Output form of that timestamp in makeFormat.
	  */
	 private static SimpleDateFormat dflast = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	 /**
	  * Formats the note's generation date for the DATAGERADA property.
	  */
	 private static SimpleDateFormat dfnormal = new SimpleDateFormat("dd/MM/yyyy");
	 
	 /**
	  * Expects "<protocol number> <yyyy-MM-dd>T<HH:mm:ss>" and returns the number followed by the
	  * timestamp rewritten as dd/MM/yyyy HH:mm:ss. With no second token, the array access throws
	  * and the outer catch returns the input unchanged. If the timestamp does not parse, d1 stays
	  * null, formatting it throws, and the result is an empty string.
	  */
	 private static String makeFormat(String format){
		try{
			String[] partes = format.split(" ");
			String data = partes[1];
			data = data.replace("T", " ");
			Date d1 = null;
		    try {
				d1 = df.parse(data);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		    
		    String ddd = "";  
		    try {
				ddd = partes[0]+" "+dflast.format(d1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ddd;
		} catch(Exception e){
		    return format;
		}
	}
	
	@Override
	public void reImprimirNota(String idNota, String tipo) throws Exception {
		imprimirNota(idNota, tipo, false);
	}
	
	/**
	 * Drops everything before the first "<NFe", such as an XML declaration or an enclosing
	 * element. If the tag is absent, indexOf gives -1 and substring throws; in the print methods
	 * that lands in their catch, and nothing is sent to print.
	 */
	private String tirarCabecalho(String nota){
		int posicao = nota.indexOf("<NFe");
		return nota.substring(posicao);
	}
	
	/**
	 * Reads the carrier's document number from the raw XML. The tags must be adjacent with no
	 * whitespace: "<transporta><CNPJ>123</CNPJ>" gives "123". When both forms appear, the CPF wins
	 * because it is checked last. With neither, null comes back, and the cnpj and ifs mail types
	 * then skip the carrier.
	 */
	public String obterCNPJTransp(String xml){
		String cnpj=null;
		String transpcnpj = "<transporta><CNPJ>";
		String transpcnpj2 = "</CNPJ>";
		String transpcpf = "<transporta><CPF>";
		String transpcpf2 = "</CPF>";
		int pos1;
		int pos2;
		if(xml.contains(transpcnpj)){
			pos1 = xml.indexOf(transpcnpj);
			pos2 = xml.indexOf(transpcnpj2,pos1);
			cnpj = xml.substring(pos1+transpcnpj.length(),pos2);
		}
		if(xml.contains(transpcpf)){
			pos1 = xml.indexOf(transpcpf);
			pos2 = xml.indexOf(transpcpf2,pos1);
			cnpj = xml.substring(pos1+transpcpf.length(),pos2);
		}
		return cnpj;
	}
	
	@Override
	public void imprimirNota(EstadoNFe nota,String tipo, boolean email) {
		System.out.println("Imprimindo DANFE da Nota "+ nota.getId());
		// The instance is discarded; only the work its constructor does for this key is wanted.
		new GerenciadorChavesNota(nota.getId());
		String filename = null;
		String path=null;
		try {
			// If createFile throws, path and filename stay null and the mail step below is
			// skipped.
			path = former.createFile(nota.getId(),nota.getCnpj(),nota.getId()+"_prot.xml",nota.getDataGerada());
			filename = former.getFilename();
			System.out.println("File send name:"+filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Mail needs four things: the global flag, the caller's email argument, a written file and
		// a sender. It runs on its own thread, so printing does not wait for it.
		if(PropriedadesMain.isEmail()&&email){
			if(filename!=null){
				try {
					if(sender!=null){
						String cnpjtransp = obterCNPJTransp(nota.getXmlString());
						SendEmailThread sendert = new SendEmailThread(this,sender,nota.getId(),nota.getCnpj(),nota.getCnpjDestino(),cnpjtransp,new String[]{filename},path);
						Thread  t = new Thread(sendert);
						t.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	    String xmlFile = null;
		// In print-file mode the XML is reread from disk. When lerArquivo throws, for example
		// because the file cannot be opened, xmlFile stays null and the note's stored XML is used
		// instead.
		if(PropriedadesMain.isPrintfile()){
			String file = ""; 
			if(path!=null){
				file = path+"/";
			}
			file = PathFileFinder.getINSTANCE().findXMLFile(nota.getId(),nota.getDataGerada());
			System.out.println("Printing file: "+file);
			try {
				xmlFile = lerArquivo(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(xmlFile == null){
				xmlFile = nota.getXmlString();
			}
		} else{
			xmlFile = nota.getXmlString();
		}
		String print="";
		// Without a printer setting, PARAMETROSCRIPT1 is sent as an empty string.
		if(PropriedadesMain.isPrinter()){
			print = PrintFinder.getInstance().findPrint(nota.getId());
		}
		String protocolo="";
		// The stored protocol separates its fields with "|"; they become spaces so that makeFormat
		// can split them.
		if(nota.getProtocolo()!=null){
			protocolo= makeFormat(nota.getProtocolo().replace("|", " "));
		}
		// Property table handed to the print side with the XML; BOLETO is added only when
		// BoletoManager holds an entry for this note id.
		Hashtable<String,String> prop = new Hashtable<String,String>();
		System.out.println("Protocolo: "+protocolo);
		System.out.println("Printer: "+print);
		prop.put("PROTOCOLO",protocolo);
		prop.put("PARAMETROSCRIPT1",print);
		prop.put("PARAMETROSCRIPT2",tipo);
		prop.put("DATAGERADA",dfnormal.format(nota.getDataGerada()));
		String boleto="";
		try {
			if(PropriedadesMain.isBoleto()){
				if(BoletoManager.getXmls().containsKey(nota.getId())){
					boleto = (String) BoletoManager.getXmls().get(nota.getId());
					System.out.println("BOLETO:"+boleto);
					prop.put("BOLETO",boleto);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		System.out.println("Imprimindo DANFE da Nota "+ nota.getId()+" em impressora: "+print);
           try {
        	   // Everything below shares one try, so a failure in the header strip or in a
        	   // notification skips the remaining steps, including the log entry.
        	   xmlFile = tirarCabecalho(xmlFile);
				// A note has one mode, so at most one branch runs. A mode outside DPEC,
				// CONTINGENCIA, NORMAL and CONTINGENCIA_SCAN sends nothing and logs nothing.
				if(nota.getModoOperacao()==PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC){
					System.out.println("Imprimindo modo DPEC");
					GerenciadorProxy.notificarImpressao(nota.getId(),"dpec",xmlFile,prop);
					NFeLogger.log(nota.getId(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_CONT, null);
				}
		
				if(nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA){
						// Contingency prints first mark the note in CacheNotas; both contingency
						// modes log IMPRESSA_CONT, while NORMAL and SCAN log IMPRESSA_NORMAL.
						CacheNotas.obterInstancia().ajustarImpressaCont(nota.getId());
						GerenciadorProxy.notificarImpressao(nota.getId(),"Contingencia",xmlFile,prop);
						NFeLogger.log(nota.getId(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_CONT, null);
				} 
				
				if(nota.getModoOperacao()==PropriedadesSistema.MODO_OP.NORMAL || nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN){
					//Faz a chamada para solicitar a impressão.
					GerenciadorProxy.notificarImpressao(nota.getId(),"Normal",xmlFile,prop);
					NFeLogger.log(nota.getId(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_NORMAL, null);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		
	}

	@Override
	public void imprimirLote(String idLote) {
		// A missing lot or note set does nothing. refresh reloads the lot so the note set reflects
		// the stored state; each note is then printed with type IMPRIMIR/PDF and email on.
		EstadoLote lote  = daoLote.buscarPorIdString(idLote);
		if(lote!=null){
			daoLote.refresh(lote);
			Set<EstadoNFe> notas = lote.getNotas();
			if(notas!=null){
				for (EstadoNFe estadoNFe : notas) {
					imprimirNota(estadoNFe,"IMPRIMIR/PDF",true);
				}
			}
		}

	}

	@Override
	public void imprimirNota(String idNota, String tipo, boolean email) {
		// If the lookup yields null, the first line of the called overload throws
		// NullPointerException, before any try.
		this.imprimirNota(daoNota.buscarPorIdString(idNota), tipo, email);
	}
	
	/**
	 * Reads the whole file and joins its lines with no separator, so line breaks vanish; an empty
	 * file gives an empty string. A missing file leaves fis null, and building the reader then
	 * throws NullPointerException to the caller.
	 */
	public static String lerArquivo(String file) {
		String xml = "";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		String linha="";
		String coding = "ISO-8859-1";
		if(PropriedadesMain.isUtf()){
			coding="ISO-8859-1";		
		} else{
			coding="UTF-8";
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(fis));
        try {
			while((linha=r.readLine())!=null){
				xml+=linha;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
        try {
			fis.close();
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * Reads one fixed local file as a manual check; the result is discarded.
	 */
	public static void main(String[] args) {
		lerArquivo("C:/TNFMP4N000000000005478S00280273000218R02101894000131D20100607.xml");
	}

	@Override
	public void enviarEmail(String idNota) throws Exception {
		EstadoNFe nota  = daoNota.buscarPorIdString(idNota);
		System.out.println("Enviando XML da Nota "+ nota.getId());
		new GerenciadorChavesNota(nota.getId());
		String filename = null;
		String path=null;
		try {
			path = former.createFile(nota.getId(),nota.getCnpj(),nota.getId()+"_prot.xml",nota.getDataGerada());
			filename = former.getFilename();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(PropriedadesMain.isEmail()){
			if(filename!=null){
				try {
					if(sender!=null){
						String cnpjtransp = obterCNPJTransp(nota.getXmlString());
						SendEmailThread sendert = new SendEmailThread(this,sender,nota.getId(),nota.getCnpj(),nota.getCnpjDestino(),cnpjtransp,new String[]{filename},path);
						Thread  t = new Thread(sendert);
						t.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Not part of ImprimirDANFE. Same flow as imprimirNota, but the file name is built from the
	 * key parts, the file is found with findXMLFileOld, and the print type is fixed to PDF.
	 */
	public void enviarEmail2(String idNota) throws Exception {
		EstadoNFe nota  = daoNota.buscarPorIdString(idNota);
		System.out.println("Enviando XML da Nota "+ nota.getId());
		GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
		String filename = null;
		String path=null;
		try {
			// The series goes through Integer.parseInt, which drops leading zeros: series "003"
			// puts "_3_" in the name. A non-numeric series throws NumberFormatException, caught
			// below, so filename stays null and no mail is sent.
			path = former.createFile(nota.getId(),nota.getCnpj(),"NFe_"+chave.getCnpj()+"_"+Integer.parseInt(chave.getSerie())+"_"+chave.getNumeroNota()+"_prot.xml",nota.getDataGerada());
			filename = former.getFilename();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(PropriedadesMain.isEmail()){
			if(filename!=null){
				try {
					if(sender!=null){
						String cnpjtransp = obterCNPJTransp(nota.getXmlString());
						SendEmailThread sendert = new SendEmailThread(this,sender,nota.getId(),nota.getCnpj(),nota.getCnpjDestino(),cnpjtransp,new String[]{filename},path);
						Thread  t = new Thread(sendert);
						t.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	    String xmlFile = null;
		if(PropriedadesMain.isPrintfile()){
			String file = ""; 
			if(path!=null){
				file = path+"/";
			}
			file = PathFileFinder.getINSTANCE().findXMLFileOld(nota.getId(),nota.getDataGerada());
			System.out.println("Printing file: "+file);
			try {
				xmlFile = lerArquivo(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(xmlFile == null){
				xmlFile = nota.getXmlString();
			}
		} else{
			xmlFile = nota.getXmlString();
		}
		String print="";
		if(PropriedadesMain.isPrinter()){
			print = PrintFinder.getInstance().findPrint(nota.getId());
		}
		String protocolo="";
		if(nota.getProtocolo()!=null){
			protocolo= makeFormat(nota.getProtocolo().replace("|", " "));
		}
		Hashtable<String,String> prop = new Hashtable<String,String>();
		System.out.println("Protocolo: "+protocolo);
		System.out.println("Printer: "+print);
		prop.put("PROTOCOLO",protocolo);
		prop.put("PARAMETROSCRIPT1",print);
		prop.put("PARAMETROSCRIPT2","PDF");
		prop.put("DATAGERADA",dfnormal.format(nota.getDataGerada()));
		String boleto="";
		try {
			if(PropriedadesMain.isBoleto()){
				if(BoletoManager.getXmls().containsKey(nota.getId())){
					boleto = (String) BoletoManager.getXmls().get(nota.getId());
					System.out.println("BOLETO:"+boleto);
					prop.put("BOLETO",boleto);
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		System.out.println("Gerando PDF DANFE da Nota "+ nota.getId()+" em impressora: "+print);
           try {
        	   xmlFile = tirarCabecalho(xmlFile);
				if(nota.getModoOperacao()==PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC){
					System.out.println("Imprimindo modo DPEC");
					GerenciadorProxy.notificarImpressao(nota.getId(),"dpec",xmlFile,prop);
					NFeLogger.log(nota.getId(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_CONT, null);
				}
		
				if(nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA){
						CacheNotas.obterInstancia().ajustarImpressaCont(nota.getId());
						GerenciadorProxy.notificarImpressao(nota.getId(),"Contingencia",xmlFile,prop);
						NFeLogger.log(nota.getId(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_CONT, null);
				} 
				
				if(nota.getModoOperacao()==PropriedadesSistema.MODO_OP.NORMAL || nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN){
					//Faz a chamada para solicitar a impressão.
					GerenciadorProxy.notificarImpressao(nota.getId(),"Normal",xmlFile,prop);
					NFeLogger.log(nota.getId(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_NORMAL, null);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	

	@Override
	public void reImprimirBoleto(String idNota) throws Exception {
	}

}
