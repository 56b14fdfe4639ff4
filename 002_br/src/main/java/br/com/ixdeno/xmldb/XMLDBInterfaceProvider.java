/*
 * Contract for an XML document store: saving a named document with properties returns a string;
 * running a query with parameters returns EstadoNFe records.
 */
package br.com.ixdeno.xmldb;

import br.com.lanledor.nfe.persistence.EstadoNFe;

import java.util.Hashtable;
import java.util.Vector;

public interface XMLDBInterfaceProvider {

    public String saveXMLDocument(String xmlName, 
            String xmlDocument, Hashtable<String, String> props) throws Exception;
    
    public Vector<EstadoNFe> findXMLDocument(String xQueryKey, 
            Hashtable<String, Object> parameters) throws Exception;
    
}
