/*
 * Sets the SSL properties from a JKS store and a PFX certificate with their passwords. It then
 * builds a MyServer for a NfeRecepcao WSDL URL and service name. The instance is not kept, so any
 * effect comes from its constructor.
 */
package testes;

import br.com.lanledor.nfe.sender.MyServer;
import br.com.lanledor.nfe.serviceclients.ConfigurarSSLProperties;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

public class TestarPFX {

	public static void main(String[] args) {
    	ConfigurarSSLProperties.ajustarPropriedadesFwd(
    			"C:\\TTINFe\\certificados\\myroot.jks",
    			"C:\\TTINFe\\certificados\\nfecliente2.pfx",
    			"SENHA_JKS", 
    			"SENHA_PFX");

        URL urlO;
        QName servicoName = new QName("http://www.portalfiscal.inf.br/nfe/wsdl/NfeRecepcao","NfeRecepcao");
		try {
			urlO = new URL("https://nfe.fazenda.mg.gov.br/nfe/services/NfeRecepcao?wsdl");
			new MyServer(urlO, servicoName);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

}
