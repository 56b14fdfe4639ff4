package br.com.lanledor.nfe.mensageiro.jmx;

/**
 *
 * Interface para fornecer comunicacao com o Mensageiro
 *
 */
public interface MensageiroJMXMBean {

    /**
     * Management operations that JMX exposes for the MensageiroJMX MBean.
     */
    int getCacheSize();

    void setCacheSize(int size);

    void actualiarParametros();

    void enviarNota(String nota);
}
