/*
 * Builds a Java keystore holding the TLS certificates of the web service hosts listed in a
 * myroot.xml file. That file sits beside the configured services file. The constructor gets a
 * manager proxy, reads production ("1") and homologation ("2") URLs, and calls doIt. doIt reduces
 * the URLs to distinct host[:port] strings. generateCertificate then handshakes with each host,
 * captures the server chain through SavingTrustManager, and adds a certificate to an in-memory
 * keystore. It writes that keystore to the truststore path the manager reports, logging each step
 * to stdout and the view.
 */
package br.com.ixdeno.cockpitrap.util;

import br.com.lanledor.nfe.util.data.ServicosConfig;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.views.GeraMyRootView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class GenerateSefazWSCerts {

	ManagerProxy manager;
	ServicosConfig conf;
	/**
	 * Selects the environments to process: null means both, "1" only production, "2" only
	 * homologation.
	 */
	private String p_Ambiente;
	private String[] urlsProducao;
	private String[] urlsHomologacao;
	private GeraMyRootView view;

	public GenerateSefazWSCerts(GeraMyRootView view) {
		this(view, null);
	}

	/**
	 * All the work happens here. If myroot.xml does not exist, only the configuration is read and
	 * nothing is generated.
	 */
	public GenerateSefazWSCerts(GeraMyRootView view, String ambiente) {
		this.view = view;
		if (view != null)
			manager = view.manager;
		else
			manager = ClientSession.getInstance().getManagerproxy();
		try {
			conf = manager.obterServicosConfig();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		String myrootPath = conf.getArquivoServicos();

		// Scans backwards for the last separator and swaps the file name for myroot.xml, so
		// "/opt/nfe/servicos.xml" becomes "/opt/nfe/myroot.xml". If there is no separator, the
		// path stays unchanged.
		int i = 0;
		for (i = myrootPath.length() - 1; i >= 0; i--)
			if (myrootPath.charAt(i) == File.separatorChar) {
				myrootPath = myrootPath.substring(0, i + 1) + "myroot.xml";
				break;
			}

		File fileMyRoot = new File(myrootPath);
		if (fileMyRoot.exists()) {
			this.urlsProducao = getUrls("1", myrootPath);
			this.urlsHomologacao = getUrls("2", myrootPath);

			this.p_Ambiente = ambiente;

			try {
				doIt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void doIt() {
		ArrayList<String> list = new ArrayList<String>();
		if (p_Ambiente == null || p_Ambiente.equals("1")) {
			for (String sUrl : urlsProducao) {
				String url = sUrl;
				url = url.substring(url.indexOf("//") + 2);
				url = url.substring(0, url.indexOf("/"));
				if (!list.contains(url))
					list.add(url);
			}
		}

		if (p_Ambiente == null || p_Ambiente.equals("2")) {
			for (String sUrl : urlsHomologacao) {
				String url = sUrl;
				url = url.substring(url.indexOf("//") + 2);
				url = url.substring(0, url.indexOf("/"));
				if (!list.contains(url))
					list.add(url);
			}
		}

		String[] passphrases = new String[list.size()];
		list.toArray(passphrases);
		generateCertificate(passphrases);
	}

	/**
	 * Loading with a null stream starts an empty keystore. Each host gets a fresh SSLContext whose
	 * default trust manager is built from ks, so certificates added for earlier hosts already
	 * count as trusted for later ones.
	 */
	private void generateCertificate(String[] passphrases) {
		String myrootPath = "";
		try {

			myrootPath = manager.obterTrustStore();
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

			char[] store = "crhisn".toCharArray();
			ks.load(null, store);

			for (String passphrase : passphrases) {

				// An entry without a ":port" part uses port 443.
				String[] conexao = passphrase.split(":");
				String host = conexao[0];
				int port = (conexao.length == 1) ? 443 : Integer
						.parseInt(conexao[1]);

				SSLContext context = SSLContext.getInstance("TLS");
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(ks);
				X509TrustManager defaultTrustManager = (X509TrustManager) tmf
						.getTrustManagers()[0];
				SavingTrustManager tm = new SavingTrustManager(
						defaultTrustManager);
				context.init(null, new TrustManager[] { tm }, null);
				SSLSocketFactory factory = context.getSocketFactory();

				System.out.println("Opening connection to " + host + ":"
						+ port + "...");
				view.addLogMessage("Opening connection to " + host + ":" + port
						+ "...");
				
				SSLSocket socket = (SSLSocket) factory
						.createSocket(host, port);
				// Reads wait at most 10 s. A timeout skips the host entirely, so nothing is added
				// for it.
				socket.setSoTimeout(10000);
				try {
					System.out.println("Starting SSL handshake...");
					view.addLogMessage("Starting SSL handshake...");
					// There is no continue after success, so even a trusted host falls through and
					// has its certificate stored.
					socket.startHandshake();
					socket.close();
					System.out.println();
					System.out.println("No errors, certificate is already trusted");
					view.addLogMessage("");
					view.addLogMessage("No errors, certificate is already trusted");
				} catch (SocketTimeoutException eTimeout) {
					// skip hosts that do not answer in time
					continue;
				} catch (SSLException e) {
					// The chain was recorded before the delegate threw, so the code goes on to
					// store it.
					System.out.println("Certificate chain needed");
					view.addLogMessage("Certificate chain needed");
				}

				// A null chain means checkServerTrusted never ran. The method then returns at
				// once, and no keystore file is written for any host.
				X509Certificate[] chain = tm.chain;
				if (chain == null) {
					System.out
							.println("Could not obtain server certificate chain");
					view.addLogMessage("Could not obtain server certificate chain");
					return;
				}

				System.out.println();
				System.out.println("Server sent " + chain.length
						+ " certificate(s):");
				System.out.println();
				view.addLogMessage("");
				view.addLogMessage("Server sent " + chain.length + " certificate(s):");
				view.addLogMessage("");

				// Each certificate's encoding is hashed and the hex digests are logged. These
				// values only appear in the log and do not affect what is stored.
				MessageDigest sha1 = MessageDigest.getInstance("SHA1");
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				for (int certIndex = 0; certIndex < chain.length; certIndex++) {
					X509Certificate cert = chain[certIndex];
					System.out.println(" " + (certIndex + 1) + " Subject "
							+ cert.getSubjectDN());
					System.out.println("   Issuer  " + cert.getIssuerDN());
					view.addLogMessage(" " + (certIndex + 1) + " Subject "
							+ cert.getSubjectDN());
					view.addLogMessage("   Issuer  " + cert.getIssuerDN());
					sha1.update(cert.getEncoded());
					System.out.println("   sha1    "
							+ toHexString(sha1.digest()));
					view.addLogMessage("   sha1    "
							+ toHexString(sha1.digest()));
					md5.update(cert.getEncoded());
					System.out.println("   md5     "
							+ toHexString(md5.digest()));
					System.out.println();
					view.addLogMessage("   md5     "
							+ toHexString(md5.digest()));
					view.addLogMessage("");
				}

				System.out.println("Enter certificate to add to trusted keystore");
				view.addLogMessage("Enter certificate to add to trusted keystore");
				// Only chain[0], the certificate the server presents for itself, is stored. Its
				// alias is the host without the port plus "-1", for example "host.example-1";
				// setting an existing alias replaces that entry.
				int k = 0;
				X509Certificate cert = chain[k];
				String alias = host + "-" + (k + 1);
				ks.setCertificateEntry(alias, cert);

				System.out.println();
				System.out.println(cert);
				System.out.println();
				System.out.println("Added certificate to keystore using alias '"
						+ alias + "'");
				view.addLogMessage("");
				view.addLogMessage(cert.toString());
				view.addLogMessage("");
				view.addLogMessage("Added certificate to keystore using alias '"
						+ alias + "'");
				
			}
			// The keystore is written once after all hosts, using the password it was loaded with.
			// Any listed failure is shown to the user as an "Erro" message with the exception
			// text.
			File file = new File(myrootPath);
			OutputStream out = new FileOutputStream(file);
			ks.store(out, store);
			out.close();
			System.out.println();
			System.out.println(myrootPath + " gerado com sucesso !");
			view.addLogMessage("");
			view.addLogMessage(myrootPath + " gerado com sucesso !");

			view.showMessage(myrootPath + " gerado com sucesso !",
					"Sucesso");

		} catch (KeyStoreException e) {
			e.printStackTrace();
			view.showMessage(myrootPath + " nao pode ser gerado !\n"
					+ e.getMessage(), "Erro");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			view.showMessage(myrootPath + " nao pode ser gerado !\n"
					+ e.getMessage(), "Erro");
		} catch (CertificateException e) {
			e.printStackTrace();
			view.showMessage(myrootPath + " nao pode ser gerado !\n"
					+ e.getMessage(), "Erro");
		} catch (IOException e) {
			e.printStackTrace();
			view.showMessage(myrootPath + " nao pode ser gerado !\n"
					+ e.getMessage(), "Erro");
		} catch (KeyManagementException e) {
			e.printStackTrace();
			view.showMessage(myrootPath + " nao pode ser gerado !\n"
					+ e.getMessage(), "Erro");
		}
	}

	private static final char[] HEXDIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Each byte is masked to 0..255 and written as two lowercase hex digits and a space, so -1
	 * becomes "ff ". The result therefore ends with a space.
	 */
	private static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int b : bytes) {
			b &= 0xff;
			sb.append(HEXDIGITS[b >> 4]);
			sb.append(HEXDIGITS[b & 15]);
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Wraps the default trust manager and records the chain before delegating. The chain is kept
	 * even when the delegate rejects it and the handshake fails.
	 */
	private static class SavingTrustManager implements X509TrustManager {

		private final X509TrustManager tm;
		private X509Certificate[] chain;

		SavingTrustManager(X509TrustManager tm) {
			this.tm = tm;
		}

		public X509Certificate[] getAcceptedIssuers() {
			throw new UnsupportedOperationException();
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			throw new UnsupportedOperationException();
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// keep the chain so it can be added to the keystore even if not trusted
			this.chain = chain;
			tm.checkServerTrusted(chain, authType);
		}
	}

	/**
	 * Parses the file with external entities disabled. "1" reads producao elements and any other
	 * value reads homologacao elements. From each one it gathers the trimmed text of child
	 * elements whose first attribute is non-empty and whose first child has non-blank text. Text
	 * children return null attributes and are skipped.
	 */
	public String[] getUrls(String ambiente, String filename) {

		ArrayList<String> urls = new ArrayList<String>();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = builder.parse(new FileInputStream(filename));
			d.getDocumentElement().normalize();

			NodeList amb = d.getElementsByTagName(ambiente.equals("1") ? "producao"
					: "homologacao");
			for (int i = 0; i < amb.getLength(); i++) {

				try {
					Node urlNode = amb.item(i);
					Node ufNode = urlNode.getParentNode();
					Node sigla = ufNode.getChildNodes().item(1);
					sigla = sigla.getChildNodes().item(0);
					urlNode = amb.item(i);
					for (int j = 0; j < urlNode.getChildNodes().getLength(); j++) {
						if (urlNode.getChildNodes().item(j).getAttributes() != null) {

							if (!urlNode.getChildNodes().item(j)
									.getAttributes().item(0).getNodeValue()
									.equals("")) {

								if ((urlNode.getChildNodes().item(j)
										.getFirstChild() != null)
										&& (!urlNode.getChildNodes().item(j)
												.getFirstChild().getNodeValue()
												.toString().trim().equals(""))) {

									urls.add(urlNode
											.getChildNodes().item(j)
											.getFirstChild().getNodeValue()
											.toString().trim());
								}

							}

						}

					}
				} catch (DOMException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();

		} catch (SAXException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}

		// A parse failure is printed, and the URLs gathered so far are returned, possibly as an
		// empty array.
		Object[] objArr = urls.toArray();
		String[] result = Arrays.copyOf(objArr, objArr.length, String[].class);
		return result;
	}

	/**
	 * Runs for both environments with no view, taking the manager proxy from ClientSession.
	 */
	public static final void main(String[] args) {
		new GenerateSefazWSCerts(null);
	}
}
