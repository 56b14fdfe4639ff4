/*
 * Exports stored electronic invoice records as files and bundles them into one zip. Each `process`
 * variant selects `EstadoNFe` records, either by a list of keys or by a date-range query with
 * optional emitter filters. For each record it writes the protocol XML, or copies a PDF, into a
 * folder per emitter under `ROOT_PATH_FILESZIP`. It records each emitter folder once in
 * `filestozip`, then hands those folders to `ZipCreator` and returns the zip it produces.
 * `filestozip` is reset at the start of each `process` call, and the create methods depend on
 * that, on the current `tpAmb` and on the root path.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.tools.ZipCreator;
import br.com.lanledor.nfe.util.extract.XMLFormer;
import br.com.ixdeno.sefaz.log.MyLogger;
import br.com.ixdeno.sefaz.remote.DBConfig;
import br.com.ixdeno.sefaz.systemconfig.XMLConfigSystem;
import br.com.ixdeno.sefaz.util.MainParameters;
import br.com.ixdeno.util.DataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.persistence.Query;

public class XMLProtExtractor {

	/**
	 * Static, so every instance shares it; the date-range `process` replaces it with a new
	 * temporary directory on each call, and the key-list `process` writes under whatever value it
	 * currently holds.
	 */
	public static String ROOT_PATH = "C:\\";
	public static String ROOT_PATH_FILESZIP = "C:\\";
	/**
	 * `sfano` and `sfmes` build the year and month folders for cancellation files; `sf` formats
	 * the end date so a time of day can be appended to it.
	 */
	private SimpleDateFormat sfmes, sfano,sf; 
	private DBConfig dbConfig;
	private XMLFormer former;
	/**
	 * Emitter folder paths, each added at most once by the create methods; they, rather than
	 * individual files, become the zip input.
	 */
	private Vector<String> filestozip;
	/**
	 * Environment code used as query parameter ?3 and in `EntidadeId` lookups; `process` keeps it
	 * in step with `former`.
	 */
	private String tpAmb;
	
	/**
	 * Loads the system configuration named by `MainParameters` and calls `make()` on it before
	 * reading the database settings.
	 */
	public XMLProtExtractor(String tpAmb){
		this.tpAmb = tpAmb;
		sf = new SimpleDateFormat("yyyy-MM-dd");
		sfmes = new SimpleDateFormat("MMM_yyyy");
	    sfano = new SimpleDateFormat("yyyy");
		XMLConfigSystem config = XMLConfigSystem.getInstance(MainParameters.getXml());
		config.make();
		dbConfig = config.getDbConfig();
		this.former = new XMLFormer(tpAmb);
	}
	
	public File process(String tpAmb, Vector<String> xmls) throws Exception{
		// Only a non-empty value that differs from the current one replaces it; `former` is
		// updated together with it so XML lookups use the same environment.
		if (!(tpAmb == null || tpAmb.equals("")) && !tpAmb.equals(this.tpAmb)){
			this.tpAmb = tpAmb;
			this.former.setTpAmb(tpAmb);
		}			
		try{
			DAOGenerico<EstadoNFe> daoinfo = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
			filestozip = new Vector<String>();
			   // Each key is paired with the current environment to find its record; records in
			   // states other than authorized or cancelled add nothing.
			   for (String key : xmls) {
				EntidadeId id = new EntidadeId(key, this.tpAmb);
				EstadoNFe info =  daoinfo.buscarPorIdObject(id);
				if (info.getEstado().equals(EstadoNFe.ESTADO_NFE.AUTORIZADA)){
					createFileAutorizada(info, "", false, null, null, true, true);
				}
				if (info.getEstado().equals(EstadoNFe.ESTADO_NFE.CANCELADA)){
					createFileCancelada(info,"", false);
				}
			}
			   System.gc();
				System.out.println("tozip:"+filestozip.toString());
				// The entries are emitter directories, so each zip holds whole folder trees.
				File[] filesroot = new File[filestozip.size()];
				for (int i = 0; i < filestozip.size(); i++) {
					filesroot[i] = new File(filestozip.get(i));					
				}
				// No authorized or cancelled record produced a folder, so there is nothing to zip;
				// the caller gets null, as it also does when an exception is caught.
				if (filesroot.length ==0){
					return null;
				}
				ZipCreator zipc = new ZipCreator(filesroot);
				File fileziped =  zipc.process();
				System.out.println("fileziped:"+fileziped.getAbsolutePath());
					return fileziped;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	}
	

	public File process(String tpAmb, Vector<String> cnpjsemit, Vector<String> cnpjsdest, Date d1, Date d2, Hashtable<String, String> props) throws Exception{
		if (!(tpAmb == null || tpAmb.equals("")) && !tpAmb.equals(this.tpAmb)){
			this.tpAmb = tpAmb;
			this.former.setTpAmb(tpAmb);
		}	
		
		DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		String sql = null;
		System.out.println(cnpjsemit.toString());
		System.out.println(cnpjsdest.toString());
		// A fresh folder named after the first UUID segment, eight hex characters, keeps each
		// export apart inside the system temp directory.
		ROOT_PATH_FILESZIP = System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID().toString().split("-")[0];
		System.out.println("file dir: "+ROOT_PATH_FILESZIP);
		new File(ROOT_PATH_FILESZIP).mkdirs();
		String sqlemit = "";
		// emitter CNPJs are bound as positional parameters starting at ?4
		Vector<String> emitparams = new Vector<String>();
		if (!cnpjsemit.isEmpty()){
			for (String cc : cnpjsemit) {
				if (cc==null){
					continue;
				}
				emitparams.add(cc.trim());
				// The clause is built back to front and numbered from the parameter count: for
				// emitters A then B it becomes " e.cnpj = ?5 or  e.cnpj = ?4 or ", matching the
				// bindings at i+4 below.
				sqlemit = " e.cnpj = ?"+(emitparams.size()+3)+" or "+sqlemit;
			}
			// The "@" marker lets the trailing "or" be removed, so the example ends as "( e.cnpj =
			// ?5 or  e.cnpj = ?4 ) and", ready to precede the date conditions.
			sqlemit =sqlemit.trim() +"@"; sqlemit = sqlemit.replace("or@", ""); sqlemit = "("+" "+sqlemit+")" + " and";
		}
		boolean haslike = false;
		String sqldest = "";
		String onecnpj = "";
		if (!cnpjsdest.isEmpty()){
			for (String cc : cnpjsdest) {
				if (cc==null){
					continue;
				}
				sqldest = " e.cnpjDestino like '"+cc.trim()+"' or "+sqldest; 
			}
			sqldest =sqldest.trim() +"@"; sqldest = sqldest.replace("or@","");  sqldest = "("+" "+sqldest+")"  + " and";
		}
	
		// Positions 1 to 3 are fixed, so emitter parameters must start at 4; results come newest
		// first.
		sql = "select e from EstadoNFe e where "+sqlemit+" e.dataGerada >= ?1"+
			  " and e.dataGerada <= ?2"+" and e.ambiente = ?3"+" order by e.dataGerada desc";
		d1 = DataUtil.truncate(d1);		  			
	    if (d2!=null){
	    	d2 = DataUtil.truncate(d2);
	    	// The end date is reparsed with 23:59:59 so records generated at any time on the last
	    	// day still pass the <= test.
	    	String dt = sf.format(d2); dt+=" 23:59:59";
	    	d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dt);
	  }
	  Query q = null;
	  try{
		  q = dao.criarQuery(sql);
		  q.setParameter(1, d1);
		  if (d2!=null){
			  q.setParameter(2, d2);
		  }
		 }catch (Exception e) {
			 e.printStackTrace();
	    }	
	  // Set after the try block, so a failure there surfaces instead of being printed.
	  q.setParameter(3,this.tpAmb);
	  for (int i = 0; i < emitparams.size(); i++) {
		  q.setParameter(i+4, emitparams.get(i));
	  }
	  @SuppressWarnings("unchecked")
	List<EstadoNFe> o = q.getResultList();
	  filestozip = new Vector<String>();
	  // A missing key means false, and `parseBoolean` is true only for "true" in any letter case.
	  Boolean addxml = props.containsKey("xml")?Boolean.parseBoolean(props.get("xml")):false;
	  Boolean addpdf = props.containsKey("pdf")?Boolean.parseBoolean(props.get("pdf")):false;
	  for (EstadoNFe info : o) {
			System.out.println("processing:"+info.getId()+" estado: "+info.getEstado());
		// This variant exports only authorized records; cancelled ones are skipped.
		if (info.getEstado().equals(EstadoNFe.ESTADO_NFE.AUTORIZADA)){
			createFileAutorizada(info, onecnpj, haslike, d1, d2, addxml, addpdf);
		}
	 }
	 // The result list and DAO are released before zipping.
	 o.clear();
	 o = null;
	 dao.clear();
	 dao.close();
	 dao = null;
	 System.gc();
		
		MyLogger.getLog().info("tozip:"+filestozip.toString());
		File[] filesroot = new File[filestozip.size()];
		for (int i = 0; i < filestozip.size(); i++) {
			filesroot[i] = new File(filestozip.get(i));					
		}
		if (filesroot.length ==0){
			return null;
		}
		ZipCreator zipc = new ZipCreator(filesroot);
		File fileziped =  zipc.process();
		MyLogger.getLog().info("fileziped:"+fileziped.getAbsolutePath());
		return fileziped;
	}
	private EstadoNFe.ESTADO_NFE getEstado(int n){
		switch (n) {
		case 0: return EstadoNFe.ESTADO_NFE.USO_DENEGADO;
		case 1: return EstadoNFe.ESTADO_NFE.REJEITADA;
		case 2: return EstadoNFe.ESTADO_NFE.AUTORIZADA;
		case 3: return EstadoNFe.ESTADO_NFE.GERADA;
		case 4: return EstadoNFe.ESTADO_NFE.ASSINADA;
		case 5: return EstadoNFe.ESTADO_NFE.ENVIADA;
		case 6: return EstadoNFe.ESTADO_NFE.ERRO_VALIDACAO;
		case 7: return EstadoNFe.ESTADO_NFE.IMPRESSA_NORMAL;
		case 8: return EstadoNFe.ESTADO_NFE.IMPRESSA_CONT;
		case 9: return EstadoNFe.ESTADO_NFE.CANCELADA;
		case 10: return EstadoNFe.ESTADO_NFE.INUTILIZADA;
		case 11: return EstadoNFe.ESTADO_NFE.TENTANDO_ENVIO;
		case 12: return EstadoNFe.ESTADO_NFE.ERRO_ENVIO;
		case 13: return EstadoNFe.ESTADO_NFE.RESULTADO_SEFAZ;
		case 14: return EstadoNFe.ESTADO_NFE.ERRO;
		case 15: return EstadoNFe.ESTADO_NFE.PEDIDO_CANCELAMENTO;
		case 16: return EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA;
		case 17: return EstadoNFe.ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE;
		case 18: return EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA_LOTE;
		case 19: return EstadoNFe.ESTADO_NFE.ERRO_CANCELAMENTO;
		case 20: return EstadoNFe.ESTADO_NFE.ERRO_INUTILIZACAO;
		case 21: return EstadoNFe.ESTADO_NFE.ERRO_IMPRESSAO;
		case 22: return EstadoNFe.ESTADO_NFE.IMPRESSA_LASER;
		case 23: return EstadoNFe.ESTADO_NFE.CANCELADA_CONTINGENCIA;
		case 24: return EstadoNFe.ESTADO_NFE.ERRO_XML_SEFAZ;
		case 25: return EstadoNFe.ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA;
		case 26: return EstadoNFe.ESTADO_NFE.DPEC_ENVIADO;
		case 27: return EstadoNFe.ESTADO_NFE.PROBLEMAS_DPEC_ENVIADO;
		default:
			break;
		}
		return null;
	}	
	
	
	/**
	 * Names the period folder from the query bounds, e.g. "01_03_YYYY__31_03_YYYY" for a range
	 * covering one month.
	 */
	SimpleDateFormat sdfperiod = new SimpleDateFormat("dd_MM_yyyy");
	
	
	/**
	 * Copies in 1 KB chunks and replaces any existing destination file.
	 */
	public static void copyFile(String srFile, String dtFile) throws Exception{
		File f1 = new File(srFile);
		File f2 = new File(dtFile);
		InputStream in = new FileInputStream(f1);

		//For Overwrite the file.
		OutputStream out = new FileOutputStream(f2);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0){
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
	@SuppressWarnings("unused")
	private void createFileAutorizada(EstadoNFe info, String rootcnpj, boolean haslike,Date d1,Date d2, Boolean addxml, Boolean addpdf){
		try {
			String xml = this.former.getXML(info.getId(), info.getAmbiente()); 
			if (xml!= null){
				//criar arquivo aqui;
				File fileoutxml = null;
					Hashtable<String, String> fantasynames = GerenciadorProxy.gerenciador.obterNomesFantasia();
					// If the name map has no entry for the CNPJ, `Hashtable.get` yields null and
					// the folder name ends in "_null".
					String cnpjemitente = info.getCnpj()+"_"+fantasynames.get(info.getCnpj());
					String cnpjdestinatario = info.getCnpjDestino();
					if (cnpjdestinatario ==null){
						cnpjdestinatario = "destinatario";
					}
					
					String type="";
					// The `tpNF` tag picks the subfolder: 0 gives "Entrada", 1 gives "Saida", and
					// anything else leaves an empty path segment.
					if (xml.contains("<tpNF>0</tpNF>")){
						type="Entrada";
					}else if (xml.contains("<tpNF>1</tpNF>")){
						type="Saida";
					}
					
					String datapath = sdfperiod.format(d1) +"__"+sdfperiod.format(d2);
					if (addxml){
					fileoutxml = new File(ROOT_PATH_FILESZIP+"/"+
							  				  cnpjemitente+"/"+
							  				  datapath+"/"+type+"/"+info.getId()+"_prot.xml");
					
					System.out.println("XML protocolo:"+fileoutxml.getAbsolutePath());
				
					
						if(!fileoutxml.getParentFile().exists()){
							fileoutxml.getParentFile().mkdirs();
						}
						FileOutputStream fis = new FileOutputStream(fileoutxml.getAbsoluteFile());
					   OutputStreamWriter out = new OutputStreamWriter(fis, "UTF-8");
					   out.write(xml);
					   out.close();
					   fis.close();						
					}
					
					// The emitter folder is registered whenever XML exists, even if neither file
					// is written for this record.
					String filetozippath = ROOT_PATH_FILESZIP+"/"+cnpjemitente;
					if (!filestozip.contains(filetozippath)){
						filestozip.add(filetozippath);
					}
					if (addpdf){
					File fileoutpdf = new File(ROOT_PATH_FILESZIP+"/"+
	   		    					  cnpjemitente+"/"+
	   		    					  datapath+"/"+type+"/"+info.getId()+".pdf");
				
				System.out.println("PDF:"+fileoutpdf.getAbsolutePath());
    
				
					if(!fileoutpdf.getParentFile().exists()){
						 fileoutpdf.getParentFile().mkdirs();
					}
					// The source PDF is looked up by id, environment and generation date, and is
					// expected to be named `<id>.pdf` in the returned directory.
					String pdffile = PathFileFinder.getINSTANCE().findPDFPath(info.getId(), info.getAmbiente(), info.getDataGerada());
					copyFile(pdffile+File.separator+info.getId()+".pdf", fileoutpdf.getAbsolutePath());
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("unused")
	private void createFileCancelada(EstadoNFe info, String rootcnpj, boolean haslike){
		try {
			String xml = info.getProtocoloCancelamentoXML();
			if (xml!= null){
				//criar arquivo aqui;
					File fileout = null;
					Hashtable<String, String> fantasynames = GerenciadorProxy.gerenciador.obterNomesFantasia();
					String cnpjemitente = info.getCnpj()+"_"+fantasynames.get(info.getCnpj());
					String cnpjdestinatario = info.getCnpjDestino();
					// Records without a destination CNPJ are grouped under the literal folder
					// "destinatario".
					if (cnpjdestinatario ==null){
						cnpjdestinatario = "destinatario";
					}
					String datapath = sfano.format(info.getDataGerada())+"/"+sfmes.format(info.getDataGerada());
							
					fileout = new File(ROOT_PATH_FILESZIP+"/"+
			  				cnpjemitente
			  				+"/"+cnpjdestinatario+"/"+
			  				datapath+"/"+
			  				info.getId()+"_canc_prot.xml");
					System.out.println("XML protocolo canc:"+fileout.getAbsolutePath());
					
					
					if(!fileout.getParentFile().exists()){
						fileout.getParentFile().mkdirs();
					}
					
					FileOutputStream fis = new FileOutputStream(fileout.getAbsoluteFile());
				   OutputStreamWriter out = new OutputStreamWriter(fis, "UTF-8");
				   out.write(xml);
				   out.close();
				   fis.close();
				   
					String filetozippath = ROOT_PATH_FILESZIP+"/"+cnpjemitente;
					if (!filestozip.contains(filetozippath)){
						filestozip.add(filetozippath);
					}
					

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
