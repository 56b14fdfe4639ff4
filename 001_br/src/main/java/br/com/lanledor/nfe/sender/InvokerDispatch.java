package br.com.lanledor.nfe.sender;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.Dispatch;
import javax.xml.ws.soap.SOAPBinding;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.xml.ws.developer.WSBindingProvider;

/**
 * Sends a request through a SOAP Dispatch (SAAJ messages). The message follows the port's
 * binding (SOAP 1.1 or 1.2); the header holds {prefix}CabecMsg and the body {prefix}DadosMsg,
 * both in the port's namespace, with prefix "sce" for the DPEC (SCE) service and "nfe" otherwise.
 */
public class InvokerDispatch {

	/** Returns the whole answer envelope as text. */
	public String invoke(Dispatch<SOAPMessage> dispatch, String cabecalho, String dados, String idServico) {
		String ns = namespace(dispatch);
		String id = idServico == null ? "" : idServico.toUpperCase();
		String p = id.contains("DPEC") || id.contains("SCE") ? "sce" : "nfe";
		String cab = cabecalho == null ? null
				: "<" + p + "CabecMsg xmlns=\"" + ns + "\">" + semDeclaracao(cabecalho) + "</" + p + "CabecMsg>";
		String corpo = "<" + p + "DadosMsg xmlns=\"" + ns + "\">" + semDeclaracao(dados) + "</" + p + "DadosMsg>";
		try {
			return texto(enviar(dispatch, cab, corpo).getSOAPPart(), false);
		} catch (Exception e) {
			throw new RuntimeException("Falha no envio a " + idServico + ": " + e.getMessage(), e);
		}
	}

	/** Builds the message from the header and body fragments (the header may be null) and sends it. */
	SOAPMessage enviar(Dispatch<SOAPMessage> dispatch, String cabecalho, String corpo) throws Exception {
		SOAPMessage msg = ((SOAPBinding) dispatch.getBinding()).getMessageFactory().createMessage();
		if (cabecalho != null) {
			msg.getSOAPHeader().appendChild(
					msg.getSOAPPart().importNode(documento(cabecalho).getDocumentElement(), true));
		} else {
			msg.getSOAPHeader().detachNode();
		}
		msg.getSOAPBody().addDocument(documento(corpo));
		msg.saveChanges();
		return dispatch.invoke(msg);
	}

	static String namespace(Dispatch<?> dispatch) {
		return ((WSBindingProvider) dispatch).getPortInfo().getPortName().getNamespaceURI();
	}

	/** Drops a leading XML declaration so the text can be placed inside another element. */
	static String semDeclaracao(String xml) {
		if (xml == null)
			return "";
		xml = xml.trim();
		if (xml.startsWith("<?xml"))
			xml = xml.substring(xml.indexOf("?>") + 2);
		return xml;
	}

	static Document documento(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	static String texto(Node n, boolean semDeclaracao) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		if (semDeclaracao)
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(n), new StreamResult(sw));
		return sw.toString();
	}
}
