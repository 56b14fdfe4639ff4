/*
 * Renders pairs of invoice state and GNRE record as table cells and colors each row by its GNRE
 * state. Cell text comes from the invoice state (series and number, cnpj, id) and from the GNRE
 * (state, print date); any index without a branch, such as 2, yields null.
 */
package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.GNRE;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;

import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class GNRETableLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {

	private static final long serialVersionUID = 1L;
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	public Color getForeground(Object element) 
	{
		return null;
	}
	public Color getBackground(Object element) 
	{
		// Green for COMPLETO or SO_DANFE, gray for NAO_IMPRESSO, red for SEM_PDF. Any other state,
		// or an element that is not a pair, returns null, which leaves the viewer's default
		// background.
		Color color = null;
		
		if(element instanceof NFeGNREpair)
		{
			NFeGNREpair pair = (NFeGNREpair) element;

			if(GNRE.ESTADO_GNRE.COMPLETO.equals(pair.getGnre().getEstado())||
					(GNRE.ESTADO_GNRE.SO_DANFE.equals(pair.getGnre().getEstado())))
				color = Display.getCurrent().getSystemColor(SWT.COLOR_GREEN);

			if(GNRE.ESTADO_GNRE.NAO_IMPRESSO.equals(pair.getGnre().getEstado()))
				color = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);

			if(GNRE.ESTADO_GNRE.SEM_PDF.equals(pair.getGnre().getEstado()))
				color = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}
		return color;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		NFeGNREpair pair = (NFeGNREpair) element;

		EstadoNFe estado = pair.getEstado();

		GNRE gnre = pair.getGnre();
		String result = null;

		if(columnIndex == 0){
			try{
				// The key built from the id supplies "series - number"; for example, series 1 and
				// number 123 give "1 - 123". Any exception falls back to the raw id.
				GerenciadorChavesNota key = new GerenciadorChavesNota(estado.getId());
				result = key.getSerie() +" - "+key.getNumeroNota();
			}catch (Exception e){
				result = estado.getId();
			}
		}
		if(columnIndex == 1){
			result = estado.getCnpj();
		}
		if(columnIndex == 3){
			// A null GNRE state shows as an empty cell instead of null.
			if(gnre.getEstado() == null){
				result = "";
			} else {
				result = gnre.getEstado().toString();
			}
		}
		if(columnIndex == 4){
			// With no print date the result stays null.
			if(gnre.getDateimpressao() != null){
				result = sdf.format(gnre.getDateimpressao());
			}
		}
		if(columnIndex == 5){
			if(estado.getId() == null){
				result = "";
			} else {
				result = estado.getId();
			}
		}
		return result;
	}
}
