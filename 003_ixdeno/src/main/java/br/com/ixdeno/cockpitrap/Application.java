/*
 * Entry point for each UI session: it registers the file download service handler under the id
 * "download", then creates the display and runs the workbench with ApplicationWorkbenchAdvisor,
 * returning the workbench's exit code.
 */
package br.com.ixdeno.cockpitrap;

import br.com.ixdeno.cockpitrap.handler.DownloaderHandler;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.application.EntryPoint;
import org.eclipse.rap.rwt.service.ServiceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

public class Application implements EntryPoint {

    public int createUI() {
    	ServiceManager manager = RWT.getServiceManager();
	    String url = manager.getServiceHandlerUrl("download");
	    // Any exception here is swallowed, so UI startup goes on even when the handler cannot be
	    // registered.
	    try{
	      manager.registerServiceHandler("download", new DownloaderHandler());
	    }catch(Exception e){
	    	//ignore if already registered
	    }
    	System.out.println(url);
    	Display display = PlatformUI.createDisplay();
        WorkbenchAdvisor advisor = new ApplicationWorkbenchAdvisor();
        return PlatformUI.createAndRunWorkbench( display, advisor );
    }

}
