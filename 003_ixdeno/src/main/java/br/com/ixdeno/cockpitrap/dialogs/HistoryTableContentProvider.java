/*
 * Feeds a JFace table the log entries of one note, fixed at construction.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import br.com.lanledor.nfe.persistence.LogNFe;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Historico (LogNFe) de uma nota para a tabela do XMLDetailDialog.
 */
public class HistoryTableContentProvider implements IStructuredContentProvider {

	private List<LogNFe> elements;

	public HistoryTableContentProvider(List<LogNFe> elements) {
		this.elements = elements;
	}

	public Object[] getElements(Object inputElement) {
		// The viewer input is ignored. A null list yields an empty array, so the table shows no
		// rows instead of failing.
		return elements == null ? new Object[0] : elements.toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
