/*
 * Holds one shared mapping from "prefix+Class#method" keys to TreeLeafs that carry a database
 * column. The mapping is filled from map.txt at the classpath root, with lines of the form
 * column=Class#method. getINSTANCE creates the instance on first use and rereads the file on every
 * call. Repeated keys replace earlier entries.
 */
package br.com.ixdeno.ttirec.datamodel.integrator;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class ReadConfigFile {

	public static String PACKAGE_PREFIX = "br.com.ixdeno.versao200.";

	private String path;
	
	private static ReadConfigFile INSTANCE = null;
	
	private Hashtable<String,TreeLeaf> leafmapping =  new Hashtable<String,TreeLeaf>();
	
	public static ReadConfigFile	getINSTANCE(){
		if(INSTANCE == null){
			INSTANCE = new ReadConfigFile("");
		}
		try{
			INSTANCE.readFile();
		}catch(Exception e){
			e.printStackTrace();
		}
		return INSTANCE;
	}
	
	private ReadConfigFile(String path) {
		this.path = path;
	}

	public void readFile() throws Exception {
		// The class loader resolves the name from the classpath root. A missing file gives a null
		// stream, readLine then throws, and the callers catch it.
		InputStream is = this.getClass().getClassLoader().getResourceAsStream("map.txt");
		DataInputStream dis = new DataInputStream(is);	
		// The line read before the loop is never parsed. Each pass reads the next line and hands
		// it over, including the final null, which createTreeLeaf ignores.
		String line = dis.readLine();
		while (line != null) {
			line = dis.readLine();
			createTreeLeaf(line);
	    }
	}
		
	

	private TreeLeaf createTreeLeaf(String line) {
		try{
			System.out.println(line);
			if(line == null || line.isEmpty()){
				return null;
			}	
			// For example, "nnf = Ide#getNNF" gives column "nnf" and key PACKAGE_PREFIX +
			// "Ide#getNNF". A line missing '=' or '#' throws, is printed, and only that line is
			// skipped.
			String[] parts = line.trim().split("\\=");
			String columnname = parts[0].trim();
			String classsdata = parts[1].trim();
			String[] parts2 = classsdata.trim().split("\\#");
			String classname = parts2[0];
			String methodname = parts2[1];
			// The id and label are fixed; lookups rely only on the key, and the view uses only
			// columnname.
			TreeLeaf newleaf = new TreeLeaf("1","1", methodname);
			newleaf.setColumnname(columnname);
			leafmapping.put(PACKAGE_PREFIX+classname + "#" + methodname, newleaf);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public Hashtable<String, TreeLeaf> getLeafmapping() {
		return leafmapping;
	}

	public void setLeafmapping(Hashtable<String, TreeLeaf> leafmapping) {
		this.leafmapping = leafmapping;
	}

}
