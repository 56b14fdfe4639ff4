/*
 * Builds a processed note document from the database and writes it to disk: the stored note XML
 * followed by its normalized protocol, wrapped in an nfeProc element. getXML loads the EstadoNFe
 * record, asks the local manager to recheck it when either part is empty, and picks the wrapper
 * version. createFile and createDenegadaFile then resolve folders through PathFileFinder, pass the
 * text through RepareProtocol, optionally wrap it with stored extra XML, and write it. The
 * RepareProtocol instance is shared: getXML sets its version before repare runs, so both steps
 * must happen in that order inside the synchronized create methods.
 */
package br.com.lanledor.nfe.util.extract;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.danfe.RepareProtocol;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.ExtraXMLInfo;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.ixdeno.util.CopyFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

public class XMLFormer {
    /**
     * Environment code given at construction; the create methods use their own tpAmb argument
     * rather than this field.
     */
    private String tpAmb;
    private DAOGenerico<EstadoNFe> daoNFe;
    /**
     * Stays null when the pastas_cnpj bundle cannot be loaded, which makes the create methods skip
     * folder resolution and write to the bare file name.
     */
    private ResourceBundle bundler;
    /**
     * Name of the last file written by any thread; getFilename falls back to it when the calling
     * thread has no value of its own.
     */
    private String filename;
    /**
     * Per-thread copy of the last written file name, so a caller reads its own result even if
     * another thread wrote a file since.
     */
    private ThreadLocal<String> threadFilename = new ThreadLocal<String>();
    /**
     * Holds the version chosen by getXML, which its repare call relies on.
     */
    private RepareProtocol repare;
    private DAOGenerico<ExtraXMLInfo> daoextraxml;
    

    public XMLFormer(String tpAmb) {
	this.tpAmb = tpAmb;
	try {
	    // A missing bundle is only printed, leaving bundler null rather than failing construction.
	    this.bundler = ResourceBundle.getBundle("pastas_cnpj");
	} catch (Exception e) {
		e.printStackTrace();
	}
	this.daoNFe = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
	this.daoextraxml = new  DAOGenerico<ExtraXMLInfo>(ExtraXMLInfo.class);
	this.repare = new RepareProtocol();
    }

    public String getTpAmb() {
        return tpAmb;
    }

    public void setTpAmb(String tpAmb) {
        this.tpAmb = tpAmb;
    }

    /**
     * Returns the bundle entry for the given key, or null when the bundle did not load;
     * ResourceBundle.getString throws MissingResourceException for an absent key.
     */
    public String getPath(String cnpj) {
	String path = null;
	if (bundler != null) {
	    path = bundler.getString(cnpj);
	    return path;
	} else {
	    return null;
	}
    }
    
