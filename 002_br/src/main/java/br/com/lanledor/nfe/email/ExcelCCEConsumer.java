/*
 * Polls the outros folder every 30 seconds for spreadsheets and turns each row of the first sheet
 * into a correction-letter event sent to the manager. Each row gives CNPJ, note key and correction
 * text in its first three cells. createCCE builds the nested TEvento, derives the organ code from
 * the key, and passes it through GerenciadorProxy with the stored environment and user. A file is
 * deleted after its rows are handled, whether or not they all succeeded. The class also carries
 * the same CNPJ e-mail parsing and lookup methods as EmailConsomer.
 */
package br.com.lanledor.nfe.email;

import br.com.lanledor.nfe.event.xml.classes.TEvento;
import br.com.lanledor.nfe.persistence.CadastroEmail;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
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

public class ExcelCCEConsumer implements Runnable {

	private static ExcelCCEConsumer INSTANCE = null;
	private String directory;
	private DAOGenerico<CadastroEmail> daoEmail;
	private String tpAmb;
	/**
	 * Passed with each event; null when started from main.
	 */
	private String idUsuario;

	/**
	 * Only the first call's tpAmb and idUsuario take effect; that call also starts the polling
	 * thread.
	 */
	public static ExcelCCEConsumer getInstance(String tpAmb, String idUsuario) {
		if (INSTANCE == null) {
			INSTANCE = new ExcelCCEConsumer(tpAmb, idUsuario);
			Thread t = new Thread(INSTANCE);
			t.start();
		}
		return INSTANCE;
	}

	private ExcelCCEConsumer(String tpAmb, String idUsuario) {
		this.tpAmb = tpAmb;
		this.idUsuario = idUsuario;
		directory = PropriedadesMain.getOutros();
		System.out.println("Planilha da pasta: " + directory);
		daoEmail = new DAOGenerico<CadastroEmail>(CadastroEmail.class);
	}

