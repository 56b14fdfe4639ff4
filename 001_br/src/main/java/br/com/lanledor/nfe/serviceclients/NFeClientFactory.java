/*
 * Caches one web service client per CNPJ and client class, each built by reflection from the CNPJ
 * and an endpoint URL taken from a per-CNPJ table of normal URLs, with a second table holding Scan
 * URLs. The restart methods walk the cached clients and pass each one its normal or Scan URL
 * through reInicializarServico. URL lookups index the tables by CNPJ directly, so setServicosCNPJ
 * and setServicosCNPJScan must supply an entry for a CNPJ before it is used. Separately, TLS
 * socket factories are built from a PKCS#12 keystore and cached per CNPJ in socketFactoy.
 */
package br.com.lanledor.nfe.serviceclients;

import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;
import java.util.Hashtable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Klasse que cria um cliente do web service de acardo com o seu CNPJ, esta
 * classe usa o Cache para evitar retrabalho.
 */
public class NFeClientFactory {

	/**
	 * CNPJ to (client class to cached client); a failed construction leaves an empty inner table
	 * here for that CNPJ.
	 */
	public static Hashtable<String, Hashtable<Class, NFeClient>> clientesCNPJ = new Hashtable<String, Hashtable<Class, NFeClient>>();
	public static Hashtable<String, SSLSocketFactory> socketFactoy = new Hashtable<String, SSLSocketFactory>();
	/**
	 * CNPJ to (client class to normal endpoint URL); the setter replaces the reference, so later
	 * edits to the passed table are seen here.
	 */
	private static Hashtable<String, Hashtable<Class, String>> servicosCNPJ = new Hashtable<String, Hashtable<Class, String>>();
	/**
	 * Same shape as servicosCNPJ, but holding the Scan URLs used by the reiniciar*Scan methods.
	 */
	private static Hashtable<String, Hashtable<Class, String>> servicosCNPJScan = new Hashtable<String, Hashtable<Class, String>>();
	

	/**
	 * Metodo para cirar instancia do servcio de integracao
	 * 
	 * @param c
	 *            tipo de Classe que o servico ira implementar
	 * @param cnpj
	 *            cnpj do emitente
	 * @return instancia do servico
	 */
	public static NFeClient criarCliente(Class c, String cnpj) {
		// cria conexão c/ WebService
		Hashtable<Class, NFeClient> clientes = clientesCNPJ.get(cnpj);
		// A new inner table is only stored in clientesCNPJ once a client is built, so the first
		// success registers it.
		if (clientes == null) {
			clientes = new Hashtable<Class, NFeClient>();
		}
		NFeClient cliente = clientes.get(c);
		if (cliente != null) {
			return cliente;
		}
		try {
			// Each client class must have a public constructor taking (String cnpj, String url).
			Constructor construtor = c.getConstructor(new Class[] {String.class, String.class });
			// obterURL throws NullPointerException when the CNPJ has no entry in servicosCNPJ;
			// that exception is not among the catches below, so it reaches the caller.
			cliente = (NFeClient) construtor.newInstance(new Object[] {cnpj, obterURL(c, cnpj) });
			clientes.put(c, cliente);
			clientesCNPJ.put(cnpj, clientes); // salva no cnpj
			return cliente;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e2) {
			e2.printStackTrace();
		} catch (InvocationTargetException e3) {
			e3.printStackTrace();
		}
		// After any reflective failure, the CNPJ's table is replaced by an empty one, dropping
		// clients already cached for other classes under that CNPJ, and null is returned.
		clientesCNPJ.put(cnpj, new Hashtable<Class, NFeClient>());
		return null;
	}
	
	/**
	 * Points every cached client of one CNPJ at its Scan URL; a CNPJ with no cached table gives
	 * NullPointerException, and the loop stops at the first client whose reinitialisation throws.
	 */
	public static void reiniciarClientesScan(String cnpj) throws Exception {
		Hashtable<Class, NFeClient> servicos = clientesCNPJ.get(cnpj);
		for (Class c : servicos.keySet() ) {
			servicos.get(c).reInicializarServico(obterURLScan(c, cnpj));
		}
		
	}
	
	/**
	 * Same as reiniciarClientesScan, applied to every CNPJ that has a cached table.
	 */
	public static void reiniciarTodosClientesScan() throws Exception {
		for (String cnpj : clientesCNPJ.keySet()) {
			Hashtable<Class, NFeClient> servicos = clientesCNPJ.get(cnpj);
			for (Class c : servicos.keySet() ) {
				servicos.get(c).reInicializarServico(obterURLScan(c, cnpj));
			}
		}
	}
	
/**
 * Mirror of reiniciarTodosClientesScan that restores the normal URLs.
 */
public static void reiniciarTodosClientesNormal() throws Exception {
		for (String cnpj : clientesCNPJ.keySet()) {
			Hashtable<Class, NFeClient> servicos = clientesCNPJ.get(cnpj);
			for (Class c : servicos.keySet() ) {
				servicos.get(c).reInicializarServico(obterURL(c, cnpj));
			}
		}
	}
	
	public static void reiniciarClientesNormal(String cnpj) throws Exception {
		Hashtable<Class, NFeClient> servicos = clientesCNPJ.get(cnpj);
		for (Class c : servicos.keySet() ) {
			servicos.get(c).reInicializarServico(obterURL(c, cnpj));
		}
		
	}
	/**
	 * Returns null when the CNPJ is known but no URL is mapped for the class.
	 */
	public static String obterURL(Class c, String CNPJ) {
		return servicosCNPJ.get(CNPJ).get(c);
	}
	
	public static String obterURLScan(Class c, String CNPJ) {
		String url = servicosCNPJScan.get(CNPJ).get(c);
		return url;
	}

	/**
	 * The same PKCS#12 file and password serve as both key material and trust store, and the
	 * resulting TLS context's socket factory is returned.
	 */
	public static SSLSocketFactory obterContext(String cnpj, String password)
			throws Exception {
		// Creating The KeyStore object
		KeyStore keyStore = KeyStore.getInstance("pkcs12");
		// Loading the KeyStore object

		FileInputStream keyFile = new FileInputStream(
				"/home/usuario/codecamp/certificado/cert.pfx");
		keyStore.load(keyFile, password.toCharArray());

		// The key manager factory is requested under the algorithm name "PKCS11" and initialised
		// with the PKCS#12 keystore loaded above.
		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance("PKCS11");

		keyManagerFactory.init(keyStore, password.toCharArray());

		String trustStorePath = "/home/usuario/codecamp/certificado/cert.pfx";
		// Creating The KeyStore object //
		KeyStore trustStore = KeyStore.getInstance("pkcs12");
		// Loading the KeyStore object //
		FileInputStream trustFile = new FileInputStream(trustStorePath);
		trustStore.load(trustFile, password.toCharArray());
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(trustStore);

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagerFactory.getKeyManagers(), trustManagerFactory
				.getTrustManagers(), null);

		return context.getSocketFactory();
	}

	/**
	 * Failures are only printed, so nothing is stored and a later socketFactoy.get for this CNPJ
	 * returns null.
	 */
	public static void criarSocketFactory(String cnpj, String password) {
		try {
			socketFactoy.put(cnpj, obterContext(cnpj, password));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setServicosCNPJ(
			Hashtable<String, Hashtable<Class, String>> servicosCNPJ) {
		NFeClientFactory.servicosCNPJ = servicosCNPJ;
	}

	public static void setServicosCNPJScan(
			Hashtable<String, Hashtable<Class, String>> servicosCNPJScan) {
		NFeClientFactory.servicosCNPJScan = servicosCNPJScan;
	}

}
