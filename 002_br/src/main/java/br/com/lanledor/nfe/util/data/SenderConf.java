/*
 * Holds the web-service settings the Sender needs, as serializable tables. Five flat tables give
 * the port name, namespace, operation, service name and class for each URL or service id. Five
 * two-level tables give the URLs by UF and service, one table per environment: production,
 * homologation, SCAN, DPEC homologation and DPEC production. Each getter returns the stored table
 * itself, not a copy, so a change made through it is seen by every holder of this instance in the
 * same process.
 */
package br.com.lanledor.nfe.util.data;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Configuracao dos web services enviada ao Sender: URLs por UF e servico (por tipo de ambiente),
 * e nome de porta, namespace, operacao, servico e classe por URL/servico.
 */
public class SenderConf implements Serializable {

	/**
	 * Fixed at 1L so that both ends of an RMI call accept the stream. With equal ids, a field
	 * present on only one side is ignored on read or left at its default.
	 */
	private static final long serialVersionUID = 1L;

	private Hashtable<String, String> classes;
	private Hashtable<String, String> namespaceNames;
	private Hashtable<String, String> nomeOperacao;
	private Hashtable<String, String> nomeServico;
	private Hashtable<String, String> portNames;
	/**
	 * The outer and inner tables are Hashtables, which throw on null keys or values. A UF or
	 * service with no URL must therefore be left out rather than mapped to null.
	 */
	private Hashtable<String, Hashtable<String, String>> urlServicosNormal;
	private Hashtable<String, Hashtable<String, String>> urlServicosHomolgacao;
	private Hashtable<String, Hashtable<String, String>> urlServicosScan;
	private Hashtable<String, Hashtable<String, String>> urlServicosDpecHom;
	private Hashtable<String, Hashtable<String, String>> urlServicosDpecProd;

	/** Id do servico -> nome da classe. */
	public Hashtable<String, String> getClasses() { return classes; }
	public void setClasses(Hashtable<String, String> classes) { this.classes = classes; }
	public Hashtable<String, String> getNamespaceNames() { return namespaceNames; }
	public void setNamespaceNames(Hashtable<String, String> namespaceNames) { this.namespaceNames = namespaceNames; }
	public Hashtable<String, String> getNomeOperacao() { return nomeOperacao; }
	public void setNomeOperacao(Hashtable<String, String> nomeOperacao) { this.nomeOperacao = nomeOperacao; }
	public Hashtable<String, String> getNomeServico() { return nomeServico; }
	public void setNomeServico(Hashtable<String, String> nomeServico) { this.nomeServico = nomeServico; }
	public Hashtable<String, String> getPortNames() { return portNames; }
	public void setPortNames(Hashtable<String, String> portNames) { this.portNames = portNames; }
	public Hashtable<String, Hashtable<String, String>> getUrlServicosNormal() { return urlServicosNormal; }
	public void setUrlServicosNormal(Hashtable<String, Hashtable<String, String>> h) { this.urlServicosNormal = h; }
	public Hashtable<String, Hashtable<String, String>> getUrlServicosHomolgacao() { return urlServicosHomolgacao; }
	public void setUrlServicosHomolgacao(Hashtable<String, Hashtable<String, String>> h) { this.urlServicosHomolgacao = h; }
	public Hashtable<String, Hashtable<String, String>> getUrlServicosScan() { return urlServicosScan; }
	public void setUrlServicosScan(Hashtable<String, Hashtable<String, String>> h) { this.urlServicosScan = h; }
	public Hashtable<String, Hashtable<String, String>> getUrlServicosDpecHom() { return urlServicosDpecHom; }
	public void setUrlServicosDpecHom(Hashtable<String, Hashtable<String, String>> h) { this.urlServicosDpecHom = h; }
	public Hashtable<String, Hashtable<String, String>> getUrlServicosDpecProd() { return urlServicosDpecProd; }
	public void setUrlServicosDpecProd(Hashtable<String, Hashtable<String, String>> h) { this.urlServicosDpecProd = h; }
}