	/**
	 * Same parsing as EmailConsomer: a=b stores a mapped to b, a= stores an empty value, and a
	 * line with three or more parts is skipped.
	 */
	private Hashtable<String, String> readEmails(File file) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis,
					Charset.forName("ISO-8859-1")));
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
			return table;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return table;
	}

	@SuppressWarnings("unchecked")
	public void updateEmails(Hashtable<String, String> table) {
		for (String cnpj : table.keySet()) {
			// Suffix keys fold into their CNPJ, so each CNPJ is written once per matching key in
			// the table.
			if (cnpj.endsWith("_assunto") || cnpj.endsWith("_mensagem")) {
				cnpj = cnpj.replace("_assunto", "");
				cnpj = cnpj.replace("_mensagem", "");
			}
			Query q = daoEmail
					.criarQuery("select e from CadastroEmail as e where e.cnpj = :cnpj");
			q.setParameter("cnpj", cnpj);
			List<CadastroEmail> list = q.getResultList();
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
				// Values absent from the table are set to null on the stored record.
				cad.setEmails(table.get(cnpj));
				cad.setSubject(table.get(cnpj + "_assunto"));
				cad.setMessage(table.get(cnpj + "_mensagem"));
				daoEmail.unir(cad);
				daoEmail.flush();
			}
		}
	}

	public CadastroEmail findEmails(String cnpj) {
		// Clearing first makes the query and refresh read current rows rather than cached
		// entities.
		daoEmail.clear();
		if (cnpj == null || cnpj.trim().isEmpty()) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Query q = daoEmail
				.criarQuery("select e from CadastroEmail as e where e.cnpj = :cnpj");
		q.setParameter("cnpj", cnpj);

		CadastroEmail cad = null;
		try {
			List list = q.getResultList();
			if (list.size() == 0) {
				return null;
			}
			CadastroEmail cc = (CadastroEmail) list.get(0);
			try {
				daoEmail.refresh(cc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cc;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after the query throws; returns null.
		return cad;
	}

	/**
	 * Throws whatever key parsing or the manager call throws, and readFiles catches it for the
	 * whole file.
	 */
	private void createCCE(String keyXml, String cnpj, String texto)
			throws Exception {
		EventoInfo evento = new EventoInfo();
		TEvento tevento = new TEvento();
		TEvento.InfEvento infevento = new TEvento.InfEvento();
		TEvento.InfEvento.DetEvento detevento = new TEvento.InfEvento.DetEvento();
		evento.setEvent(tevento);
		tevento.setInfEvento(infevento);
		infevento.setDetEvento(detevento);
		infevento.setChNFe(keyXml);
		infevento.setChNFe(keyXml);
		infevento.setCNPJ(cnpj);

		infevento.setTpEvento("110110");

		detevento.setDescEvento("Carta de Correcao");

		// Pega UF para extrair o corngao
		GerenciadorChavesNota chave = new GerenciadorChavesNota(keyXml);
		String corgaotext = chave.getUF();
		// Keeps the trimmed text before the first hyphen of the UF text, or the whole trimmed text
		// when it has no hyphen.
		String[] splitsnpjtext1 = corgaotext.split("-");
		String corgao = splitsnpjtext1[0].trim();
		infevento.setCOrgao(corgao);
		infevento.setVerEvento("1.00");
		String descript = texto;
		// Newlines and tabs are removed without inserting spaces, so Linha, newline, corrigida
		// with a trailing space becomes Linhacorrigida after the trim.
		descript = descript.replace("\n", "");
		descript = descript.replace("\t", "");
		detevento.setXCorrecao(descript.trim());
		detevento.setVersao("1.00");
		GerenciadorProxy.gerenciador.adicionarEvento(evento
				.getEvent().getInfEvento().getChNFe(), tpAmb, evento, null,idUsuario);
	}

	private void readFiles() {
		File dir = new File(directory);
		File[] files = dir.listFiles();
		// EmailConsomer also watches the .properties suffix in the same folder, so when both run,
		// whichever pass reaches such a file first consumes and deletes it.
		for (File file : files) {
			if (file.getAbsolutePath().endsWith(".xls")
					|| file.getAbsolutePath().endsWith(".properties")) {
				System.out.println("Tratando arquivo Excel:"
						+ file.getAbsolutePath());
				try {
					// A file that is not a valid .xls workbook fails here; the error is printed
					// and the file is still deleted below.
					HSSFWorkbook workbook = new HSSFWorkbook(
							new FileInputStream(file));
					HSSFSheet sheet = workbook.getSheetAt(0);
					Iterator<Row> rowIterator = sheet.iterator();
					// Every row is treated as data, the first one included. A missing or non-text
					// cell throws, and the rest of that file's rows are then left unprocessed.
					while (rowIterator.hasNext()) {
						Row row = rowIterator.next();
						String cnpj = row.getCell(0).getStringCellValue();
						String chave = row.getCell(1).getStringCellValue();
						String texto = row.getCell(2).getStringCellValue();
						createCCE(chave, cnpj, texto);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// delete returns true once and false on the next call, ending the loop; a file
				// that cannot be deleted stays and is read again on the next pass.
				boolean ok = true;
				while (ok) {
					ok = file.delete();
				}
			}
		}
	}

	@Override
	public void run() {
		// Any exception escaping readFiles ends the while loop and polling stops.
		try {
			while (true) {
				readFiles();
				try {
					Thread.sleep(30000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Standalone run: sets up the database and installs the manager reference that createCCE
	 * needs. It then handles the folder once with environment 2 and no user id, without starting
	 * the thread.
	 */
	public static void main(String[] varargs) throws Exception {
		String line = "1234567890=";

		String[] splits = line.split("=");

		System.out.println(splits.length);

		PropriedadesMain.processarComandos(varargs);
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("create-tables");
		PropriedadesSistema.setBdConfig(bd);

		// run apart from the manager: look it up (-porta) as the other tools do
		GerenciadorProxy.setGerenciador(br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador.obterReferenciaGerenciador("localhost"));
		ExcelCCEConsumer c = new ExcelCCEConsumer("2", null);
		c.readFiles();
	}

}
