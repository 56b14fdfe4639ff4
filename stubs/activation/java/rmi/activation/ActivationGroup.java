/*
 * Stand-in for java.rmi.activation, which left the JDK in Java 15. Patched into the java.rmi
 * module at compile and run time (see pom.xml). Only the members the project calls; activation
 * happens in the same JVM, there is no rmid.
 */
package java.rmi.activation;

/** The one group of this JVM: registering and creating it only records its description. */
public abstract class ActivationGroup {
    static ActivationGroupID current;

    private static final ActivationSystem SYSTEM = ActivationGroupID::new;

    public static ActivationSystem getSystem() {
        return SYSTEM;
    }

    public static synchronized ActivationGroup createGroup(ActivationGroupID id, ActivationGroupDesc desc, long incarnation)
            throws ActivationException {
        if (current != null) {
            throw new ActivationException("group already created", null);
        }
        if (desc.overrides != null) {
            System.getProperties().putAll(desc.overrides);
        }
        current = id;
        return null;
    }
}
