/*
 * Lazily builds one shared provider and returns it on every later call; only the provider name
 * "eXist" is handled, and with any other PROVIDERNAME the method returns null.
 */
package br.com.ixdeno.xmldb;

import br.com.ixdeno.xmldb.exist.XMLDBConnectorExits;

public class XMLDBProviderFactory {
    private static String PROVIDERNAME = "eXist";
            
    private static XMLDBInterfaceProvider INSTANCE = null;
    
    private XMLDBProviderFactory(){
        
    }
    
    public static XMLDBInterfaceProvider createProvider() {
        if(PROVIDERNAME.equals("eXist")) {
            if(INSTANCE == null) {
                INSTANCE = new XMLDBConnectorExits();
            }
        }
                
        return INSTANCE;
    }
}
