/*
 * A UI task that shows one notification in a JFace TableViewer.
 */
package br.com.ixdeno.cockpitrap.uiupdate;

import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.ixdeno.cockpitrap.table.NotTableContetProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

public class UIUpdateNotifications implements UIUpdateAbstractThread {

	private Notificacao notification;
	private TableViewer table;

	public UIUpdateNotifications(Notificacao notification, Object table) {
		this.notification = notification;
		this.table = (TableViewer) table;
	}

	@Override
	public void run() {
		// Installs a new content provider over a one-element list, so the table shows only this
		// notification and no earlier ones. Any exception is swallowed without output.
		try {
			List<Notificacao> not = new ArrayList<Notificacao>();
			not.add(notification);

			table.setContentProvider(new NotTableContetProvider(not));
			table.refresh();    
			
		} catch (Exception e) {
		}

	}
}
