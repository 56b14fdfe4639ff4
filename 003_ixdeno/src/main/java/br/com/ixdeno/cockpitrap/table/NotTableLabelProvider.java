/*
 * Supplies cell text for a four-column notification table and creates those columns on an SWT
 * table, with no images and default colors. Each Notificacao row shows file, date, state and
 * message in that order.
 */
package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.Notificacao;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class NotTableLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {

	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;  
	}


	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Notificacao not = (Notificacao) element;
		// Indexes outside 0 to 3 keep the empty string.
		String result = "";
		switch(columnIndex){
		case 0:
			result = not.getArquivo(); 
			break;
		case 1:
			// toGMTString renders the date in GMT whatever the local time zone; a null date throws
			// NullPointerException.
			result = not.getData().toGMTString(); 
			break;
		case 2:
			result = not.getEstado(); 
			break;
		case 3:
			result = not.getMensagem();
			break;
		}
		return result;
	}



	/**
	 * Lista de colunas do tabela
	 */
	private String[] columnNames 	= {"Arquivo","Data","Mensagem","Estado"};

	/**
	 * Método que atribui propriedades as colunas
	 * @param table
	 */
	public String[] initColumnProp(Table table){

		TableColumn tc = new TableColumn(table, 16777300);
		tc.setText(columnNames[0]);
		tc.setWidth(200); 
		tc.setAlignment(SWT.LEFT);

		TableColumn tc1 = new TableColumn(table, 16777300);		
		tc1.setText(columnNames[1]);
		tc1.setWidth(200); 
		tc1.setAlignment(SWT.LEFT);
		

		// Headers are taken out of array order: the third column gets columnNames[3] "Estado" and
		// the fourth gets columnNames[2] "Mensagem". This matches getColumnText, which returns the
		// state at index 2 and the message at index 3.
		TableColumn tc3 = new TableColumn(table, 16777300);		
		tc3.setText(columnNames[3]);
		tc3.setWidth(200); 
		tc3.setAlignment(SWT.LEFT);

		TableColumn tc4 = new TableColumn(table, 16777300);
		tc4.setText(columnNames[2]);
		tc4.setWidth(300); 
		tc4.setAlignment(SWT.LEFT);
		
		// Returns the array in declared order, which differs from the on-screen column order.
		return columnNames;
	}

}
