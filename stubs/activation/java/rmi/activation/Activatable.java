/*
 * Stand-in for java.rmi.activation, which left the JDK in Java 15. Patched into the java.rmi
 * module at compile and run time (see pom.xml). Only the members the project calls; activation
 * happens in the same JVM, there is no rmid.
 */
package java.rmi.activation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class Activatable {

    /**
     * Exports a stub for the described class; the object itself is built through its
     * (ActivationID, MarshalledObject) constructor on the first call that reaches the stub.
     */
    public static Remote register(ActivationDesc desc) throws ActivationException, RemoteException {
        if (ActivationGroup.current == null) {
            throw new ActivationException("no activation group", null);
        }
        final Class<?> cls;
        try {
            cls = Class.forName(desc.className, false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ActivationException("cannot load " + desc.className, e);
        }
        Set<Class<?>> remotes = new LinkedHashSet<>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (Remote.class.isAssignableFrom(i)) {
                    remotes.add(i);
                }
            }
        }
        InvocationHandler lazy = new InvocationHandler() {
            private Object target;

            public synchronized Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (target == null) {
                    target = cls.getConstructor(ActivationID.class, MarshalledObject.class)
                            .newInstance(new ActivationID(desc), desc.data);
                }
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        Remote local = (Remote) Proxy.newProxyInstance(cls.getClassLoader(), remotes.toArray(new Class<?>[0]), lazy);
        return UnicastRemoteObject.exportObject(local, 0);
    }
}
