/*
 * Shows one checkbox per UF abbreviation and sends the checked set to the remote manager obtained
 * from ClientSession. The constructor fills tabelaUF before createPartControl runs, and
 * createPartControl sorts its keys into the checkbox labels. The server's current list from
 * getUFGNREList pre-checks matching boxes and seeds ufselected. Checkbox listeners then keep
 * ufselected in step with clicks, and Confirmar sends it through setupUFGNREList, reporting the
 * outcome in a dialog.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.ixdeno.cockpitrap.session.ClientSession;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class ControleGNREView extends ViewPart{
	
	/**
	 * The canonical class name gives the view a fully qualified string id.
	 */
	public static String ID = ControleGNREView.class.getCanonicalName();
	
	private Hashtable<String, String> tabelaUF = new Hashtable<String, String>();
	
	/**
	 * Holds the UFs currently checked; the checkbox listeners and the Confirmar handler all share
	 * it.
	 */
	private Vector<String> ufselected = new Vector<String>();
	
	public ControleGNREView(){
		initTableUF();
	}

	@Override
	public void createPartControl(Composite parent) {
		
		Composite grid = new Composite(parent,SWT.NONE);
	    
	    GridLayout gl = new GridLayout(2,false);
		grid.setLayout(gl);
		
		Group groupDados = new Group(grid,SWT.NONE);
		groupDados.setText("Controle Impressão GNRE");
		
		// With three columns, the 27 checkboxes fill nine full rows, so the blank label and the
		// button start a new row with the button in the middle column.
		GridLayout ggl = new GridLayout(3,false);
		groupDados.setLayout(ggl);
		
		Set<String> ufsets = tabelaUF.keySet();
		String[] sorted = new String[ufsets.size()];
		ufsets.toArray(sorted);
		
		// Hashtable key order is unspecified, so the keys are sorted; since all are uppercase, the
		// result is plain alphabetical order, e.g. AC before AL before AM.
		Arrays.sort(sorted,new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		});
		
		
		Vector<String> uflist = null;
		// If the remote call fails, uflist stays null, so no box is pre-checked and ufselected
		// starts empty.
		try {
			uflist = ClientSession.getInstance().getManagerproxy().getUFGNREList(null);
		} catch (RemoteException e) {
			
			e.printStackTrace();
		}						
		
		for(final String ufname : sorted){
			final Button check = new Button(groupDados,SWT.CHECK);
			check.setText(ufname);
			check.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Checking a box adds its label only if absent, and unchecking removes it, so
					// each UF appears at most once.
					if(check.getSelection() && !ufselected.contains(check.getText())){
						ufselected.add(check.getText());
					}else{
						ufselected.remove(check.getText());
					}
					
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
					
				}
			});
			
			// setSelection does not fire the selection listener, so the pre-checked UF has to be
			// added to ufselected here directly.
			if(uflist != null && uflist.contains(ufname)){
				check.setSelection(true);
				ufselected.add(ufname);
			}
			
			
		}
		
		new Label(groupDados,SWT.NONE).setText("");
		Button ok = new Button(groupDados,SWT.NONE);
		ok.setText("Confirmar");
		ok.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println(ufselected.toString());
				try {
					// The whole current list is sent, and the success dialog appears only if the
					// call returns normally; a RemoteException shows its message in an error
					// dialog instead.
					ClientSession.getInstance().getManagerproxy().setupUFGNREList(ufselected, null);
					MessageDialog.openInformation(getSite().getShell(), "Controle GNRE", "Atualização efetuada com sucesso");
				} catch (RemoteException e1) {
					
					e1.printStackTrace();
					MessageDialog.openError(getSite().getShell(), "Controle GNRE", "Problemas na atualização: "+e1.getLocalizedMessage());
				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				
			}
		});
		
	}

	@Override
	public void setFocus() {
		
		
	}

	/**
	 * Puts 27 entries keyed by two-letter abbreviation; the keys become the checkbox labels.
	 */
	private void initTableUF(){
		tabelaUF.put("RO","11");
    	tabelaUF.put("AC","12");
    	tabelaUF.put("AM","13");
    	tabelaUF.put("RR","14");
    	tabelaUF.put("PA","15");
    	tabelaUF.put("AP","16");
    	tabelaUF.put("TO","17");
    	//Região Nordeste
    	tabelaUF.put("MA","21");
    	tabelaUF.put("PI","22");
    	tabelaUF.put("CE","23");
    	tabelaUF.put("RN","24");
    	tabelaUF.put("PB","25");
    	tabelaUF.put("PE","26");
    	tabelaUF.put("AL","27");
    	tabelaUF.put("SE","28");
    	tabelaUF.put("BA","29");
    	//Região Sudeste
    	tabelaUF.put("MG","31");
    	tabelaUF.put("ES","32");
    	tabelaUF.put("RJ","33");
    	tabelaUF.put("SP","35");
    	//Região Sul
    	tabelaUF.put("PR","41");
    	tabelaUF.put("SC","42");
    	tabelaUF.put("RS","43");
    	//Região Centro-Oeste
    	tabelaUF.put("MS","50");
    	tabelaUF.put("MT","51");
    	tabelaUF.put("GO","52");
    	tabelaUF.put("DF","53");
    	    	
	}
	
}