    /**
     * Asks the manager found at localhost to recheck one note; it returns quietly if the manager
     * cannot be reached, and skips notes in a validation or schema error state.
     */
    private void reprocessarNFe(EstadoNFe nota, String idUsuario) {
		GerenciadorInterface ger = null;
	
		try {
		    ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (ger == null)
			return;
		
		if (nota.getEstado().equals(EstadoNFe.ESTADO_NFE.ERRO_VALIDACAO) || nota.getEstado().equals(EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA)){
			return;
		}
		// The manager takes a list, so the single note id is wrapped in a one-element Vector.
		Vector<String> nfes = new Vector<String>();
		nfes.add(nota.getId());

		try {
		    ger.checarConsistencia(nfes, nota.getAmbiente(), idUsuario);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return;
    }
    
    
    
    // Normalizes the stored protocol XML so it can be embedded inside nfeProc
    private String repareProtocol(String xml) {
    	
	// Both capitalizations become protNFe, so "<ns2:TProtNFe" turns into "ns2:protNFe" here and
	// then "protNFe" once the ns2 prefix is stripped below.
	xml = xml.replace("TProtNFe","protNFe");
	xml = xml.replace("tProtNFe","protNFe");
    
	xml = xml.replace("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"","");
	// The declaration is removed because this text is concatenated into the middle of the nfeProc
	// document.
	xml = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>","");
	xml = xml.replace("ns2:","");
	xml = xml.replace(":ns2","");
	// Removing the xmldsig namespace declarations and prefixes leaves the elements in the default
	// namespace declared on nfeProc.
	xml = xml.replace(" xmlns=\"http://www.w3.org/2000/09/xmldsig#\"","");
	return xml;
    }
    public String getXML(String id, String tpAmb){
    	return getXML(id, tpAmb, null);
    }
    
    public String getXML(String id, String tpAmb, String idUsuario) {
	// Ids are stored with the NFe prefix, so "123" is looked up as "NFe123" in the given
	// environment.
	if (!id.startsWith("NFe"))
	    id = "NFe" + id;
	    EntidadeId eid = new EntidadeId(id, tpAmb);
	    EstadoNFe nota = daoNFe.buscarPorIdObject(eid); 
	    if (nota != null) {
		String xmlNota = nota.getXmlString();
		String xmlProtocol = nota.getProtocoloXML();
		// An empty note or protocol triggers a recheck through the manager, after which the entity
		// is refreshed from the database.
		if (xmlNota==null || xmlNota.isEmpty() || xmlProtocol==null|| xmlProtocol.isEmpty()) {
			reprocessarNFe(nota,idUsuario);
			this.daoNFe.refresh(nota);
			
		}
			
		    if (xmlNota == null || xmlNota.isEmpty() || xmlProtocol == null || xmlProtocol.isEmpty()){
				return null;
		    }
	
		    // Normalization happens before concatenation so the protocol sits as a plain child of
		    // nfeProc.
		    xmlProtocol = repareProtocol(xmlProtocol);
		    
	
		    String xml = null;
	
		    // Any note whose text contains versao="2.00" gets a 2.00 wrapper; every other note is
		    // wrapped as 4.00, and the same version is handed to RepareProtocol.
		    if (xmlNota.contains("versao=\"2.00\"")) {
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
				"<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"2.00\">"
				+ xmlNota + xmlProtocol + "</nfeProc>";
			this.repare.setVersao("2.00");
		    } else {
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
			"<nfeProc xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"4.00\">"
			+ xmlNota + xmlProtocol + "</nfeProc>";
			this.repare.setVersao("4.00");
		    } 
		    return xml;
	    } else {
		System.out.println("Nota nao encontrada: " + id);
		return null;
	    }
	
    }

    private SimpleDateFormat dff = new SimpleDateFormat("dd_MM_yyyy");
    private SimpleDateFormat dffano = new SimpleDateFormat("yyyy");
    private SimpleDateFormat dffmes = new SimpleDateFormat("MMM_yyyy");
    private SimpleDateFormat dffdia = new SimpleDateFormat("dd_MMM");
    
    /**
     * Writes the note into the denied-note folder for the given date and returns that folder, or
     * "" when no bundle loaded; the folder is returned even when no XML was found and nothing was
     * written.
     */
    public synchronized String createDenegadaFile(String id, String tpAmb, String cnpj, String file, Date dataGerada) {
	// Clearing both name holders first means getFilename yields null for this thread if no file
	// gets written.
	filename = null;
	threadFilename.remove();
	String xml = getXML(id, tpAmb);
	String path = "";
	if (bundler != null) {
	    path = PathFileFinder.getINSTANCE().findXMLDenegadaPath(id, tpAmb, dataGerada);
	    File f = new File(path);
	    if (!f.exists())
		f.mkdirs();
	    file = path + "/" + file;
	}
	if (xml != null) {
	    try {
		filename = file;
		threadFilename.set(file);
		// Relies on the version set by the getXML call above.
		xml = this.repare.repare(xml);
		id = id.startsWith("NFe")?id:"NFe"+id;
		EntidadeId e_id = new EntidadeId(id, tpAmb);
		// When extra XML is stored for the note, both documents lose their declarations and are
		// joined under a single nfeProcB2B root.
		ExtraXMLInfo extrainfo = daoextraxml.buscarPorIdObject(e_id);
		if (extrainfo != null){
		    String b2bxml = extrainfo.getXmlstring();
		    String nfexml = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", "");
		    b2bxml = b2bxml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", "");
		    xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><nfeProcB2B>"+nfexml+b2bxml+"</nfeProcB2B>";
		}
		FileWriter fw = new FileWriter(file);
		fw.write(xml);
		fw.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return path;
    }
    
    public synchronized String createFile(String id, String tpAmb, String cnpj, String file, Date dataGerada, boolean show){
    	return createFile(id, tpAmb, cnpj, file, dataGerada, show, null);
    }
    		
    /**
     * Writes the note into the regular XML folder for the given date and returns that folder; when
     * show is true, extra copies go to configured folders, and CNPJ/CFOP text matches trigger
     * further copies.
     */
    public synchronized String createFile(String id, String tpAmb, String cnpj, String file, Date dataGerada, boolean show, String idUsuario) {
    	
    	
		// The original name, environment and date are kept because file is reassigned to a full
		// path below and the background thread needs fixed values.
		String original_file = file;
		String original_tpAmb = tpAmb;
		Date original_dataGerada = dataGerada;
		filename = null;
		threadFilename.remove();
		String xml = getXML(id, tpAmb, idUsuario);
		String path = "";
		String pathExtra = "";
		String fileExtra = "";
		if (bundler != null) {
		    path = PathFileFinder.getINSTANCE().findXMLPath(id, tpAmb, dataGerada);
		    pathExtra = PathFileFinder.getINSTANCE().findXMLPathExtra(id, tpAmb, dataGerada);
		    File f = new File(path);
		    if (!f.exists())
			f.mkdirs();
		    fileExtra = pathExtra + "/" + file;
		    file = path + "/" + file;
		}
		if (xml != null) {
		    try {
			filename = file;
			threadFilename.set(file);
			xml = this.repare.repare(xml);
			id = id.startsWith("NFe")?id:"NFe"+id;
			EntidadeId e_id = new EntidadeId(id, tpAmb);
			ExtraXMLInfo extrainfo = daoextraxml.buscarPorIdObject(e_id);
			if (extrainfo != null){
			    String b2bxml = extrainfo.getXmlstring();
			    String nfexml = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", "");
			    b2bxml = b2bxml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>", "");
			    xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><nfeProcB2B>"+nfexml+b2bxml+"</nfeProcB2B>";
			}
			FileWriter fw = new FileWriter(file);
			fw.write(xml);
			fw.close();
			
			
			
			// Extra copies to the folders configured in the "olist" bundle
			if(show){
				
				String caminho_amazon_olist = null;
						
				try{
					// Each of the two keys is optional; a blank value or a missing key skips that
					// copy, and any failure is printed without stopping the rest.
					ResourceBundle rb = ResourceBundle.getBundle("olist");
					if (rb!=null && rb.containsKey("caminho_amazon_olist")) {
						caminho_amazon_olist = rb.getString("caminho_amazon_olist");
						boolean fileErp = (caminho_amazon_olist!=null && !caminho_amazon_olist.trim().equals(""));
						if(fileErp){
							caminho_amazon_olist = caminho_amazon_olist.trim();
							File f = new File(caminho_amazon_olist);
							if (!f.exists())
							    f.mkdirs();
							if(f.exists()){
								// The copy keeps the plain file name, not the full path that file
								// now holds.
								FileWriter fwOlist = new FileWriter(new File(caminho_amazon_olist).getAbsoluteFile() + File.separator + original_file);
								fwOlist.write(xml);
								fwOlist.close();
							}
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
											
				String caminho_amazon_anymarket = null;
						
				try{
					ResourceBundle rb = ResourceBundle.getBundle("olist");
					if (rb!=null && rb.containsKey("caminho_amazon_anymarket")) {
						caminho_amazon_anymarket = rb.getString("caminho_amazon_anymarket");
						boolean fileErp = (caminho_amazon_anymarket!=null && !caminho_amazon_anymarket.trim().equals(""));
						if(fileErp){
							caminho_amazon_anymarket = caminho_amazon_anymarket.trim();
							File f = new File(caminho_amazon_anymarket);
							if (!f.exists())
							    f.mkdirs();
							if(f.exists()){
								FileWriter fwAnymarket = new FileWriter(new File(caminho_amazon_anymarket).getAbsoluteFile() + File.separator + original_file);
								fwAnymarket.write(xml);
								fwAnymarket.close();
							}
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}		
					 

				// Copies notes of specific CNPJ/CFOP combinations to the CFOP folder
				if (xml.contains("<CNPJ>09219242000145</CNPJ>") && (
																(xml.contains("<CFOP>5102</CFOP>")) ||
																(xml.contains("<CFOP>5114</CFOP>")) ||
																(xml.contains("<CFOP>5403</CFOP>")) ||
																(xml.contains("<CFOP>5557</CFOP>")) ||
																(xml.contains("<CFOP>5910</CFOP>")) ||
																(xml.contains("<CFOP>5912</CFOP>")) ||
																(xml.contains("<CFOP>5914</CFOP>")) || 
																(xml.contains("<CFOP>5917</CFOP>")) ||
																(xml.contains("<CFOP>6102</CFOP>")) ||
																(xml.contains("<CFOP>6108</CFOP>")) ||
																(xml.contains("<CFOP>6114</CFOP>")) ||
																(xml.contains("<CFOP>6403</CFOP>")) ||
																(xml.contains("<CFOP>6557</CFOP>")) ||
																(xml.contains("<CFOP>6910</CFOP>")) ||
																(xml.contains("<CFOP>6912</CFOP>")) ||
																(xml.contains("<CFOP>6917</CFOP>")) ||
																(xml.contains("<CFOP>7102</CFOP>")) ||
																(xml.contains("<CFOP>7949</CFOP>"))
															)
														){
						// The checks are plain substring searches over the whole document, so the
						// CNPJ or CFOP may appear in any element.
						String pathcfop = PathFileFinder.getINSTANCE().findCFOPXML(id, tpAmb, dataGerada);
	
						File f = new File(pathcfop);
						if (!f.exists())
						    f.mkdirs();
						
						FileWriter fw2 = new FileWriter(pathcfop+ File.separator + original_file);
						fw2.write(xml);
						fw2.close();
						
				}
				

			if (
					(xml.contains("<CNPJ>54048228000180</CNPJ>") && (
																			(xml.contains("<CFOP>5905</CFOP>")) ||
																			(xml.contains("<CFOP>5934</CFOP>"))
																		)
					 )
					
				){
					String pathcfop = PathFileFinder.getINSTANCE().findCFOPXML(id, tpAmb, dataGerada);
					System.out.println("cnpj do destinat\u00c3\u00a1rio: 54048228000180");
					System.out.println("Encontrado CFOP 5905 ou 5934");
					
					System.out.println("caminho encontrado: "+pathcfop);

					File f = new File(pathcfop);
					if (!f.exists())
					    f.mkdirs();
		
					
					
					System.out.println("caminho do xml da cfop: "+pathcfop+ File.separator + original_file );
					FileWriter fw2 = new FileWriter(pathcfop+ File.separator + original_file);
					fw2.write(xml);
					fw2.close();
					
			}

				// Storage notes: copy the XML and, once it is generated, the PDF
				if (
					(xml.contains("<CNPJ>18132062000384</CNPJ>") && (
																			(xml.contains("<CFOP>5905</CFOP>")) ||
																			(xml.contains("<CFOP>5934</CFOP>"))
																		)
					)
					
				){
					// Storage notes go to an Armazenagens subfolder of the extra XML folder.
					String pathExtra2 = PathFileFinder.getINSTANCE().findXMLPathExtra(id, tpAmb, dataGerada) + "/" + "Armazenagens";
	
					File f = new File(pathExtra2);
					if (!f.exists())
					    f.mkdirs();
		
					FileWriter fw2 = new FileWriter(pathExtra2+ File.separator + original_file);
					fw2.write(xml);
					fw2.close();
					
					// id was reassigned above, so it is copied into a local that the anonymous
					// class can capture.
					String iii = id;
					// The PDF may not exist yet, so a separate thread waits for it and copies it
					// as the prefixed id plus .pdf, without delaying the return.
					Thread t = new  Thread(new Runnable() {
						@Override
						public void run() {
							String srcPDF = findPDF(iii,original_tpAmb, original_dataGerada);
							CopyFile.copyfile(srcPDF, pathExtra2 + "/" + iii + ".pdf");
						}
					});
					
					t.start();
				}
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		}
		
	    return path;
    }
    
    // Waits until the PDF exists and has not been modified for more than 2 seconds
    private String findPDF(String id, String tpAmb, Date dataGerada) {
    	String path = PathFileFinder.getINSTANCE().findPDFPath(id, tpAmb, dataGerada) + "/";
    	File f = new File(path+id+".pdf");
    	boolean finded = false;
    	
    	// Polls once per second up to getTimeout_email times; with a value of 30, it gives up
    	// after about 30 seconds and returns null.
    	for (int i=0;i<PropriedadesMain.getTimeout_email();i++){
			System.out.println("Procurando PDF!" + f.getAbsolutePath());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		if (f.exists()){
    			long currentTime = Calendar.getInstance().getTimeInMillis();
    			long last = f.lastModified();
    			// A file modified within the last 2000 ms is treated as still being written, and
    			// polling continues.
    			if ((currentTime-last)>2000){
    				finded = true;
    				break;
    			}
    		}
    	}
    	if (finded){
    		return f.getAbsolutePath();
    	}else
    		return null;
    }

    /**
     * Returns the calling thread's last written file, or the shared field when this thread has
     * written none since its last create call.
     */
    public String getFilename() {
    	String threadFile = this.threadFilename.get();
    	
    	if (threadFile!=null)
    		return threadFile;
    	else
    	return filename;
    }

    public void setFilename(String filename) {
	this.filename = filename;
    }

}
