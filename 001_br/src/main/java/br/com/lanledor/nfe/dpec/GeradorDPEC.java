/*
 * Builds DPEC contingency batch files for one issuer CNPJ. criarArquivosDpec takes the DPEC notes
 * from the note cache, skips those CheckNFeDPEC already knows, and feeds each into adicionarNota,
 * which parses the note XML into a summary entry kept in dpecsLote. Every 50 entries, and once
 * more for any remainder, criarArquivoDpec wraps the batch in a TDPEC, marshals and strips it, has
 * the manager sign it over RMI and writes it to the wrapper folder. IE and tpAmb come from the
 * first note parsed and are reused for every batch.
 */
package br.com.lanledor.nfe.dpec;

import br.com.lanledor.nfe.classes.recepcao.TNFe;
import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;
import br.com.ixdeno.dpec.classes.TDPEC;
import br.com.ixdeno.dpec.classes.TUf;

import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.JAXBElement;

public class GeradorDPEC {
	
	
	private static String NOME_ARQUIVO = "DPEC_";
	
	private static String PASTA_ARQUIVOS = "";
	
	/**
	 * Batch size at which adicionarNota writes a file and starts a new batch.
	 */
	private static int MAXIMO_NOTAS = 50;
	
	private XMLGenerator xmlDpec;
	
	private XMLGenerator xmlNFe;
	
	private CacheNotas cache;
	
	private List<TDPEC.InfDPEC.ResNFe> dpecsLote;
	
	private String CNPJ;
	
	private String UF;
	
	private String IE;
	
	private String tpAmb;
	
	/**
	 * Number of files written so far; it ends the file name so files written in one run differ.
	 */
	private int count;
	
	public GeradorDPEC( String CNPJ, String UF ){
		
		setPASTA_ARQUIVOS(ConfiguracaoSys.getPastaWrapper());
		
		xmlDpec = new XMLGenerator( "br.com.ixdeno.dpec.classes" );
		
		xmlNFe = new XMLGenerator( "br.com.lanledor.nfe.classes.recepcao" );
		
		cache = CacheNotas.obterInstancia();
		
		dpecsLote = new ArrayList<TDPEC.InfDPEC.ResNFe>();
		
		this.CNPJ = CNPJ;
		
		this.count = 0;
		
		this.UF = UF;
		
	}
	
	
	/**
	 * Notes without XML, and notes whose XML fails to parse, are skipped without error.
	 */
	public void adicionarNota( EstadoNFe nota, String cnpj ){
		
		if( nota.getXmlString() != null ){
			
			TDPEC.InfDPEC.ResNFe dpec = montarDpecDeNota( nota.getXmlString() );
			
			if( dpec == null )
				return;
			
			dpecsLote.add(dpec);
			
			// Equality is enough because the list is cleared on reaching 50: the 50th entry writes
			// a file with count 0, the 100th one with count 1.
			if( dpecsLote.size() == MAXIMO_NOTAS ){
				
				criarArquivoDpec( dpecsLote );
				
				count++;
				
				dpecsLote.clear();
			
			}
		
		}
	}
	
	
	public String obterNomeArquivo(){
		
		// Example: folder "/w", CNPJ "123" and count 2 give "/w/DPEC_123_<timestamp>_2.xml".
		SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyHHmmSS");
		
		return PASTA_ARQUIVOS+"/"+NOME_ARQUIVO+""+CNPJ+"_"+df.format(new Date())+"_"+count+".xml";
		
	}
	
	
	public TDPEC.InfDPEC.ResNFe montarDpecDeNota( String xml ) {
		
		try{
			
			TNFe nfe = (TNFe ) ((JAXBElement)xmlNFe.toObject( xml )).getValue();
			
			TDPEC.InfDPEC.ResNFe res = new TDPEC.InfDPEC.ResNFe();
			
			// IE and tpAmb are set only once per generator, from the first note that parses, and
			// every batch header uses those values.
			if( this.IE == null )
				IE = nfe.getInfNFe().getEmit().getIE();
			
			if( this.tpAmb == null )
				tpAmb = nfe.getInfNFe().getIde().getTpAmb();
			
			// The access key is the note Id without its "NFe" prefix, so "NFe3509..." gives
			// "3509...".
			res.setChNFe(nfe.getInfNFe().getId().replace("NFe",""));
			
			if( nfe.getInfNFe().getDest().getCNPJ() != null )
				res.setCNPJ(nfe.getInfNFe().getDest().getCNPJ());
			
			if( nfe.getInfNFe().getDest().getCPF() != null )
				res.setCPF(nfe.getInfNFe().getDest().getCPF());
			
			if( nfe.getInfNFe().getDest().getEnderDest().getUF() != null )
				res.setUF(TUf.fromValue(nfe.getInfNFe().getDest().getEnderDest().getUF().toString()));
			
			
			res.setVICMS(nfe.getInfNFe().getTotal().getICMSTot().getVICMS());
			
			res.setVNF(nfe.getInfNFe().getTotal().getICMSTot().getVNF());
			
			res.setVST(nfe.getInfNFe().getTotal().getICMSTot().getVST());
			
			return res;
			
		}catch(Exception e ){
			
			e.printStackTrace();
			
			return null;
		}
	}

	
	public String cleanXml(String xml){
		
		System.out.println("->"+xml);
		
		// Removes the XML declaration, the ns2 prefix and its XML-signature namespace
		// declarations, so the marshalled batch has unprefixed elements before it is signed.
		xml = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>","");
		
		xml = xml.replace("ns2:","");
		
		xml = xml.replace("xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\"","");
		
		xml = xml.replace(" xmlns=\"http://www.w3.org/2000/09/xmldsig#\"", "");
		
		xml = xml.replace(":ns2","");
		
		System.out.println("saida->"+xml);
		
		return xml;
		
		
	}
	
