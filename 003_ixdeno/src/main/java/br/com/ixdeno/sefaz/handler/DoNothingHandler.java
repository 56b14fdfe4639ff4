/*
 * An Eclipse command handler whose execute reads and changes no state.
 */
package br.com.ixdeno.sefaz.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DoNothingHandler extends AbstractHandler {

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Nothing is thrown and no result is produced, so the command completes with no effect.
		return null;
	}

}
