/*
 * Supplies a JFace table with the current company list, which is replaced through setElements and
 * read again on each refresh.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import br.com.lanledor.nfe.persistence.Empresa;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Empresas mostradas na busca de empresas; setElements troca a lista antes de um refresh.
 */
public class EmpresaTableContentProvider implements IStructuredContentProvider {

	private List<Empresa> elements;

	public EmpresaTableContentProvider(List<Empresa> elements) {
		this.elements = elements;
	}

	public void setElements(List<Empresa> elements) {
		this.elements = elements;
	}

	public Object[] getElements(Object inputElement) {
		// Ignores the viewer input and copies the list into a new array on each call. A null list
		// gives an empty table.
		return elements == null ? new Object[0] : elements.toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
