/*
 * Same file dialog as its parent, but it opens at only 50x50 pixels; the browser, buttons and
 * blocking open are all inherited.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class ShowFileDialogMin extends ShowFileDialog {

	public ShowFileDialogMin(Shell parent, String key, String filetype) {
		super(parent, key, filetype);
	}

	protected Point getInitialSize() {
		return new Point(50, 50);
	}

}
