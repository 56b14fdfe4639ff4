/*
 * Supplies cell text and row colours for a table of LogNFe entries. initColumnProp adds five
 * columns (Id, Data, Estado, Usuário, Chave), and getColumnText maps the same indexes 0 to 4 onto
 * the log's id, formatted date, state, user id and note id. getBackground paints a row green when
 * its state is AUTORIZADA and white otherwise. No foreground colours and no images are supplied.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.LogNFe;

import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class HistoryTableLabelProvider extends LabelProvider implements
		ITableLabelProvider, IColorProvider {

	
	/**
	 * Formats the date as day/month/four-digit year, followed by 24-hour time with seconds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
	
	public Color getForeground(Object element) {
		return null;
	}

	public Color getBackground(Object element) {
		// Every element must be a LogNFe, otherwise the cast throws; a null state also throws here
		// because equals is called on it.
		LogNFe info = (LogNFe) element;
		Color color = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		if (info.getEstado().equals(EstadoNFe.ESTADO_NFE.AUTORIZADA))
			color = Display.getCurrent().getSystemColor(SWT.COLOR_GREEN);

		return color;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;

	}

	public String getColumnText(Object element, int columnIndex) {
		
		String result = null;
		LogNFe log = (LogNFe) element;
		
		// Any exception in the switch, such as a null id in column 0 or a null state in column 2,
		// is printed, and the cell gets null.
		try {
		
			switch (columnIndex) {
			case 0:
				result = log.getId().toString();
				break;
			case 1:
				// Starts from an empty string so a log without a date shows a blank cell instead
				// of null.
				result = "";
				if(log.getData()!= null){
					result = sdf.format(log.getData());
				}
				break;
			case 2:
				result = log.getEstado().toString();
				
				break;
			case 3:
				
				result = log.getIdUsuario();
				break;
			case 4:
				result = log.getIdNota();
				
				break;
			// Any index other than 0 to 4 leaves result null.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}

	
	/**
	 * The order must match the switch in getColumnText: index 0 is Id, and so on up to index 4,
	 * Chave.
	 */
	private String[] columnNames = new String[] { "Id", "Data", "Estado",
			"Usuário", "Chave"};

	// return names of the columns
	public String[] initColumnProp(Table table) {

		// Column widths are 100, 130, 120, 60 and 200 pixels, 610 in total.
		TableColumn tc = new TableColumn(table, 16777300);
		tc.setText(columnNames[0]);
		tc.setWidth(100);
		tc.setAlignment(SWT.LEFT);

		TableColumn tc1 = new TableColumn(table, 16777300);
		tc1.setText(columnNames[1]);
		tc1.setWidth(130);
		tc1.setAlignment(SWT.LEFT);

		TableColumn tc3 = new TableColumn(table, 16777300);
		tc3.setText(columnNames[2]);
		tc3.setWidth(120);
		tc3.setAlignment(SWT.LEFT);

		TableColumn tc4 = new TableColumn(table, 16777300);
		tc4.setText(columnNames[3]);
		tc4.setWidth(60);
		tc4.setAlignment(SWT.LEFT);

		TableColumn tc5 = new TableColumn(table, 16777300);
		tc5.setText(columnNames[4]);
		tc5.setWidth(200);
		tc5.setAlignment(SWT.LEFT);

		// Returns the provider's own array field, so a caller that changes it also changes the
		// column names held here.
		return columnNames;
	}

}
