/*
 * A UI task that moves an EstadoNFe row to the top of a TableViewer.
 */
package br.com.ixdeno.cockpitrap.uiupdate;

import br.com.lanledor.nfe.persistence.EstadoNFe;

import org.eclipse.jface.viewers.TableViewer;

public class UIUpdateTable implements UIUpdateAbstractThread {
	private EstadoNFe estado;
	private TableViewer table;

	public UIUpdateTable(EstadoNFe date, Object table) {
		estado = date;
		this.table = (TableViewer) table;
	}

	@Override
	public void run() {
		try {
			// Removing the element first stops it from appearing twice. A failed removal is
			// printed, and the insert at index 0 still runs.
			table.remove(estado);
		} catch (Exception e) {
			e.printStackTrace();
		}
		table.insert(estado, 0);
	}
}
