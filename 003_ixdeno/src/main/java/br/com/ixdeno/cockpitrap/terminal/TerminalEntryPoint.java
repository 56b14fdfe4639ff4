/*
 * Shows a browser-based terminal page in a RAP session. createUI builds a shell filled by a single
 * Browser, puts the terminal HTML page and its xterm stylesheet and scripts into RWT's resource
 * manager, and points the browser at the page's served location.
 */
package br.com.ixdeno.cockpitrap.terminal;

import java.io.InputStream;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.application.EntryPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TerminalEntryPoint implements EntryPoint {

   @Override
   public int createUI() {
      Display display = new Display();
      Shell shell = new Shell(display);
      shell.setLayout(new FillLayout());
      // The page must be registered before getLocation is asked for it. The page loads the xterm
      // files by their relative paths, so those names must keep the same folder layout.
      registerResource("/WebContent/terminal.html", "terminal.html");
      registerResource("/WebContent/xterm/css/xterm.css", "xterm/css/xterm.css");
      registerResource("/WebContent/xterm/js/xterm.js", "xterm/js/xterm.js");
      registerResource("/WebContent/xterm/js/xterm-addon-fit.js", "xterm/js/xterm-addon-fit.js");
      Browser browser = new Browser(shell, SWT.NONE);
      browser.setUrl(RWT.getResourceManager().getLocation("terminal.html"));
      shell.open();
      return 0;
   }
   
   /**
    * Copies a classpath file into the resource manager under resourceName, once only. If the name
    * is already registered, nothing is read. If the classpath file is absent, the call silently
    * does nothing.
    */
   private void registerResource(final String resourcePath, final String resourceName) {
      boolean isRegistered = RWT.getResourceManager().isRegistered(resourceName);
      if (!isRegistered) {
         InputStream inputStream = this.getClass().getResourceAsStream(resourcePath);
         if ( inputStream != null) {
            if (!RWT.getResourceManager().isRegistered(resourceName))
               RWT.getResourceManager().register(resourceName, inputStream);
         }
      }
   }

}
