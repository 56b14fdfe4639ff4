/*
 * Registers a MensageiroJMX object on the JVM's platform MBean server under a fixed object name,
 * and looks that same name up again. register blocks its calling thread for good once registration
 * succeeds, so it must run on a thread that is allowed to stay parked. client only asks the shared
 * server field for the registered instance and logs, rather than throws, when the name is
 * malformed or nothing is registered under it. main runs only the lookup.
 */
package br.com.lanledor.nfe.mensageiro.jmx;

import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class MensageiroJMXAgent {

    /**
     * Set at construction so that client can query the server even when register has not run on
     * this object.
     */
    private MBeanServer mserver = ManagementFactory.getPlatformMBeanServer();
    private MensageiroJMX mensageiro;

    public MensageiroJMXAgent() {
    }

    public void register() {
        try {
            System.out.println("MBeanServer" + mserver.toString());
            // Fetching again gives the same platform server, since the platform MBeanServer is
            // created on the first call and reused after that.
            mserver =
                    ManagementFactory.getPlatformMBeanServer();
            System.out.println("MBeanServer" + mserver.toString());
            mensageiro = new MensageiroJMX();
            // This name must stay identical to the one client looks up, or the lookup ends in
            // InstanceNotFoundException.
            ObjectName name = new ObjectName("msn:type=msn,name=agente");
            // A second register in the same JVM makes this throw InstanceAlreadyExistsException,
            // which the generic catch below only prints.
            mserver.registerMBean(mensageiro, name);
            System.out.println("MBeanServer -> " + mserver.getMBeanInfo(name).getClassName());
            System.out.println("Waiting forever...");
            // Sleeping Long.MAX_VALUE milliseconds keeps the thread alive without end, and an
            // interrupt leaves through the catch.
            Thread.sleep(Long.MAX_VALUE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void client() {
        System.out.println("MBeanServer -> " + mserver.toString());

        try {
            ObjectName name = new ObjectName("msn:type=msn,name=agente");
            ObjectInstance obj = mserver.getObjectInstance(name);
            System.out.println("->" + obj.toString());
        } catch (MalformedObjectNameException ex) {
            Logger.getLogger(MensageiroJMXAgent.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NullPointerException ex) {
            Logger.getLogger(MensageiroJMXAgent.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstanceNotFoundException ex) {
            Logger.getLogger(MensageiroJMXAgent.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    private static void waitForEnterPressed() {
        try {
            System.out.println("Press  to continue...");
            System.in.read();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] argv) {
        MensageiroJMXAgent agent = new MensageiroJMXAgent();
        agent.client();
    }
}
