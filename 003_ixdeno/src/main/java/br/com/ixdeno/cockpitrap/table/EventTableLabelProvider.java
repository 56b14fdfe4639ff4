/*
 * Turns each event record into cell text for the event table, with no images and default colors.
 * The date column prefers the stored generated date, formatted as day/month/year plus time, and
 * falls back to the event's own date string. The message column shows the correction text for
 * authorized events and the stored message otherwise.
 */
package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EventoInfo;

import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class EventTableLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {

	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by every call, so calls must
	 * stay on one thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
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
		// Any element that is not an EventoInfo throws ClassCastException here.
		EventoInfo event = (EventoInfo) element;
		String result = "";
		switch(columnIndex){
		case 0:
			result = event.getEvent().getInfEvento().getNSeqEvento(); 
			break;
		case 1:
			if(event.getDataGerada() != null){
				result = sdf.format(event.getDataGerada());
			} else {
				result = event.getEvent().getInfEvento().getDhEvento();
			}
			break;
		case 2:
			result = event.getEstado().toString(); 
			break;
		case 3:
			if(EstadoNFe.ESTADO_NFE.AUTORIZADA.equals(event.getEstado())){
				result = event.getEvent().getInfEvento().getDetEvento().getXCorrecao();
			} else {
				result = event.getMensagem();
			}
			break;
		case 4:
			result = event.getIdUsuario();
			break;
		// Index 5 also yields the message; any index outside 0 to 5 keeps the empty string.
		case 5:
			result = event.getMensagem();
			
		}
		return result;
	}

}
