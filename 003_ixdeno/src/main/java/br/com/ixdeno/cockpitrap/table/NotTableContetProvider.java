/*
 * Adapts a notification list to JFace's structured content interface for a table viewer.
 */
package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.Notificacao;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Fornece a lista fixa de notificacoes dada no construtor; NotTableLabelProvider desenha as linhas.
 */
public class NotTableContetProvider implements IStructuredContentProvider {

	private List<Notificacao> elements;

	public NotTableContetProvider(List<Notificacao> elements) {
		this.elements = elements;
	}

	public Object[] getElements(Object inputElement) {
		// Called on each refresh. toArray copies the list, so later changes to it do not alter
		// rows already handed out, and a null list gives no rows.
		return elements == null ? new Object[0] : elements.toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
