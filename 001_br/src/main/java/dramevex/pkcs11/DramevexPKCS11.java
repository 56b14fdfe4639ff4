package dramevex.pkcs11;

import dramevex.Main;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

/**
 * Assinador com a chave de um token/smart card PKCS#11, pelo provedor SunPKCS11 do JDK
 * configurado com o arquivo de configuracao dado (name=..., library=...).
 */
public class DramevexPKCS11 extends Main {

	/** PIN errado ou token ausente lancam IllegalArgumentException. */
	public DramevexPKCS11(String config, String pin) {
		super(abrirToken(config, pin), pin);
	}

	private static KeyStore abrirToken(String config, String pin) {
		try {
			Provider p = Security.getProvider("SunPKCS11").configure(config);
			Security.addProvider(p);
			KeyStore ks = KeyStore.getInstance("PKCS11", p);
			ks.load(null, pin.toCharArray());
			return ks;
		} catch (Exception e) {
			throw new IllegalArgumentException("Nao foi possivel abrir o token " + config + ": " + e.getMessage(), e);
		}
	}
}
