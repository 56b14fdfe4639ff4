package br.com.lanledor.nfe.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Impressoras do sistema (javax.print) e a escolha de impressora para cada nota. Um codigo (CNPJ
 * do emitente, ou um codigo ligado a nota por persistPrintKey) aponta para uma impressora; as
 * associacoes ficam em impressoras.properties e impressoras_chaves.properties na pasta de trabalho.
 */
public class PrintFinder {

	private static final String ARQUIVO_IMPRESSORAS = "impressoras.properties";
	private static final String ARQUIVO_CHAVES = "impressoras_chaves.properties";
	private static PrintFinder instance;

	private final Properties impressoras = ler(ARQUIVO_IMPRESSORAS);
	private final Properties chaves = ler(ARQUIVO_CHAVES);

	public static synchronized PrintFinder getInstance() {
		if (instance == null)
			instance = new PrintFinder();
		return instance;
	}

	private PrintFinder() {
	}

	/** Nomes de todas as impressoras instaladas. */
	public Vector<String> findPrinter() {
		Vector<String> nomes = new Vector<String>();
		for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null))
			nomes.add(ps.getName());
		return nomes;
	}

	/**
	 * Impressora da nota: a do codigo ligado a nota, senao a do CNPJ do emitente, senao a
	 * impressora padrao do sistema ("" se nao houver nenhuma).
	 */
	public synchronized String findPrint(String idNota) {
		String codigo = chaves.getProperty(idNota);
		String impressora = codigo == null ? null : impressoras.getProperty(codigo);
		if (impressora == null) {
			try {
				impressora = impressoras.getProperty(new GerenciadorChavesNota(idNota).getCnpj());
			} catch (RuntimeException e) {
				// id que nao e chave de acesso
			}
		}
		if (impressora == null) {
			PrintService padrao = PrintServiceLookup.lookupDefaultPrintService();
			impressora = padrao == null ? "" : padrao.getName();
		}
		return impressora;
	}

	/** Codigo -> impressora associada. */
	public synchronized Hashtable<String, String> obterImpressorasDefault() {
		Hashtable<String, String> h = new Hashtable<String, String>();
		for (String codigo : impressoras.stringPropertyNames())
			h.put(codigo, impressoras.getProperty(codigo));
		return h;
	}

	/** Impressoras instaladas que podem ser associadas (nome -> nome). */
	public Hashtable<String, String> obterImpressorasPermitidas() {
		Hashtable<String, String> h = new Hashtable<String, String>();
		for (String nome : findPrinter())
			h.put(nome, nome);
		return h;
	}

	public synchronized void setPrinter(String codigo, String printer) {
		impressoras.setProperty(codigo, printer);
		gravar(impressoras, ARQUIVO_IMPRESSORAS);
	}

	/** Liga a nota (id) ao codigo de impressora (key). */
	public synchronized void persistPrintKey(String id, String key) {
		chaves.setProperty(id, key);
		gravar(chaves, ARQUIVO_CHAVES);
	}

	private static Properties ler(String arquivo) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(arquivo)) {
			p.load(in);
		} catch (Exception e) {
			// arquivo ainda nao criado
		}
		return p;
	}

	private static void gravar(Properties p, String arquivo) {
		try (OutputStream out = new FileOutputStream(arquivo)) {
			p.store(out, "PrintFinder");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
