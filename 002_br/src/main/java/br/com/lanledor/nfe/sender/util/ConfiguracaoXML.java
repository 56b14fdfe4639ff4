/*
 * Loads the services XML into lookup tables. They map tipo, UF and service id to a URL, and map
 * each URL to its SOAP port, namespace, operation, service name and response tag. parse rebuilds
 * every table from the file. ajustarServico replaces the URL table of one tipo. serialize writes
 * the current tables back with one nFeServico per UF and tipo. URL tables are handed out as
 * copies, while the per-URL maps and classes are returned as the live objects.
 */
package br.com.lanledor.nfe.sender.util;

import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.xml.sender.ConfiguracaoServico;
import br.com.lanledor.nfe.util.xml.sender.NFeServico;
import br.com.lanledor.nfe.util.xml.sender.NFeServicos;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.bind.JAXBIntrospector;

/**
 * Reads and writes the services XML (config conf/arquivoServicos):
 *
 * <pre>
 * &lt;nFeServicos&gt;
 *   &lt;nFeServico uf="35 43" tipo="producao homologacao"&gt;
 *     &lt;servico id="NfeRecepcao"&gt;
 *       &lt;url&gt;https://.../NfeRecepcao2&lt;/url&gt; &lt;nomePorta&gt;NfeRecepcao2Soap12&lt;/nomePorta&gt;
 *       &lt;nameSpace&gt;http://www.portalfiscal.inf.br/nfe/wsdl/NfeRecepcao2&lt;/nameSpace&gt;
 *       &lt;nomeOperacao&gt;...&lt;/nomeOperacao&gt; &lt;tagResposta&gt;...&lt;/tagResposta&gt;
 *       &lt;nomeServico&gt;NfeRecepcao2&lt;/nomeServico&gt; &lt;className&gt;...&lt;/className&gt;
 *     &lt;/servico&gt; ...
 * </pre>
 *
 * Every servico of an nFeServico applies to each of its UFs and tipos (producao, homologacao,
 * scan). URL tables are UF -> service id -> URL; port, namespace, operation and service names
 * are kept by URL; className (optional) by service id. The DPEC tables are the entries of the
 * pseudo-UF "dpec".
 */
public class ConfiguracaoXML {

	/**
	 * limpar creates an empty URL table for each of these three tipos, so their getters find a
	 * table even when the file has none for that tipo.
	 */
	private static final String[] TIPOS = { PropriedadesSistema.ID_PRODUCAO, PropriedadesSistema.ID_HOMOLOGACAO,
			PropriedadesSistema.ID_SCAN };

	private String arquivo;
	private XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.util.xml.sender");

	/** tipo -> UF -> service id -> URL */
	private Hashtable<String, Hashtable<String, Hashtable<String, String>>> urls;
	/**
	 * Services that share a URL share one entry in these maps; the last non-null value read wins.
	 */
	private Hashtable<String, String> portNames;
	private Hashtable<String, String> namespaceNames;
	private Hashtable<String, String> nomeOperacao;
	private Hashtable<String, String> nomeServico;
	private Hashtable<String, String> tagResposta;
	private Hashtable<String, String> classNames;
	/**
	 * Holds only the classes that Class.forName could load; classNames also keeps names that
	 * failed to load.
	 */
	private Hashtable<String, Class> classes;

	public ConfiguracaoXML(String arquivo) {
		this.arquivo = arquivo;
		limpar();
	}

	/**
	 * Replaces every map with a new one, so maps returned earlier by the getters keep their old
	 * contents.
	 */
	private void limpar() {
		urls = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
		for (String tipo : TIPOS)
			urls.put(tipo, new Hashtable<String, Hashtable<String, String>>());
		portNames = new Hashtable<String, String>();
		namespaceNames = new Hashtable<String, String>();
		nomeOperacao = new Hashtable<String, String>();
		nomeServico = new Hashtable<String, String>();
		tagResposta = new Hashtable<String, String>();
		classNames = new Hashtable<String, String>();
		classes = new Hashtable<String, Class>();
	}

