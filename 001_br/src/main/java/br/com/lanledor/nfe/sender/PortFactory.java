/*
 * Turns a service id, UF and environment type into a ready port: pick the URL table, resolve the
 * URL, build or reuse the cached Service for that URL, then create a typed port or a Dispatch from
 * it. The tables are injected through the setters before criarPort is used, and every URL in the
 * environment tables needs an entry in portNames, since a null local part makes the QName
 * constructor throw IllegalArgumentException. Services are cached by URL, while a new port is
 * created on every call.
 */
package br.com.lanledor.nfe.sender;

import br.com.lanledor.nfe.util.PropriedadesSistema;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

/**
 * Creates the JAX-WS port for a service of a UF. The URL comes from the table of the environment
 * (tipo: producao, homologacao, scan; UF "dpec" uses the DPEC tables); port name, namespace and
 * service name are looked up by URL. A service with a configured class gets a typed port built
 * from the service's WSDL, any other a SOAP 1.2 Dispatch of SAAJ messages. The endpoint URL is
 * left in the port's request context.
 */
public class PortFactory {
	/**
	 * These three tables are keyed by endpoint URL, not by service id: port local name, namespace
	 * and service local name.
	 */
	protected Hashtable<String, String> portNames = new Hashtable<String, String>();
	protected Hashtable<String, String> namespaceNames = new Hashtable<String, String>();
	protected Hashtable<String, String> nomeServico = new Hashtable<String, String>();
	/**
	 * Each environment table maps UF to (service id to URL); the DPEC tables are looked up with
	 * the ID_DPEC value as their UF key.
	 */
	protected Hashtable<String, Hashtable<String, String>> urlServicosNormal = new Hashtable<String, Hashtable<String, String>>();
	protected Hashtable<String, Hashtable<String, String>> urlServicosScan = new Hashtable<String, Hashtable<String, String>>();
	protected Hashtable<String, Hashtable<String, String>> urlServicosHomolgacao = new Hashtable<String, Hashtable<String, String>>();
	protected Hashtable<String, Hashtable<String, String>> urlServicosDpecHom = new Hashtable<String, Hashtable<String, String>>();
	protected Hashtable<String, Hashtable<String, String>> urlServicosDpecProd = new Hashtable<String, Hashtable<String, String>>();
	/**
	 * Service id to endpoint interface; an entry means a typed port from the WSDL, no entry means
	 * a Dispatch.
	 */
	protected Hashtable<String, Class> classServices = new Hashtable<String, Class>();
	/**
	 * Filled lazily by criarPort and never cleared, so later setter calls do not rebuild a Service
	 * already cached for a URL.
	 */
	private Hashtable<String, Service> servicos = new Hashtable<String, Service>();

	public Object criarPort(String idServico, String uf, String tipo) throws RemoteException {
		Hashtable<String, Hashtable<String, String>> tabela;
		// Prefix match, so any tipo starting with the homologation id counts; a null tipo falls
		// through to the normal production table.
		boolean homologacao = tipo != null && tipo.startsWith(PropriedadesSistema.ID_HOMOLOGACAO);
		// ID_DPEC as UF wins over SCAN, e.g. uf ID_DPEC with a homologation tipo selects
		// urlServicosDpecHom; homologation is checked before SCAN for the others.
		if (PropriedadesSistema.ID_DPEC.equals(uf))
			tabela = homologacao ? urlServicosDpecHom : urlServicosDpecProd;
		else if (homologacao)
			tabela = urlServicosHomolgacao;
		else if (tipo != null && tipo.startsWith(PropriedadesSistema.ID_SCAN))
			tabela = urlServicosScan;
		else
			tabela = urlServicosNormal;
		// A missing UF row and a missing service id both leave url null and end in the
		// RemoteException below.
		String url = tabela.get(uf) == null ? null : tabela.get(uf).get(idServico);
		if (url == null)
			throw new RemoteException("Servico " + idServico + " sem URL para UF " + uf + " (" + tipo + ")");

		String ns = namespaceNames.get(url);
		QName porta = new QName(ns, portNames.get(url));
		Class classe = classServices.get(idServico);
		Service servico = servicos.get(url);
		// First use of a URL builds its Service; later calls reuse it, so the WSDL is fetched once
		// per URL.
		if (servico == null) {
			QName nome = new QName(ns, nomeServico.get(url));
			if (classe != null) {
				try {
					// The WSDL is read here from url plus "?wsdl"; failures reading it surface as
					// WebServiceException, not RemoteException.
					servico = Service.create(new URL(url + "?wsdl"), nome);
				} catch (MalformedURLException e) {
					throw new RemoteException("URL invalida: " + url, e);
				}
			} else {
				// Without a WSDL the port is declared by hand with the SOAP 1.2 binding and the
				// endpoint URL.
				servico = Service.create(nome);
				servico.addPort(porta, SOAPBinding.SOAP12HTTP_BINDING, url);
			}
			servicos.put(url, servico);
		}
		BindingProvider port = classe != null ? (BindingProvider) servico.getPort(porta, classe)
				: servico.createDispatch(porta, SOAPMessage.class, Service.Mode.MESSAGE);
		// Invoker reads this address back to find the operation name for the URL; for a WSDL port
		// it also overrides the address in the WSDL.
		port.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
		return port;
	}

	public void setPortNames(Hashtable<String, String> portNames) {
		this.portNames = portNames;
	}

	public void setNamespaceNames(Hashtable<String, String> namespaceNames) {
		this.namespaceNames = namespaceNames;
	}

	public void setNomeServico(Hashtable<String, String> nomeServico) {
		this.nomeServico = nomeServico;
	}

	public void setClassServices(Hashtable<String, Class> classServices) {
		this.classServices = classServices;
	}

	public void setUrlServicosNormal(Hashtable<String, Hashtable<String, String>> urlServicosNormal) {
		this.urlServicosNormal = urlServicosNormal;
	}

	public void setUrlServicosScan(Hashtable<String, Hashtable<String, String>> urlServicosScan) {
		this.urlServicosScan = urlServicosScan;
	}

	public void setUrlServicosHomolgacao(Hashtable<String, Hashtable<String, String>> urlServicosHomolgacao) {
		this.urlServicosHomolgacao = urlServicosHomolgacao;
	}

	public void setUrlServicosDpecHom(Hashtable<String, Hashtable<String, String>> urlServicosDpecHom) {
		this.urlServicosDpecHom = urlServicosDpecHom;
	}

	public void setUrlServicosDpecProd(Hashtable<String, Hashtable<String, String>> urlServicosDpecProd) {
		this.urlServicosDpecProd = urlServicosDpecProd;
	}
}
