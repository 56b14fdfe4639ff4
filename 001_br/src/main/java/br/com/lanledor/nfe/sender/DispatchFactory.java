/*
 * Builds SOAP message-mode Dispatch objects for a service URL, using the namespace, port and
 * service-name tables, keyed by URL, that it inherits from PortFactory. It caches one Service per
 * URL. It also resolves a DPEC URL from the inherited homologation or production tables.
 */
package br.com.lanledor.nfe.sender;

import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.util.Hashtable;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

public class DispatchFactory extends PortFactory {
	private Hashtable<String, Service> services = new Hashtable<String, Service>();
	private Hashtable<String, Dispatch<SOAPMessage>> dispatchers = new Hashtable<String, Dispatch<SOAPMessage>>();

	/**
	 * Only the UF "dpec" yields a URL, and any other UF or type returns null. The DPEC tables are
	 * looked up under the key "dpec" itself.
	 */
	public String obterURL(String idService, String UF, String tipo) {
		String url = null; 
		if(UF.equals("dpec") && tipo.equals(PropriedadesSistema.ID_HOMOLOGACAO)){
			url = urlServicosDpecHom.get(UF).get(idService);
		}
		if(UF.equals("dpec") && tipo.equals(PropriedadesSistema.ID_PRODUCAO)){
			url = urlServicosDpecProd.get(UF).get(idService);			
		}
		return url;		
	}

	public Dispatch<SOAPMessage> createDispath(String url) {
		Service service = services.get(url);
		QName portQName = new QName(namespaceNames.get(url),
				portNames.get(url));
		// A Service is created once per URL with a SOAP 1.2 HTTP port and reused. The Dispatch is
		// not cached, so each call creates a new one.
		if (service == null) {
			QName servQName = new QName(namespaceNames.get(url),nomeServico.get(url));			
			service = Service.create(servQName);
			service.addPort(portQName, "http://www.w3.org/2003/05/soap/bindings/HTTP/", url);
			services.put(url, service);
		}
		Dispatch<SOAPMessage> dispSOAP = null;
		// Tries up to four times and stops at the first non-null Dispatch; if all four fail, null
		// is returned.
		for (int i = 0; i < 4; i++) {
			try {
				dispSOAP = service.createDispatch(portQName,
						SOAPMessage.class, Service.Mode.MESSAGE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (dispSOAP != null){
				System.out.println("Criou dispatch:"+dispSOAP.toString());
				break;
			}
		}
		return dispSOAP;
	}
}
