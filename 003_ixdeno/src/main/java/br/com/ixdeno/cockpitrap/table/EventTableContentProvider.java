/*
 * Supplies a fixed list of event records to a JFace structured viewer and builds the five SWT
 * table columns with preset titles and widths. The columns are created in the index order that
 * EventTableLabelProvider.getColumnText reads: 0 sequence, 1 date, 2 state, 3 message, 4 user.
 */
package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.EventoInfo;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class EventTableContentProvider implements IStructuredContentProvider {

	private List<EventoInfo> elements;
	
	public EventTableContentProvider(List<EventoInfo> elements)
	{
		// Only the reference is stored, so later changes to the caller's list appear on the next
		// getElements call.
		this.elements = elements;
	}
	public void dispose() {
		

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		

	}

	public Object[] getElements(Object inputElement) {
		// Ignores the viewer input; rows always come from the constructor's list, in its order.
		return elements.toArray();
	}


	/**
	 * Lista de colunas do tabela
	 */
	private String[] columnNames 	= {"No Seq","Data","Estado","Mensagem", "Usuário"};

	/**
	 * Método que atribui propriedades as colunas
	 * @param table
	 */
	public String[] initColumnProp(Table table){

		TableColumn tc = new TableColumn(table, 16777300);
		tc.setText(columnNames[0]);
		tc.setWidth(50); 
		tc.setAlignment(SWT.LEFT);

		TableColumn tc1 = new TableColumn(table, 16777300);		
		tc1.setText(columnNames[1]);
		tc1.setWidth(150); 
		tc1.setAlignment(SWT.LEFT);
		
		TableColumn tc3 = new TableColumn(table, 16777300);		
		tc3.setText(columnNames[2]);
		tc3.setWidth(100); 
		tc3.setAlignment(SWT.LEFT);

		TableColumn tc4 = new TableColumn(table, 16777300);
		tc4.setText(columnNames[3]);
		tc4.setWidth(250); 
		tc4.setAlignment(SWT.LEFT);

		TableColumn tc5 = new TableColumn(table, 16777300);
		tc5.setText(columnNames[4]);
		tc5.setWidth(60); 
		tc5.setAlignment(SWT.LEFT);
		
		
		// Returns the field array itself rather than a copy, so a caller that changes it also
		// changes these headers.
		return columnNames;
	}
	
	
	

}
