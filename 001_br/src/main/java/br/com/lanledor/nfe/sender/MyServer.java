/*
 * Exposes the protected JAX-WS Service constructor, so a service can be built from a WSDL location
 * and a qualified service name.
 */
package br.com.lanledor.nfe.sender;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public class MyServer extends Service {

	public MyServer(URL wsdlDocumentLocation, QName serviceName) {
		super(wsdlDocumentLocation, serviceName);
	}

}
