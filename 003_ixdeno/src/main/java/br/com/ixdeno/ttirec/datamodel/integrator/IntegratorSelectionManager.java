/*
 * Listens to workbench selection changes and fills the AdvancedSearchView's class, method and
 * database-column fields from the selected tree leaf. A selected leaf is stored in the shared
 * ClientSession. Its column is then looked up in the ReadConfigFile singleton's leaf mapping. A
 * missing mapping or column clears the column field. registerListener creates the listener, which
 * reads the config file while it is being constructed.
 */
package br.com.ixdeno.ttirec.datamodel.integrator;

import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.views.AdvancedSearchView;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class IntegratorSelectionManager implements ISelectionListener {
	private AdvancedSearchView view;
	private ReadConfigFile reader;
	
	public IntegratorSelectionManager(AdvancedSearchView view){
		this.view = view;
		reader = ReadConfigFile.getINSTANCE();
		try{
			// getINSTANCE has already read the file, so this second read puts the same keys again.
			// Hashtable.put replaces those entries rather than adding duplicates. A failure is
			// only printed, and the mapping stays as far as it was filled.
			reader.readFile();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	    if (selection instanceof TreeSelection) {
	      TreeSelection sel = (TreeSelection) selection;
	      if (sel != null && sel.getFirstElement() != null) {
	    	  // Compares canonical names instead of using instanceof. A TreeNode, which is a
	    	  // TreeLeaf subclass, is therefore ignored, and only plain leaves reach the view.
	    	  if (sel.getFirstElement().getClass().getCanonicalName().equals(TreeLeaf.class.getCanonicalName())) {
		    	    TreeLeaf leaf = (TreeLeaf)sel.getFirstElement();
		    	    // The leaf is stored in the session before any widget is touched, so it is
		    	    // recorded even if updating the view fails.
		    	    ClientSession.getInstance().setIntegratorselected(leaf);
		    	    // The lookup key is parent class name, "#", leaf method name, matching the key
		    	    // built by ReadConfigFile, e.g. "br.com.ixdeno.versao200.TNFe#getX".
		    	    TreeNode parent = leaf.getParent();
		    	    System.out.println(reader.getLeafmapping().toString());
		    	    System.out.println(parent.getNameclasse() + "#" + leaf.getNameclasse());
		    	    // A null result means no line of map.txt produced this parent-class#method
		    	    // pair.
		    	    TreeLeaf leafdata = reader.getLeafmapping().get(parent.getNameclasse() + "#" + leaf.getNameclasse());
		    	    try{
		    	  	  // Shows the parent label with the package prefix stripped, so
		    	  	  // "br.com.ixdeno.versao200.TNFe" appears as "TNFe".
		    	  	  view.getClassname().setText(parent.getLabel().replace("br.com.ixdeno.versao200.",""));
		    	  	  view.getMethodname().setText(leaf.getLabel());		      
		    	  	  // Clearing the field when nothing matches stops the previous selection's
		    	  	  // column from staying on screen.
		    	  	  if(leafdata != null && leafdata.getColumnname() != null){
		    	  		view.getDatabasecolumn().setText(leafdata.getColumnname());
		    	  	  }else{
		    	  		view.getDatabasecolumn().setText("");
		    	  	  }
		    	    }catch(Exception e){
		    	    	// A failure while setting widget text is printed and the rest of this
		    	    	// selection is dropped.
		    	    	e.printStackTrace();
		    	    }
		    	  	// sel contains the currently selected elements.    	  
	    	  }
	      }
	    }
	} 
	
	/**
	 * Each call adds a new listener, so calling this twice makes every selection update the view
	 * twice.
	 */
	public static void registerListener(AdvancedSearchView view){
		IWorkbench workbench = PlatformUI.getWorkbench(); 
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		ISelectionService selectionService = window.getSelectionService();
		selectionService.addSelectionListener(new IntegratorSelectionManager(view));		
	}
}
