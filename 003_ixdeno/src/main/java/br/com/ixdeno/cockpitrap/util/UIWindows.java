/*
 * Wraps JFace MessageDialog so that the confirmation, error and information boxes share one
 * builder.
 */
package br.com.ixdeno.cockpitrap.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialogos de mensagem do cockpit com botoes em portugues.
 */
public class UIWindows {

	public static boolean openMyConfirm(Shell parent, String title, String message) {
		// Only index 0 (Confirmar) returns true; Cancelar or closing the box returns false.
		return open(parent, title, message, MessageDialog.QUESTION, "Confirmar", "Cancelar") == 0;
	}

	public static void openMyError(Shell parent, String title, String message) {
		open(parent, title, message, MessageDialog.ERROR, "OK");
	}

	public static void openMyInformation(Shell parent, String title, String message) {
		open(parent, title, message, MessageDialog.INFORMATION, "OK");
	}

	private static int open(Shell parent, String title, String message, int kind, String... buttons) {
		// The null image lets MessageDialog pick the icon from kind, and the final 0 makes the
		// first button the default.
		MessageDialog dialog = new MessageDialog(parent, title, null, message, kind, buttons, 0);
		return dialog.open();
	}
}
