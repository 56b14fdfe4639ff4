/*
 * Bundles certificate, schema and service settings into one serializable value. It holds which PFX
 * signs each group of CNPJs, the schema versions per UF, a CNPJ/UF table and the list of UFs. It
 * also holds the paths of the services file, the transmission PFX and the trust store, and the
 * environment type.
 */
package br.com.lanledor.nfe.util.data;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/** Configuracao de servicos, certificados e esquemas, trocada por RMI com o gerenciador. */
public class ServicosConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * String[] keys use identity equals and hashCode, so a get with a newly built array never
	 * matches. A CNPJ's PFX is found by scanning the entries and checking each key array.
	 */
	private Hashtable<String[], String> arquivosPFX;
	/**
	 * This is a Hashtable, so a UF with no schemas must be absent, not mapped to null.
	 */
	private Hashtable<String, Hashtable<String, String>> todosEsquemas;
	private Hashtable<String, String> cnpjsUf;
	private Vector<String> ufs;
	private String arquivoServicos;
	private String pfxDeTransmissao;
	private String tipoAmbiente;
	private String trustStore;

	/** Grupo de CNPJs -> arquivo PFX (ou configuracao PKCS#11) que os assina. */
	public Hashtable<String[], String> getArquivosPFX() { return arquivosPFX; }
	public void setArquivosPFX(Hashtable<String[], String> arquivosPFX) { this.arquivosPFX = arquivosPFX; }
	/** UF -> esquema -> versao. */
	public Hashtable<String, Hashtable<String, String>> getTodosEsquemas() { return todosEsquemas; }
	public void setTodosEsquemas(Hashtable<String, Hashtable<String, String>> todosEsquemas) { this.todosEsquemas = todosEsquemas; }
	public Hashtable<String, String> getCnpjsUf() { return cnpjsUf; }
	public void setCnpjsUf(Hashtable<String, String> cnpjsUf) { this.cnpjsUf = cnpjsUf; }
	public Vector<String> getUfs() { return ufs; }
	public void setUfs(Vector<String> ufs) { this.ufs = ufs; }
	public String getArquivoServicos() { return arquivoServicos; }
	public void setArquivoServicos(String arquivoServicos) { this.arquivoServicos = arquivoServicos; }
	public String getPfxDeTransmissao() { return pfxDeTransmissao; }
	public void setPfxDeTransmissao(String pfxDeTransmissao) { this.pfxDeTransmissao = pfxDeTransmissao; }
	public String getTipoAmbiente() { return tipoAmbiente; }
	public void setTipoAmbiente(String tipoAmbiente) { this.tipoAmbiente = tipoAmbiente; }
	public String getTrustStore() { return trustStore; }
	public void setTrustStore(String trustStore) { this.trustStore = trustStore; }
}
