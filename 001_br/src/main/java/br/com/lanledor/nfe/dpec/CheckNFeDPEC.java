/*
 * Tracks which note identifiers have already gone into a DPEC batch: the constructor collects the
 * keys listed in DPEC files in the wrapper folder, and registerNFe adds new identifiers to memory
 * and to an append-mode ".dpec_nfe" file. The list and writer are static, so all instances share
 * them and each construction loads into the same list.
 */
package br.com.lanledor.nfe.dpec;

import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;
import br.com.ixdeno.dpec.classes.TDPEC;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class CheckNFeDPEC {

	private static String file = ".dpec_nfe";
	
	private static Vector<String> nfes = new Vector<String>();
	
	private static FileWriter fw;
	
	public CheckNFeDPEC(){
		
		loadDPECs();
		
	}
	
	
	private static void loadDPECs(){
		
		String dir = ConfiguracaoSys.getPastaWrapper();
		
		XMLGenerator xmlDpec = new XMLGenerator("br.com.ixdeno.dpec.classes");
		
		File f = new File(dir);
		
		// listFiles returns null when the folder does not exist or cannot be listed, which would
		// throw here.
		for( File file : f.listFiles()){
			
			System.out.println(file.getName());
			
			if( file.getName().startsWith("DPEC")){
				
				try{
						
						TDPEC dpec = (TDPEC)xmlDpec.toObjectFromFile(file);
							
						List<TDPEC.InfDPEC.ResNFe> res = dpec.getInfDPEC().getResNFe();
						
						for( TDPEC.InfDPEC.ResNFe resNFe : res ){
							
							System.out.println(resNFe.getChNFe());
							
							// The "NFe" prefix is put back because montarDpecDeNota strips it from
							// the note Id when building each entry.
							nfes.add("NFe" + resNFe.getChNFe());
						}
						
				} catch(Exception e){
					
						e.printStackTrace();
				}
					
			}
		}
		
		try{
			
			// Here file is the static ".dpec_nfe" path again, opened in append mode so earlier
			// lines are kept; registerNFe needs this writer, which stays null if opening fails.
			fw = new FileWriter(file,true);
			
		} catch(IOException e){
			
			e.printStackTrace();
		}
	}
	
	private static void loadFile(){
		
		try{
		
			FileInputStream fs = new FileInputStream(file);
			
			DataInputStream is = new DataInputStream(fs);
			
			String line = is.readLine();
			
			while( line != null ){
			
				nfes.add(line);
				
				line = is.readLine();
			}
			
			is.close();
			
			fs.close();
			
			}catch(Exception e){
				
				try{
					
					fw = new FileWriter(file,true);
					
				}catch(Exception e2){
					
					e.printStackTrace();
				}
				
			}
			
			try{
				
				fw = new FileWriter(file,true);
				
			}catch(IOException e){
				
				e.printStackTrace();
			}
		
	}
	
	public boolean isNFeDPEC( String nfe ){
		
		return nfes.contains(nfe);
		
	}
	
	
	public void registerNFe( String nfe ){
		
		try{
			
			nfes.add(nfe);
			
			fw.append(nfe+"\n");
			
			// Flushing after each entry writes it out at once instead of waiting for the buffer to
			// fill.
			fw.flush();
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
	
}
