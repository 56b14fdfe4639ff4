package br.com.ixdeno.xmldb.exist;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.ixdeno.xmldb.XMLDBInterfaceProvider;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Both operations return null without doing anything. Callers iterating the result of
 * findXMLDocument will hit a NullPointerException.
 */
public class XMLDBConnectorExits implements XMLDBInterfaceProvider{

    public Vector<EstadoNFe> findXMLDocument(String xQueryKey, Hashtable<String, Object> parameters) throws Exception {
        return null;
    }

    public String saveXMLDocument(String xmlName, String xmlDocument, Hashtable<String, String> props) throws Exception {
        return null;
    }

}
