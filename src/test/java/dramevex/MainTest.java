/*
 * Checks dramevex.Main's XML signing against the JDK's own XML digital signature validator, using
 * a throwaway PKCS#12 key created once per class with the JDK's keytool. The signed NF-e is parsed
 * namespace-aware, and the signature's position, reference URI and certificate count are checked
 * before the cryptographic check with the key pair's public key. A second test expects a wrong
 * password to make the constructor fail.
 */
package dramevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class MainTest {

	@ClassRule
	public static TemporaryFolder pasta = new TemporaryFolder();
	private static String pfx;

	private static final String ID = "NFe35240111222333000181550010000001231876543214";
	/**
	 * A minimal NF-e whose infNFe Id is the element to be signed.
	 */
	private static final String NFE = "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe Id=\"" + ID
			+ "\" versao=\"4.00\"><ide><cUF>35</cUF><nNF>123</nNF></ide><emit><CNPJ>11222333000181</CNPJ></emit>"
			+ "</infNFe></NFe>";

	/** PKCS#12 descartavel, gerado com o keytool do proprio JDK. */
	@BeforeClass
	public static void criarCertificado() throws Exception {
		pfx = new File(pasta.getRoot(), "teste.pfx").getAbsolutePath();
		// keytool runs as a child process from the running JDK's java.home, making a one-day RSA
		// 2048 key under alias nfe.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "nfe", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1", "-dname", "CN=Teste NFe",
				"-storetype", "PKCS12", "-keystore", pfx, "-storepass", "senha123", "-keypass", "senha123")
				.inheritIO().start();
		// Exit code 0 means the keystore file was written; any other code stops the class before
		// the tests run.
		assertEquals(0, p.waitFor());
	}

	@Test
	public void assinaturaValidaPeloXmlDsigDoJdk() throws Exception {
		// Signs the element named infNFe inside NFE with the generated certificate.
		String assinado = new Main(pfx, "senha123").assina(NFE, "infNFe");

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(assinado)));
		Element inf = (Element) doc.getElementsByTagNameNS("*", "infNFe").item(0);
		// The DOM parser does not treat Id as an ID attribute on its own; without this the #NFe...
		// reference would not resolve during validation.
		inf.setIdAttribute("Id", true);
		Element sig = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
		// The Signature element must be a child of NFe, a sibling of infNFe, not nested inside it.
		assertEquals("NFe", sig.getParentNode().getLocalName());
		assertEquals("#" + ID, ((Element) sig.getElementsByTagNameNS(XMLSignature.XMLNS, "Reference").item(0))
				.getAttribute("URI"));
		// The signature must embed exactly one X509 certificate.
		assertEquals(1, sig.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate").getLength());

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(pfx)) {
			ks.load(in, "senha123".toCharArray());
		}
		X509Certificate cert = (X509Certificate) ks.getCertificate("nfe");
		// The context is bound to the Signature element and validates with the certificate's
		// public key.
		DOMValidateContext ctx = new DOMValidateContext(cert.getPublicKey(), sig);
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE); // NF-e usa SHA-1
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx));
	}

	@Test(expected = IllegalArgumentException.class)
	public void senhaErradaFalha() {
		// Building Main with the wrong password must throw IllegalArgumentException, so the
		// certificate is loaded in the constructor.
		new Main(pfx, "errada");
	}
}