	public String cleanXml2(String xml){
		
		return xml;
	}
	
	public String createDpecNow(){
		
		return criarArquivoDpec( dpecsLote );
		
	}
	

	public String criarArquivoDpec( List<TDPEC.InfDPEC.ResNFe> dpecs ){
		
		TDPEC dpec = new TDPEC();
		
		TDPEC.InfDPEC.IdeDec ide = new TDPEC.InfDPEC.IdeDec();
		
		ide.setCNPJ( this.CNPJ );
		
		
		// Reads the first entry, so the list must not be empty; cUF comes from the constructor's
		// UF, which main passes as null.
		if( dpecs.get(0).getUF() != null )
			ide.setCUF( this.UF );
		
		ide.setIE( IE );
		
		ide.setTpAmb(tpAmb);
		
		ide.setVerProc("1.01");
		
		TDPEC.InfDPEC info = new TDPEC.InfDPEC();
		
		info.setResNFe( dpecs );
		
		info.setIdeDec( ide );
		
		info.setId("DPEC"+this.CNPJ);
		
		dpec.setVersao("1.01");
		
		dpec.setInfDPEC( info );
		
		String loteDpec = null;
		
		try {
			
			loteDpec = xmlDpec.toXMLString( dpec );
			
			loteDpec = this.cleanXml(loteDpec);
			
		} catch (Exception e1) {
			
			e1.printStackTrace();
		}
		
		String loteDpecAssinado = null;
		
		try {
			
			GerenciadorInterface ger = null;
			
			try {
				
				ger = (GerenciadorInterface) ReferenciaGerenciador
				.obterReferenciaGerenciador("localhost");
				
				} catch (Exception e) {
					e.printStackTrace();
				}

			// The manager process signs the element named "infDPEC" on behalf of this CNPJ.
			loteDpecAssinado = ger.assinar( this.CNPJ, loteDpec, "infDPEC" );
			
			// After signing, the root element gets the portal namespace and the declaration is
			// dropped before the text is written.
			loteDpecAssinado = loteDpecAssinado.replace("<envDPEC versao=\"1.01\">", "<envDPEC" +
					" xmlns=\"http://www.portalfiscal.inf.br/nfe\" versao=\"1.01\">");
			
			loteDpecAssinado = loteDpecAssinado.replace("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>", "");
			
			String arquivo = obterNomeArquivo();
			
			FileWriter fw = new FileWriter(arquivo);
			
			fw.write(loteDpecAssinado);
			
			fw.close();
			
		} catch (RemoteException e) {
			
			e.printStackTrace();
			
		} catch (IOException e1 ){
			
			e1.printStackTrace();
		}
		
		return loteDpecAssinado;
	}
	
	
	public void criarArquivosDpec(){
		
		// A new checker rereads the existing DPEC files, so notes already placed in a written file
		// are not batched again.
		CheckNFeDPEC checker = new CheckNFeDPEC();
		
		Vector<EstadoNFe> notasDpec = cache.obterNotasDpec(null, null, CNPJ);
		
		for( EstadoNFe estadoNFe : notasDpec ){
			
			if( !checker.isNFeDPEC( estadoNFe.getId() ) ){
				
				adicionarNota( estadoNFe, CNPJ );
				
				// The note is registered even when adicionarNota skipped it for missing or
				// unparsable XML.
				checker.registerNFe( estadoNFe.getId() );
			
			}
		}
		
		// Writes the last partial batch, so 120 notes give files of 50, 50 and 20 entries.
		if( !dpecsLote.isEmpty() ){
			
			criarArquivoDpec( dpecsLote );
			
			count++;
			
			dpecsLote.clear();
			
		}
	}

	
	/**
	 * @return the pASTA_ARQUIVOS
	 */
	public static String getPASTA_ARQUIVOS() {
		return PASTA_ARQUIVOS;
	}


	/**
	 * @param pasta_arquivos the pASTA_ARQUIVOS to set
	 */
	public static void setPASTA_ARQUIVOS(String pasta_arquivos) {
		PASTA_ARQUIVOS = pasta_arquivos;
	}


	public static void main( String args[] ){
		
		System.out.println(TUf.valueOf("MG").value());
		
		
		
		try {
			
			// Loads the Oracle JDBC driver class so it registers with DriverManager; a missing
			// driver is ignored.
			Class.forName("oracle.jdbc.driver.OracleDriver");
			
		}catch(Exception e){
			
		}
		
		
		// Command-line options are processed before the CNPJ list is read below.
		PropriedadesMain.processarComandos(args);
		
		setPASTA_ARQUIVOS(ConfiguracaoSys.getPastaWrapper());
		
		BaseDadosConfig bd = new BaseDadosConfig();
		
		
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		
		bd.setToplinkProp("update");
		
		PropriedadesSistema.setBdConfig(bd);
		
		// Uses only the first configured CNPJ and no UF.
		GeradorDPEC ger = new GeradorDPEC((String) PropriedadesMain.getCnpjs().get(0), null);
		
		ger.criarArquivosDpec();
		
	}
	
	
}
