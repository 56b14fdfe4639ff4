/*
 * Resolves a web service URL from per-mode tables (UF, then service id, then URL) and builds
 * JAX-WS payload-mode Dispatch objects for it. A MyServer service is created once per URL, loading
 * its WSDL from that URL. Its Dispatch is cached per service id and UF. The port and namespace
 * tables, keyed by URL, and the URL tables are supplied through the setters and must be set before
 * criarDispatch runs.
 */
package br.com.lanledor.nfe.sender;

import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

public class DispatcherFactory {
	private Hashtable<String, MyServer> services = new Hashtable<String, MyServer>();
	private Hashtable<String, String> portNames = new Hashtable<String, String>();
	private Hashtable<String, String> namespaceNames = new Hashtable<String, String>();
	private Hashtable<String, Hashtable<String, String>> urlServicosNormal;
	private Hashtable<String, Hashtable<String, String>> urlServicosScan;
	private Hashtable<String, Hashtable<String, String>> urlServicosHomolgacao;	
	private Hashtable<String, Hashtable<String, String>> urlServicosDpec;
	/**
	 * The outer key is the service id and the inner key the UF.
	 */
	private Hashtable<String, Hashtable<String, Dispatch<Source>>> dispatches = new Hashtable<String, Hashtable<String,Dispatch<Source>>>();

	/**
	 * Gives the four mode tables empty maps; the port and namespace tables already start empty at
	 * their declarations.
	 */
	public DispatcherFactory() {
		super();
		this.urlServicosScan = new Hashtable<String, Hashtable<String, String>>();
		this.urlServicosNormal = new Hashtable<String, Hashtable<String, String>>();
		this.urlServicosHomolgacao = new Hashtable<String, Hashtable<String, String>>();
		this.urlServicosDpec = new Hashtable<String, Hashtable<String, String>>();
	}	

	/**
	 * Mode names are matched exactly: "normal", "homologacao", "scan" or the DPEC id, and any
	 * other value returns null. A UF missing from the chosen table makes the first get return
	 * null, so the chained get throws NullPointerException.
	 */
	public String obterURL(String idService, String UF, String tipo) {
		String url = null; 
		if(tipo.equals("normal"))
			url = urlServicosNormal.get(UF).get(idService);
		if(tipo.equals("homologacao"))
			url = urlServicosHomolgacao.get(UF).get(idService);
		if(tipo.equals("scan"))
			url = urlServicosScan.get(UF).get(idService);
		if(tipo.equals(PropriedadesSistema.ID_DPEC))
			url = urlServicosDpec.get(UF).get(idService);
		return url;		
	}
	
	
	/**
	 * Resolves the URL like obterURL but with no DPEC branch.
	 */
	public Dispatch<Source> criarDispatch(String idService, String UF, String tipo) {
		String url = null; 
		if(tipo.equals("normal"))
			url = urlServicosNormal.get(UF).get(idService);
		if(tipo.equals("homologacao"))
			url = urlServicosHomolgacao.get(UF).get(idService);
		if(tipo.equals("scan"))
			url = urlServicosScan.get(UF).get(idService);
		System.out.println(url);
		System.out.println("p"+portNames.get(url));
		System.out.println("n"+namespaceNames.get(url));

		QName portQName = new QName(namespaceNames.get(url),
				portNames.get(url));		
		// The service local name is fixed whatever the service id, so the WSDL at each URL must
		// declare its service under that name.
		QName serviceName = new QName(namespaceNames.get(url), "NfeRecepcao");
		MyServer servico = services.get(url);
		if (servico == null) {
			URL urlO = null;
			try {
				// A malformed URL is printed and the service is then built with a null WSDL
				// location.
				urlO = new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			servico = new MyServer(urlO, serviceName);			
			services.put(url, servico);
		}
		
		Hashtable<String, Dispatch<Source>>  dispatchesUF = dispatches.get(idService);
		// A newly made inner table is stored back below, so later calls for the same service id
		// find it and its cached Dispatch.
		if(dispatchesUF==null){
			dispatchesUF = new Hashtable<String, Dispatch<Source>>();
		}
		Dispatch<Source> dispatch = dispatchesUF.get(UF);
		if(dispatch == null){
			dispatch = servico.createDispatch(portQName, Source.class,
				 Service.Mode.PAYLOAD);
			dispatchesUF.put(UF, dispatch);
		}
		dispatches.put(idService, dispatchesUF);		 
		return dispatch;
	}

	/**
	 * These setters keep the passed tables themselves, so later changes the caller makes to them
	 * are seen here.
	 */
	public void setPortNames(Hashtable<String, String> portNames) {
		this.portNames = portNames;
	}

	public void setNamespaceNames(Hashtable<String, String> namespaceNames) {
		this.namespaceNames = namespaceNames;
	}

	public void setUrlServicosNormal(
			Hashtable<String, Hashtable<String, String>> urlServicosNormal) {
		this.urlServicosNormal = urlServicosNormal;
	}

	public void setUrlServicosScan(
			Hashtable<String, Hashtable<String, String>> urlServicosScan) {
		this.urlServicosScan = urlServicosScan;
	}	
	
	public void setUrlServicosHomolgacao(
			Hashtable<String, Hashtable<String, String>> urlServicosHomolgacao) {
		this.urlServicosHomolgacao = urlServicosHomolgacao;
	}



}
