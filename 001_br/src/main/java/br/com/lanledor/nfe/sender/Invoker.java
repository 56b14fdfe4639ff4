package br.com.lanledor.nfe.sender;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Dispatch;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Calls a service on a port made by PortFactory and returns the answer document (e.g. the
 * retEnviNFe) as text.
 * <ul>
 * <li>Dispatch port: the body is {operacao}(nfeCabecMsg, nfeDadosMsg) in the port's namespace
 * when an operation name is configured for the URL, otherwise nfeCabecMsg goes to the SOAP header
 * and nfeDadosMsg to the body. The answer is the first NF-e element in the answer body, or the
 * body text when the service returns the document as a string.</li>
 * <li>Typed port: the configured operation is called with (cabecalho, xml), or (xml) when it takes
 * one argument.</li>
 * </ul>
 */
public class Invoker {

	private static final String NFE = "http://www.portalfiscal.inf.br/nfe";

	/** URL -> operation name */
	private Hashtable<String, String> operationNames = new Hashtable<String, String>();
	/** service id -> service endpoint interface */
	private Hashtable<String, Class> classServices = new Hashtable<String, Class>();
	private InvokerDispatch dispatcher = new InvokerDispatch();

	@SuppressWarnings("unchecked")
	public String invokePort(String idServico, Object port, String cabecalho, String xml) throws RemoteException {
		String url = (String) ((BindingProvider) port).getRequestContext().get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
		String operacao = operationNames.get(url);
		try {
			if (port instanceof Dispatch) {
				Dispatch<SOAPMessage> dispatch = (Dispatch<SOAPMessage>) port;
				String ns = InvokerDispatch.namespace(dispatch);
				String cab = InvokerDispatch.semDeclaracao(cabecalho);
				String dados = InvokerDispatch.semDeclaracao(xml);
				SOAPMessage resposta;
				if (operacao != null) {
					resposta = dispatcher.enviar(dispatch, null, "<" + operacao + " xmlns=\"" + ns + "\"><nfeCabecMsg>" + cab
							+ "</nfeCabecMsg><nfeDadosMsg>" + dados + "</nfeDadosMsg></" + operacao + ">");
				} else {
					resposta = dispatcher.enviar(dispatch, "<nfeCabecMsg xmlns=\"" + ns + "\">" + cab + "</nfeCabecMsg>",
							"<nfeDadosMsg xmlns=\"" + ns + "\">" + dados + "</nfeDadosMsg>");
				}
				return documentoResposta(resposta.getSOAPBody());
			}
			Class sei = classServices.get(idServico);
			for (Method m : (sei != null ? sei : port.getClass()).getMethods()) {
				if (m.getName().equals(operacao)) {
					Object r = m.getParameterTypes().length == 2 ? m.invoke(port, cabecalho, xml) : m.invoke(port, xml);
					return r == null ? null : r.toString();
				}
			}
			throw new IllegalStateException("Operacao " + operacao + " nao encontrada para " + idServico);
		} catch (Exception e) {
			throw new RemoteException("Falha no servico " + idServico + " (" + url + ")", e);
		}
	}

	private static String documentoResposta(SOAPBody body) throws Exception {
		NodeList nos = body.getElementsByTagNameNS(NFE, "*");
		if (nos.getLength() > 0)
			return InvokerDispatch.texto((Element) nos.item(0), true);
		return body.getTextContent().trim();
	}

	public void setOperationNames(Hashtable<String, String> operationNames) {
		this.operationNames = operationNames;
	}

	public void setClassServices(Hashtable<String, Class> classServices) {
		this.classServices = classServices;
	}
}
