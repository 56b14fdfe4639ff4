/*
 * Builds the integrator tree model by reflecting over generated classes. The constructor loads a
 * key=value label table from the class-relative resource resources/map.txt. createDescr turns a
 * qualified name into a lookup key and swaps in the table's label when one exists. visit walks the
 * no-argument getters of a class. Getters returning other classes become TreeNodes that are
 * visited recursively, getDet is expanded as TNFe.InfNFe.Det, and String or Integer getters become
 * TreeLeafs.
 */
package br.com.ixdeno.ttirec.datamodel.integrator;

import br.com.ixdeno.nfev200.TLocal;
import br.com.ixdeno.nfev200.TNFe;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;

public class IntegratorStructureCreator {

	/**
	 * Keys are lowercased on load so they match the lowercase keys createDescr builds; values keep
	 * their case.
	 */
	private Hashtable<String,String> tablemap = new Hashtable<String, String>();
	
	public IntegratorStructureCreator(){
		loadResource();
		System.out.println(tablemap.toString());
	}
	
	private void loadResource(){
		try{
			// The path is resolved relative to this class's package, whereas ReadConfigFile loads
			// its map.txt from the classpath root. A missing resource makes readLine throw, and
			// the catch leaves the table empty.
			InputStream inputStream = IntegratorStructureCreator.class.getResourceAsStream("resources/map.txt");
			DataInputStream dis = new DataInputStream(inputStream);
			String line = dis.readLine();
		    while (line != null) {
		        if(line.contains("=")) {
		        	// Only parts[1] is kept, so text after a second '=' is dropped. A line with
		        	// nothing after '=' has no parts[1], and its exception ends the load with the
		        	// earlier entries kept.
		        	String[] parts = line.split("=");
		        	tablemap.put(parts[0].trim().toLowerCase(), parts[1].trim());
		        }
		        line = dis.readLine();
		    }
		    dis.close();
		    inputStream.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public TreeNode createRoot(){
		// visit is not called here, so this tree holds exactly three entries: the root, one TNFe
		// node and one InfNFe leaf.
		TreeNode root = new TreeNode("root","root","root");
		// ITEM 1
		TreeNode t1 = new TreeNode("1", "TNFe", "TNFe");
		TreeLeaf l1 = new TreeLeaf("2","InfNFe","InfNFe");
		t1.addChild(l1);		
		root.addChild(t1);
		return root;
	}
	
	/**
	 * Strips the InfNFe prefix, turns dots into underscores and lowercases, e.g.
	 * "br.com.ixdeno.versao200.TNFe.InfNFe.Ide.NNF" becomes "ide_nnf"; unmapped keys are returned as
	 * that form.
	 */
	public String createDescr(String descr){
		String inf = "br.com.ixdeno.versao200.TNFe.InfNFe.";
		String classname = descr.replace(inf, "").replace(".", "_").toLowerCase(); 
		String descr1 = null;
		if(tablemap.containsKey(classname)){
			descr1 = tablemap.get(classname);
		}else{
			descr1 = classname;
		}
		return descr1;
	}
	
	public void visit(Class clazz, TreeNode rootnode) {
	    // getDeclaredMethods returns methods in no fixed order and excludes inherited ones.
	    // Sibling order can therefore vary, and inherited getters never appear.
	    for (Method method : clazz.getDeclaredMethods()) {
	        if (method.getParameterTypes().length == 0
	                && method.getName().startsWith("get")
	                && !method.getReturnType().equals(TLocal.class)
	        		&& !method.getReturnType().equals(TNFe.InfNFe.Cana.class)
	        		&& !method.getReturnType().equals(TNFe.InfNFe.Avulsa.class)) {
	        	//c[geral]
	        	if(!method.getReturnType().equals(String.class) && !method.getReturnType().equals(Integer.class) && !method.getReturnType().equals(List.class)){
	        		// Any return type other than String, Integer or List is treated as a nested
	        		// class and recursed into. This includes primitives such as int, which give an
	        		// empty node.
	        		String descr = method.getReturnType().getCanonicalName(); 
	        		//remove o package
	        		descr = createDescr(descr);
	        		// The id and nameclasse use the binary name, with '$' for nested classes,
	        		// while descr comes from the canonical name. IntegratorSelectionManager joins
	        		// this nameclasse with a leaf's method name to form its lookup key.
	        		TreeNode child = new TreeNode(method.getReturnType().getName(),descr,method.getReturnType().getName());
	        		rootnode.addChild(child);
	            	visit(method.getReturnType(),child);
	        	}else if(method.getReturnType().getCanonicalName().equals("java.util.List")){
	        		// Among List getters, only getDet is expanded. Its element type is fixed to
	        		// TNFe.InfNFe.Det because generics are erased and the runtime return type is
	        		// just List.
	        		if(method.getName().equals("getDet")){
	        			String descr = method.getReturnType().getCanonicalName();
		        		//remove o package
		        		descr = createDescr(descr);
		        		// The label is fixed text, not a createDescr result.
		        		TreeNode child = new TreeNode(TNFe.InfNFe.Det.class.getName(),"Dados do Produto",TNFe.InfNFe.Det.class.getName());
		        		rootnode.addChild(child);
		            	visit(TNFe.InfNFe.Det.class,child);	        			
	        		}
	        		
	        	}else{
	        		//p[x] nome compsito o tipo
	        		String descr = clazz.getCanonicalName() + "." + method.getName().replace("get", "");
	        		//remove o package
	        		descr = createDescr(descr);
	        		// replace removes every "get" substring, not only the prefix, so getTarget
	        		// yields "Tar". The leaf keeps the full method name as id and nameclasse.
	        		TreeLeaf leaf = new TreeLeaf(method.getName(),descr,method.getName());
	        		rootnode.addChild(leaf);
	        	}
	        }
	    }
	}
}
