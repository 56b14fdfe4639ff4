/*
 * Stand-in for java.rmi.activation, which left the JDK in Java 15. Patched into the java.rmi
 * module at compile and run time (see pom.xml). Only the members the project calls; activation
 * happens in the same JVM, there is no rmid.
 */
package java.rmi.activation;

import java.io.Serializable;
import java.util.Properties;

public final class ActivationGroupDesc implements Serializable {
    private static final long serialVersionUID = 1L;
    final Properties overrides;

    public ActivationGroupDesc(Properties overrides, CommandEnvironment cmd) {
        this.overrides = overrides;
    }

    public static class CommandEnvironment implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
