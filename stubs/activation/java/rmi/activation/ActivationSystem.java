/*
 * Stand-in for java.rmi.activation, which left the JDK in Java 15. Patched into the java.rmi
 * module at compile and run time (see pom.xml). Only the members the project calls; activation
 * happens in the same JVM, there is no rmid.
 */
package java.rmi.activation;

import java.rmi.RemoteException;

public interface ActivationSystem {
    ActivationGroupID registerGroup(ActivationGroupDesc desc) throws ActivationException, RemoteException;
}
