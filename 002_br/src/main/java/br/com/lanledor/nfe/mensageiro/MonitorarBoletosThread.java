/*
 * Watches one note until its DANFE PDF opens and the boleto folder holds exactly as many files
 * containing the padded note number as the XML has dup elements. It then merges the DANFE and
 * those boletos into one PDF and moves the boletos beside it. It marks the EstadoNFe row as
 * imported and, when email is enabled, mails the files on a new thread. A run that finds something
 * missing reschedules the same instance five minutes later and sets reagendado; otherwise run's
 * finally block releases the note's key in MonitorarBoletosService.
 */
package br.com.lanledor.nfe.mensageiro;

import br.com.lanledor.nfe.danfe.ImprimirDANFEImpl;
import br.com.lanledor.nfe.danfe.SendEmailThread;
import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesMain;

import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Tarefa responsável por aguardar a geração do DANFE e dos respectivos
 * boletos de cobrança relacionados a uma NF-e.
 *
 * <p>
 * Enquanto os arquivos não estão disponíveis, cada nova checagem é
 * reagendada no agendador compartilhado {@link MonitorarBoletosScheduler}.
 * </p>
 */
public class MonitorarBoletosThread implements Runnable {

	private final MonitorarBoletosService monitorService;

	private String idNota, tpAmb, nota, CNPJEmitente, CNPJDestino, idUsuario;

	private Date data;

	private String numeroNota;

	private String pathXml, pathProtXml, pathBoletos, pathDanfe, pathDanfeBoleto, pathDanfeBoletoFile;

	private List<String> boletos;

	private List<String> duplicatas;

	private final long inicioMonitoramento;

	/**
	 * Reset at the start of each run and set only by reprogramarVerificacao; run's finally block
	 * reads it to decide whether the service key may be released.
	 */
	private boolean reagendado;

	private static final long TEMPO_MAX_ESPERA = TimeUnit.HOURS.toMillis(24);

	private static final long INTERVALO_VERIFICACAO = TimeUnit.MINUTES
			.toMillis(5);

	public MonitorarBoletosThread(String idNota, String tpAmb, String nota,
			String CNPJEmitente, String CNPJDestino, Date data, String idUsuario, MonitorarBoletosService monitorService) {
		this.monitorService = monitorService;
		this.idNota = idNota;
		this.tpAmb = tpAmb;
		this.nota = nota;
		this.CNPJEmitente = CNPJEmitente;
		this.CNPJDestino = CNPJDestino;
		this.data = data;
		this.idUsuario = idUsuario;

		this.pathBoletos = PropriedadesMain.getSAPBoletoPath();
		this.pathDanfe = "";
		this.boletos = new ArrayList<String>();
		this.duplicatas = extrairDuplicatas(nota);

		this.pathXml = PathFileFinder.getINSTANCE().findXMLPath(idNota, tpAmb, data);
		this.pathProtXml = PathFileFinder.getINSTANCE().findXMLProtFile(idNota, tpAmb, data);

		this.pathDanfe = PathFileFinder.getINSTANCE().findPDFPath(idNota, tpAmb, data);
		// Replaces every occurrence of PDF in the folder path, so /dados/PDF/x becomes
		// /dados/BOLETOS/x; this is done before the file name is appended, so the result stays a
		// directory.
		this.pathDanfeBoleto = pathDanfe.replace("PDF", "BOLETOS");
		this.pathDanfe += "/"+ idNota + ".pdf";
				
		File fileDanfeBoleto = new File(pathDanfeBoleto);
		if(!fileDanfeBoleto.exists())
			fileDanfeBoleto.mkdirs();
		
		this.pathDanfeBoletoFile = pathDanfeBoleto + "/" + idNota + ".pdf";

		this.inicioMonitoramento = System.currentTimeMillis();
		this.reagendado = false;

		GerenciadorChavesNota c = new GerenciadorChavesNota(idNota);
		// Zero-pads to nine digits, so 1234 becomes 000001234, the form boletosGerados looks for
		// inside boleto file names.
		this.numeroNota = String.format("%09d", new Integer(c.getNumeroNota()));
	}

	/**
	 * Parses with DOCTYPE declarations rejected and entity references unexpanded, and returns the
	 * text of each dup element in document order. Any failure, including a null xml, is printed
	 * and yields the entries collected so far, often an empty list, which makes run end at once.
	 */
	private List<String> extrairDuplicatas(String xml) {
		List<String> dup = new ArrayList<String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
	
			Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
	
			NodeList nodes = doc.getElementsByTagName("dup");
	
			for(int i=0; i<nodes.getLength();i++){
				dup.add(nodes.item(i).getTextContent());
			}
	
			return dup;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dup;
	}

	@Override
	public void run() {
		try {
			// The same instance runs again after each reschedule, so the flag from the previous
			// pass must be cleared.
			reagendado = false;

			if (duplicatas.isEmpty()) {
				return; // nao ha boletos a serem importados
			}

			if (!arquivoPronto(pathDanfe)) {
				reprogramarVerificacao("DANFE ainda n\u00e3o dispon\u00edvel para a nota "+idNota);
				return;
			}

			if (!boletosGerados()) {
				// inicioMonitoramento is set once in the constructor, so the 24-hour limit counts
				// from the first check; it applies only while boletos are missing, and a missing
				// DANFE keeps being rechecked.
				if (System.currentTimeMillis() - inicioMonitoramento > TEMPO_MAX_ESPERA) {
					System.err.println("Tempo maximo de espera atingido para a nota "+idNota);
					return;
				}
				reprogramarVerificacao("Boletos ainda nao encontrados para a nota "+idNota);
				return;
			}

			processarNotaComBoletos();
		} finally {
			if (!reagendado && monitorService != null) {
				monitorService.notificarConclusao(idNota, tpAmb);
			}
		}
	}

