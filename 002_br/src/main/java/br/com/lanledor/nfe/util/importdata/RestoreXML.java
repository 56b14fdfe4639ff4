/*
 * Rebuilds EstadoNFe rows by parsing saved XML files and storing them in the target database. For
 * each matching file, restore cuts the protocol element and the NFe element out of the text and
 * unmarshals the NFe. It fills a new entity with the key, XML, dates, mode and CNPJs, then
 * persists it. main must run processarComandos first, because restore reads the folder path from
 * PropriedadesMain.
 */
package br.com.lanledor.nfe.util.importdata;

import br.com.lanledor.nfe.classes.recepcao.TNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.EnviarNota;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.xml.bind.JAXBElement;

/**
 * Rebuilds authorized EstadoNFe rows in the target database from the "*prot.xml" files of the folder
 * given by -o, one row and
 * one transaction per file.
 */
public class RestoreXML {
	/**
	 * Unmarshals the NFe element into the JAXB types of the recepcao package.
	 */
	private XMLGenerator gen = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
	private EntityManager daoTarget;
	
	private void createTarget(){
		ResourceBundle s = ResourceBundle.getBundle("target");
		HashMap<String,String> h = new HashMap<String, String>();
		h.put("javax.persistence.jdbc.password", s.getString("password"));
		h.put("javax.persistence.jdbc.user", s.getString("user"));
		h.put("javax.persistence.jdbc.url", s.getString("url"));
		h.put("javax.persistence.jdbc.driver", s.getString("driver"));
		h.put("eclipselink.ddl-generation", "create-or-extend-tables");		
		EntityManagerFactory fact = Persistence.createEntityManagerFactory("MessengerAPIPU2",h);
		daoTarget = fact.createEntityManager();
	}	
	
	/**
	 * parse reads only the leading date text and ignores the rest, so a dhEmi value with a time
	 * and offset keeps only its day, at midnight in the default time zone.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); // <- Interpretar corretamente a data
	
	private void restore(){
		createTarget();
		File dir = new File(PropriedadesMain.getOutros());
		// listFiles returns null when the path is not a readable directory, so the folder must
		// exist.
		File[] files = dir.listFiles();
		for(File file : files){
			// The suffix test is case-sensitive; other files in the folder are skipped.
			if(file.getName().endsWith("prot.xml")){
				try {
					String xml = EnviarNota.lerArquivo(file.getAbsolutePath());
					// Must run before the next line, which narrows xml to the NFe element and
					// drops the protocol text.
					String prot = extractProt(xml);
					xml = extractXml(xml);
					JAXBElement<TNFe> nfe = (JAXBElement<TNFe>)gen.toObject(xml);
					EstadoNFe estado = new EstadoNFe();
					estado.setId(nfe.getValue().getInfNFe().getId());
					estado.setXmlString(xml);
					estado.setEstado(EstadoNFe.ESTADO_NFE.AUTORIZADA);
					TNFe.InfNFe.Ide ide = nfe.getValue().getInfNFe().getIde(); // dEmi up to 2.00, dhEmi later
					// If both dEmi and dhEmi are null, or the text does not start with yyyy-MM-dd,
					// an exception ends this file and the catch block handles it.
					Date d1 = df.parse(ide.getDEmi() != null ? ide.getDEmi() : ide.getDhEmi());
					// The file carries no send or authorization time, so the emission date fills
					// all three dates.
					estado.setDataAutorizada(d1);
					estado.setDataEnviada(d1); 
					estado.setDataGerada(d1);
					estado.setModoOperacao(PropriedadesSistema.MODO_OP.NORMAL);
					estado.setProtocoloXML(prot);
					estado.setAssinada(true); // <- Foi assinada
					estado.setCnpj(nfe.getValue().getInfNFe().getEmit().getCNPJ());
					// A note without a dest element throws here, and that file is skipped.
					estado.setCnpjDestino(nfe.getValue().getInfNFe().getDest().getCNPJ());
					EntityTransaction t = this.daoTarget.getTransaction();
					t.begin();
					daoTarget.persist(estado);
					t.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Case-sensitive, so a lowercase wrapper such as "<nfeProc>" does not match and the cut starts
	 * at the real "<NFe". If either tag is missing, indexOf gives -1 and substring throws.
	 */
	private String extractXml(String xml){
		int pos1 = xml.indexOf("<NFe");
		int pos2 = xml.indexOf("</NFe>");
		return xml.substring(pos1,pos2+"</NFe>".length());
	}
	
	/**
	 * The start tag is matched by its prefix "<protNF", so attributes after the name do not
	 * matter; the cut ends just after "</protNFe>".
	 */
	private String extractProt(String xml){
		int pos1 = xml.indexOf("<protNF");
		int pos2 = xml.indexOf("</protNFe>");
		return xml.substring(pos1,pos2+"</protNFe>".length());		
	}
	
	public static void main(String[] args){
		PropriedadesMain.processarComandos(args);
		RestoreXML res = new RestoreXML();
		res.restore();
	}
}
