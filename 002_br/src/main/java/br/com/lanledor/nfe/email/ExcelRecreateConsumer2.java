/*
 * Runs a background poller that every 30 seconds scans a folder for .xls and .properties files,
 * reads the first sheet of each as an HSSF workbook, and for each row asks the manager proxy to
 * email and then reprint the note whose key is in the first cell, deleting the file afterwards.
 * The first getInstance call builds the single instance and starts its thread. readEmails parses
 * key=value text into a table that updateEmails turns into CadastroEmail rows keyed by cnpj, and
 * findEmails looks one up. main configures the database and manager, then runs a single pass
 * without the thread.
 */
package br.com.lanledor.nfe.email;

import br.com.lanledor.nfe.persistence.CadastroEmail;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Query;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;

public class ExcelRecreateConsumer2 implements Runnable {

	/**
	 * Set by the first getInstance call; later calls return it unchanged and ignore their tpAmb
	 * argument.
	 */
	private static ExcelRecreateConsumer2 INSTANCE;
	private String tpAmb;
	private String directory;
	private DAOGenerico<CadastroEmail> daoEmail;

	public static ExcelRecreateConsumer2 getInstance(String tpAmb) {
		if (INSTANCE == null) {
			INSTANCE = new ExcelRecreateConsumer2(tpAmb);
			Thread t = new Thread(INSTANCE);
			t.start();
		}
		return INSTANCE;
	}

	private ExcelRecreateConsumer2(String tpAmb) {
		this.tpAmb = tpAmb;
		// The polled folder is the trust-store setting, or the getOutros setting only when that is
		// null.
		directory = PropriedadesMain.getTrustStore();
		if(directory == null)
			directory = PropriedadesMain.getOutros();
		System.out.println("Planilha da pasta: " + directory);
		daoEmail = new DAOGenerico<CadastroEmail>(CadastroEmail.class);
	}

	private Hashtable<String, String> readEmails(File file) {

		Hashtable<String, String> table = new Hashtable<String, String>();

		try {
			FileInputStream fis = new FileInputStream(file);

			BufferedReader r = new BufferedReader(new InputStreamReader(fis, Charset.forName("ISO-8859-1")));

			String line = r.readLine();

			while (line != null) {
				System.out.println("Reading:" + line);
				String[] splits = line.split("=");

				if (splits.length == 2) {
					table.put(splits[0].trim(), splits[1].trim());
				}

				if (splits.length == 1) {
					table.put(splits[0].trim(), "");
				}

				line = r.readLine();
			}

			r.close();
			fis.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return table;

	}

	public void updateEmails(Hashtable<String, String> table) {
		for (String cnpj : table.keySet()) {

			// Keys such as "123_assunto" reduce to "123", so a cnpj with all three keys is looked
			// up and written once per key, each time with the same emails, subject and message.
			if (cnpj.endsWith("_assunto") || cnpj.endsWith("_mensagem")) {
				cnpj = cnpj.replace("_assunto", "");
				cnpj = cnpj.replace("_mensagem", "");
			}

			Query q = daoEmail.criarQuery("select e from CadastroEmail as e where e.cnpj = :cnpj");
			q.setParameter("cnpj", cnpj);

			List<CadastroEmail> list = q.getResultList();

			// A missing cnpj is inserted, otherwise the first match is updated and merged; each
			// flush pushes the write before the next key.
			if (list.isEmpty()) {
				CadastroEmail cad = new CadastroEmail();
				cad.setCnpj(cnpj);
				cad.setEmails(table.get(cnpj));
				cad.setSubject(table.get(cnpj + "_assunto"));
				cad.setMessage(table.get(cnpj + "_mensagem"));
				daoEmail.salvar(cad);

				daoEmail.flush();
			} else {
				CadastroEmail cad = list.get(0);
				cad.setEmails(table.get(cnpj));
				cad.setSubject(table.get(cnpj + "_assunto"));
				cad.setMessage(table.get(cnpj + "_mensagem"));
				daoEmail.unir(cad);
				daoEmail.flush();
			}

		}
	}

	public CadastroEmail findEmails(String cnpj) {
		daoEmail.clear();
		// A null or blank cnpj returns null without querying.
		if (cnpj == null || cnpj.trim().isEmpty())
			return null;

		Query q = daoEmail.criarQuery("select e from CadastroEmail as e where e.cnpj = :cnpj");
		q.setParameter("cnpj", cnpj);

		CadastroEmail cad = null;

		try {

			List list = q.getResultList();

			if (list.size() == 0)
				return null;

			CadastroEmail cc = (CadastroEmail) list.get(0);

			// A failed refresh is printed and the entity is still returned; any other failure
			// returns null.
			try {
				daoEmail.refresh(cc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cc;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return cad;
	}

	private void readFiles() {

		File dir = new File(directory);
		File[] files = dir.listFiles();
		boolean ok;
		for (File file : files) {
			// A .properties file is also opened as a workbook; if that fails, the exception is
			// printed and the file is still deleted.
			if (file.getAbsolutePath().endsWith(".xls") || file.getAbsolutePath().endsWith(".properties")) {
				System.out.println("Tratando arquivo Excel:" + file.getAbsolutePath());
				try {

					HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file));
					HSSFSheet sheet = workbook.getSheetAt(0);

					Iterator<Row> rowIterator = sheet.iterator();

					while (rowIterator.hasNext()) {
						Row row = rowIterator.next();

						try {
							// A missing or non-text first cell throws here and only that row is
							// skipped.
							String chave = row.getCell(0).getStringCellValue();
							try {
								// A key such as "3519" becomes "NFe3519" before it is sent.
								if (!chave.startsWith("NFe"))
									chave = "NFe" + chave;

								// Emails first, waits one second, then reprints; a failure in
								// either step prints the key and moves on to the next row.
								GerenciadorProxy.gerenciador.enviarEmailNota(chave, tpAmb);
								Thread.sleep(1000);
								
								GerenciadorProxy.gerenciador.reImprimirNota(chave, tpAmb, null);
							} catch (Exception e) {
								System.out.print("error procesando nota: " + chave);
							}

						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("error: " + e.getLocalizedMessage());
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// delete is called until it returns false, which happens once the file is gone or
				// when deletion fails.
				ok = true;
				while (ok)
					ok = file.delete();

			}
		}

	}

	@Override
	public void run() {
		try {
			// An interrupted sleep is printed and polling continues; an exception escaping
			// readFiles ends the thread.
			while (true) {
				readFiles();
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws Exception {

	// Prints 1, the same trailing-empty case that readEmails maps to an empty value.
	String[] splits = "1234567890=".split("=");
System.out.println( splits.length);
		PropriedadesMain.processarComandos(args);

		// COMO O BANCO É PRINCIPAL USO A CONFIGURACAO ABAIXO, MATENHA-A
		// EXATAMENTE COMO ESTÁ (se for o caso), SENÃO, ADAPTE SEGUNDO NECESSIDADE!
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("create-tables");

		PropriedadesSistema.setBdConfig(bd);
		

		// run apart from the manager: look it up (-porta) as the other tools do
		GerenciadorProxy.setGerenciador(br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador.obterReferenciaGerenciador("localhost"));
		// Built directly, so no polling thread starts; main returns after this one pass.
		ExcelRecreateConsumer2 c = new ExcelRecreateConsumer2(PropriedadesSistema.tpAmb(ConfiguracaoSys.getTipoAmbiente()));
		
		c.readFiles();
		
	}
}
