package dramevex;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Assinatura XML-DSig envelopada no padrao da NF-e: referencia "#"+Id do elemento assinado,
 * transformacoes enveloped-signature e C14N, RSA-SHA1 com digest SHA-1 e o certificado em
 * X509Data. A chave vem de um arquivo PKCS#12 (.pfx).
 */
public class Main implements DramevexInt {

	static {
		// SignatureValue e X509Certificate em uma linha so, sem quebras (&#13;).
		System.setProperty("com.sun.org.apache.xml.internal.security.ignoreLineBreaks", "true");
	}

	private PrivateKey chave;
	private X509Certificate certificado;
	/** Provedor da assinatura quando a chave esta num token (PKCS#11). */
	private Provider provedor;

	/** Le a primeira chave privada do arquivo PKCS#12; senha errada lanca IllegalArgumentException. */
	public Main(String pfx, String senha) {
		this(abrirPfx(pfx, senha), senha);
	}

	/** Usa a primeira entrada com chave privada do repositorio ja aberto. */
	protected Main(KeyStore ks, String senha) {
		try {
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				if (ks.isKeyEntry(alias)) {
					chave = (PrivateKey) ks.getKey(alias, senha.toCharArray());
					certificado = (X509Certificate) ks.getCertificate(alias);
					break;
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Nao foi possivel ler a chave privada: " + e.getMessage(), e);
		}
		if (chave == null)
			throw new IllegalArgumentException("Nenhuma chave privada no repositorio");
		if ("PKCS11".equalsIgnoreCase(ks.getType()))
			provedor = ks.getProvider();
	}

	private static KeyStore abrirPfx(String pfx, String senha) {
		try (InputStream in = new FileInputStream(pfx)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, senha.toCharArray());
			return ks;
		} catch (Exception e) {
			throw new IllegalArgumentException("Nao foi possivel abrir " + pfx + ": " + e.getMessage(), e);
		}
	}

	/** Assina cada elemento "tag" e poe a assinatura no elemento pai. */
	public String assina(String xml, String tag) throws RemoteException {
		try {
			return myAssina(xml, tag, null);
		} catch (Exception e) {
			throw new RemoteException("Erro ao assinar " + tag + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Assina cada elemento "tag" e poe a assinatura no ancestral mais proximo chamado
	 * "parentTag" (ou no pai quando parentTag e null ou nao existe).
	 */
	public String myAssina(String xml, String tag, String parentTag) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		NodeList nos = doc.getElementsByTagNameNS("*", tag);
		if (nos.getLength() == 0)
			throw new IllegalArgumentException("Elemento " + tag + " nao encontrado");
		List<Element> elementos = new ArrayList<Element>();
		for (int i = 0; i < nos.getLength(); i++)
			elementos.add((Element) nos.item(i));
		for (Element el : elementos)
			assinar(el, destino(el, parentTag));

		doc.setXmlStandalone(true);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xml.trim().startsWith("<?xml") ? "no" : "yes");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(doc), new StreamResult(sw));
		return sw.toString();
	}

	private static Node destino(Element el, String parentTag) {
		for (Node n = el.getParentNode(); parentTag != null && n instanceof Element; n = n.getParentNode())
			if (parentTag.equals(n.getLocalName()))
				return n;
		// O elemento raiz recebe a propria assinatura.
		return el.getParentNode() instanceof Element ? el.getParentNode() : el;
	}

	private void assinar(Element el, Node pai) throws Exception {
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		String atributoId = el.hasAttribute("Id") ? "Id" : el.hasAttribute("id") ? "id" : null;
		String uri = "";
		if (atributoId != null) {
			el.setIdAttribute(atributoId, true);
			uri = "#" + el.getAttribute(atributoId);
		}
		List<Transform> transforms = Arrays.asList(
				fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
				fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
		Reference ref = fac.newReference(uri, fac.newDigestMethod(DigestMethod.SHA1, null), transforms, null, null);
		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(certificado))));
		DOMSignContext ctx = new DOMSignContext(chave, pai);
		if (provedor != null)
			ctx.setProperty("org.jcp.xml.dsig.internal.dom.SignatureProvider", provedor);
		fac.newXMLSignature(si, ki).sign(ctx);
	}
}
