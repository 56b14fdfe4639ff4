/*
 * Handles SWT selection events. On default selection it fetches the shared leaf mapping, which
 * makes ReadConfigFile reread map.txt, then iterates its keys.
 */
package br.com.ixdeno.ttirec.datamodel.integrator;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class SaveFileEvent implements SelectionListener{

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		Hashtable<String, TreeLeaf> mappingtable = ReadConfigFile.getINSTANCE().getLeafmapping();
		Vector<String> columnandstructure = new Vector<String>();
		Vector<String> databstructure = new Vector<String>();
		for(String s:mappingtable.keySet()){
			
		}
	}
	
	

	@Override
	public void widgetSelected(SelectionEvent e) {
		
	}

}
