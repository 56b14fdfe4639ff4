package br.com.lanledor.nfe.serviceclients;

/**
 * Sets the JVM-wide JSSE properties for HTTPS with a client certificate: trust store (JKS) for
 * the authority's servers and PKCS#12 key store with the transmission certificate. They apply to
 * SSL contexts created after the call. A null argument leaves its property as it was.
 */
public class ConfigurarSSLProperties {

	public static void ajustarPropriedadesFwd(String trustStore, String keyStore, String senhaTrustStore, String senhaKeyStore) {
		ajustar("javax.net.ssl.trustStore", trustStore);
		// without a trust store (plain HTTP, JDK defaults) a password would break the default cacerts
		ajustar("javax.net.ssl.trustStorePassword", trustStore == null ? null : senhaTrustStore);
		ajustar("javax.net.ssl.keyStore", keyStore);
		ajustar("javax.net.ssl.keyStorePassword", senhaKeyStore);
		System.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
	}

	private static void ajustar(String propriedade, String valor) {
		if (valor != null)
			System.setProperty(propriedade, valor);
	}
}