	public void parse() {
		// Starts from empty tables, which drops any ajustarServico changes not yet written by
		// serialize.
		limpar();
		try {
			// getValue unwraps a JAXBElement when the root comes back wrapped, so the cast works
			// in either case.
			NFeServicos raiz = (NFeServicos) JAXBIntrospector.getValue(xmls.toObjectFromFile(new File(arquivo)));
			for (NFeServico grupo : raiz.getNFeServico()) {
				for (ConfiguracaoServico s : grupo.getServico()) {
					// The trimmed URL is the key of every per-URL map, so stray whitespace does
					// not create a second entry.
					String url = s.getUrl().trim();
					for (String tipo : grupo.getTipo()) {
						// "normal" is the older name of producao
						String chave = tipo.equals("normal") ? PropriedadesSistema.ID_PRODUCAO : tipo;
						// A tipo other than the three defaults gets its own table, which serialize
						// later writes back.
						Hashtable<String, Hashtable<String, String>> tabela = urls.get(chave);
						if (tabela == null) {
							tabela = new Hashtable<String, Hashtable<String, String>>();
							urls.put(chave, tabela);
						}
						for (String uf : grupo.getUf()) {
							if (!tabela.containsKey(uf))
								tabela.put(uf, new Hashtable<String, String>());
							// For uf "35 43" and tipo "producao homologacao", one servico yields
							// four entries. A later servico with the same id overwrites the
							// earlier URL for that UF and tipo.
							tabela.get(uf).put(s.getId(), url);
						}
					}
					guardar(portNames, url, s.getNomePorta());
					guardar(namespaceNames, url, s.getNameSpace());
					guardar(nomeOperacao, url, s.getNomeOperacao());
					guardar(nomeServico, url, s.getNomeServico());
					guardar(tagResposta, url, s.getTagResposta());
					// A blank or missing className is not recorded for the service.
					if (s.getClassName() != null && !s.getClassName().trim().isEmpty()) {
						String nome = s.getClassName().trim();
						classNames.put(s.getId(), nome);
						try {
							classes.put(s.getId(), Class.forName(nome));
						} catch (ClassNotFoundException e) {
							System.out.println("Classe do servico " + s.getId() + " nao encontrada: " + nome);
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Erro lendo arquivo de servicos " + arquivo);
			e.printStackTrace();
		}
	}

	private static void guardar(Hashtable<String, String> tabela, String chave, String valor) {
		if (valor != null)
			tabela.put(chave, valor.trim());
	}

	/**
	 * Replaces the URL table of one tipo. A URL that replaces another for the same UF and service
	 * takes over the port, namespace, operation and service names of the one it replaces.
	 */
	public void ajustarServico(Hashtable<String, Hashtable<String, String>> servicos, String tipo) {
		Hashtable<String, Hashtable<String, String>> antigos = urls.get(tipo);
		for (String uf : servicos.keySet()) {
			for (String id : servicos.get(uf).keySet()) {
				String url = servicos.get(uf).get(id);
				String antiga = antigos == null || antigos.get(uf) == null ? null : antigos.get(uf).get(id);
				// If 35/NfeRecepcao was u1 with port p and is now u2, u2 gets port p unless it
				// already had one. The entries for u1 stay in the maps.
				if (antiga != null && !antiga.equals(url)) {
					for (Hashtable<String, String> t : new Hashtable[] { portNames, namespaceNames, nomeOperacao, nomeServico, tagResposta }) {
						if (!t.containsKey(url) && t.containsKey(antiga))
							t.put(url, t.get(antiga));
					}
				}
			}
		}
		// The table passed in is stored as it is, so later changes the caller makes to it change
		// this configuration.
		urls.put(tipo, servicos);
	}

	/** Writes the tables back to the file, one nFeServico per UF and tipo. */
	public void serialize() {
		NFeServicos raiz = new NFeServicos();
		// Sorting tipos, UFs and ids with TreeSet writes entries in a fixed order regardless of
		// hashtable iteration order.
		for (String tipo : new TreeSet<String>(urls.keySet())) {
			Hashtable<String, Hashtable<String, String>> tabela = urls.get(tipo);
			for (String uf : new TreeSet<String>(tabela.keySet())) {
				NFeServico grupo = new NFeServico();
				// A group with several UFs or tipos in the file is written back as several
				// single-UF, single-tipo groups.
				grupo.setUf(new String[] { uf });
				grupo.setTipo(new String[] { tipo });
				for (String id : new TreeSet<String>(tabela.get(uf).keySet())) {
					String url = tabela.get(uf).get(id);
					ConfiguracaoServico s = new ConfiguracaoServico();
					s.setId(id);
					s.setUrl(url);
					s.setNomePorta(portNames.get(url));
					s.setNameSpace(namespaceNames.get(url));
					s.setNomeOperacao(nomeOperacao.get(url));
					s.setTagResposta(tagResposta.get(url));
					s.setNomeServico(nomeServico.get(url));
					s.setClassName(classNames.get(id));
					grupo.getServico().add(s);
				}
				raiz.getNFeServico().add(grupo);
			}
		}
		try {
			// The whole file is overwritten with the UTF-8 bytes of the generated XML; a failure
			// is only printed, so the caller cannot detect it.
			Files.write(new File(arquivo).toPath(), xmls.toXMLString(raiz).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.out.println("Erro gravando arquivo de servicos " + arquivo);
			e.printStackTrace();
		}
	}

	/** UFs with at least one service, in any tipo. */
	public Vector<String> getUfs() {
		// The result is sorted and has no duplicates. It includes the pseudo-UF "dpec" when some
		// tipo lists it.
		TreeSet<String> ufs = new TreeSet<String>();
		for (Hashtable<String, Hashtable<String, String>> tabela : urls.values())
			ufs.addAll(tabela.keySet());
		return new Vector<String>(ufs);
	}

	public Hashtable<String, Hashtable<String, String>> getUrlServicosNormal() {
		return copia(urls.get(PropriedadesSistema.ID_PRODUCAO));
	}

	public Hashtable<String, Hashtable<String, String>> getUrlServicosHomolgacao() {
		return copia(urls.get(PropriedadesSistema.ID_HOMOLOGACAO));
	}

	public Hashtable<String, Hashtable<String, String>> getUrlServicosScan() {
		return copia(urls.get(PropriedadesSistema.ID_SCAN));
	}

	public Hashtable<String, Hashtable<String, String>> getUrlServicosDpecProducao() {
		return dpec(getUrlServicosNormal());
	}

	public Hashtable<String, Hashtable<String, String>> getUrlServicosDpecHomologacao() {
		return dpec(getUrlServicosHomolgacao());
	}

	/** URL tables are handed out as copies, so ajustarServico can compare old and new. */
	private static Hashtable<String, Hashtable<String, String>> copia(Hashtable<String, Hashtable<String, String>> tabela) {
		Hashtable<String, Hashtable<String, String>> r = new Hashtable<String, Hashtable<String, String>>();
		for (String uf : tabela.keySet())
			r.put(uf, new Hashtable<String, String>(tabela.get(uf)));
		return r;
	}

	/**
	 * Returns a table whose only possible key is "dpec", or an empty table when the source has no
	 * dpec entry.
	 */
	private static Hashtable<String, Hashtable<String, String>> dpec(Hashtable<String, Hashtable<String, String>> tabela) {
		Hashtable<String, Hashtable<String, String>> r = new Hashtable<String, Hashtable<String, String>>();
		if (tabela.containsKey(PropriedadesSistema.ID_DPEC))
			r.put(PropriedadesSistema.ID_DPEC, tabela.get(PropriedadesSistema.ID_DPEC));
		return r;
	}

	/**
	 * Returns the live map; a later parse installs new maps and leaves this reference holding the
	 * old data.
	 */
	public Hashtable<String, String> getPortNames() {
		return portNames;
	}

	public Hashtable<String, String> getNamespaceNames() {
		return namespaceNames;
	}

	public Hashtable<String, String> getNomeOperacao() {
		return nomeOperacao;
	}

	public Hashtable<String, String> getNomeServico() {
		return nomeServico;
	}

	public Hashtable<String, Class> getClasses() {
		return classes;
	}
}
