package br.com.ixdeno.cockpitrap.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

/**
 * Fontes comuns das telas. Criadas no primeiro acesso, sempre na thread de UI de uma sessao; uma
 * Font do RAP e apenas a descricao da fonte, por isso pode ser partilhada entre sessoes (nunca
 * chamar dispose nelas).
 */
public class SystemProperties {

	public static final Font FONT_BOLD = new Font(null, "Verdana", 10, SWT.BOLD);

	public static final Font TINY_FONT_BOLD = new Font(null, "Verdana", 8, SWT.BOLD);
}
