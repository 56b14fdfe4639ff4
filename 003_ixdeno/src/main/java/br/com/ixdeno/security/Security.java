/*
 * Installs a JVM-wide SecurityManager on construction, then points java.security.policy at
 * /rmi_security.policy and turns on access and failure debug output.
 */
package br.com.ixdeno.security;

public class Security {

	public Security() {

		System.setSecurityManager(new SecurityManager());
		String policy = "/rmi_security.policy";

		// Both branches write the same two properties, so the property is left alone only when it
		// already equals the policy path.
		if (System.getProperty("java.security.policy") == null) {
			System.setProperty("java.security.policy", policy);
			System.setProperty("java.security.debug", "access,failure");
		} else if (!System.getProperty("java.security.policy").equals(policy)) {
			System.setProperty("java.security.policy", policy);
			System.setProperty("java.security.debug", "access,failure");
		}
	}
}