	private void reprogramarVerificacao(String motivo) {
		reagendado = true;
		MonitorarBoletosScheduler.getInstance().agendar(this,
				INTERVALO_VERIFICACAO);
	}

	/**
	 * Rebuilds boletos on each call from files whose names contain numeroNota, and reports ready
	 * only when the match count equals the number of dup entries. With two dup elements, two
	 * matching files pass, while one or three keep the task waiting. listFiles returns null on an
	 * I/O error, and its order, which becomes the merge order, is not guaranteed.
	 */
	private boolean boletosGerados() {
		boletos.clear();
		File dir = new File(pathBoletos);
		if (!dir.exists()) {
			return false;
		}

		File[] arquivos = dir.listFiles((d, name) -> name
				.contains(numeroNota));

		if (arquivos == null) {
			return false;
		}

		if (arquivos.length == duplicatas.size()) {
			for(File f : arquivos)
				boletos.add(f.getAbsolutePath());
			return !boletos.isEmpty();
		}

		return false;
	}

	/**
	 * Writes the DANFE pages and then each boleto's pages into pathDanfeBoletoFile, moving each
	 * boleto once copied, and closes the document to finish the file. Only after that is
	 * importouBoleto set, which drops the note from the service's poll query. Exceptions are
	 * printed and run still releases the key, so a note whose flag was not saved is found again by
	 * a later poll.
	 */
	private void processarNotaComBoletos() {
		List<String> anexos = new ArrayList<String>();
		anexos.add(pathProtXml);

		com.lowagie.text.Document document = new com.lowagie.text.Document();

		try {
			PdfCopy copy = new PdfCopy(document, new FileOutputStream(pathDanfeBoletoFile));
			document.open();

			PdfReader reader = new PdfReader(new FileInputStream(pathDanfe));
			int numPages = reader.getNumberOfPages();

			for (int i = 1; i <= numPages; i++) {
				copy.addPage(copy.getImportedPage(reader, i));
			}

			reader.close();

			for (String boleto : boletos) {
				FileInputStream fis = new FileInputStream(boleto);
				reader = new PdfReader(fis);

				numPages = reader.getNumberOfPages();

				for (int i = 1; i <= numPages; i++) {
					copy.addPage(copy.getImportedPage(reader, i));
				}

				reader.close();
				fis.close();

				String destino = moverArquivo(boleto, pathDanfeBoleto);
				if (destino != null) {
					anexos.add(destino);
				}
			}

			document.close();

			DAOGenerico<EstadoNFe> daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
			EntidadeId eid = new EntidadeId(idNota, tpAmb);
			EstadoNFe nfe = daoNota.buscarPorIdObject(eid);
			if (nfe != null && !nfe.getImportouBoleto()) {
				nfe.setImportouBoleto(true);
				daoNota.salvar(nfe);
			}

			// Attachments are the protocol XML followed by the moved boleto paths; the email runs
			// on its own thread so this task does not wait for it.
			if (PropriedadesMain.isEmail()) {
				try {
					if (!anexos.isEmpty()) {
						MailSender sender = new MailSender();

						String cnpjtransp = ImprimirDANFEImpl.obterCNPJTransp(nota);

						SendEmailThread sendert = new SendEmailThread(null,
								sender, idNota, tpAmb, CNPJEmitente,
								CNPJDestino, cnpjtransp, anexos.toArray(new String[0]),
								pathXml);
						Thread t = new Thread(sendert);
						t.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the file into the destination folder under its own name, replacing any existing file;
	 * the target path is returned even when the move failed and only an error line was printed.
	 */
	public static String moverArquivo(String origem, String destino) {
		Path origemPath = Paths.get(origem);
		Path destinoDir = Paths.get(destino);
		Path destinoPath = destinoDir.resolve(origemPath.getFileName());

		try {
			Files.move(origemPath, destinoPath,
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			System.err.println("Erro ao mover " + origem + ": " + e.getMessage());
		}
		return destinoPath.toString();
	}

	/**
	 * Copies into the folder, creating it if needed, and deletes the source only when both sizes
	 * match; on a mismatch the copy is removed, and any I/O error returns null.
	 */
	public static String copiarEApagar(String origem, String destinoDir) {
		Path origemPath = Paths.get(origem);
		Path destinoPath = Paths.get(destinoDir, origemPath.getFileName().toString());

		try {
			Files.createDirectories(Paths.get(destinoDir));
			Files.copy(origemPath, destinoPath, StandardCopyOption.REPLACE_EXISTING);

			if (Files.size(origemPath) == Files.size(destinoPath)) {
				Files.delete(origemPath);
				return destinoPath.toString();
			} else {
				Files.delete(destinoPath);
				throw new IOException("C\u00f3pia incompleta detectada");
			}
		} catch (IOException e) {
			System.err.println("Erro ao copiar e apagar " + origem + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * A file counts as ready only if it exists, is non-empty and PdfReader can open it; any read
	 * error returns false so the next scheduled check tries again.
	 */
	private boolean arquivoPronto(String filePath) {
		File file = new File(filePath);
		if (!file.exists() || file.length() == 0) {
			return false;
		}
		try (FileInputStream fis = new FileInputStream(file)) {
			PdfReader reader = new PdfReader(fis);
			reader.close();
			return true;
		} catch (Exception e) {
			// PDF corrompido ou ainda sendo escrito; aguardar próximo
			// agendamento.
			return false;
		}
	}
}
