/*
 * Prints and mails DANFE documents for NF-e records held as EstadoNFe entities. The print path
 * writes the protocol XML through XMLFormer and may start a mail thread. It then builds the XML to
 * print and a Hashtable of print properties, and passes both to
 * GerenciadorProxy.notificarImpressao according to the operation mode. Marketplace text, taken
 * from outros or else motivoErro, drives side files and a pipe-delimited mini-DANFE line; in the
 * Unilog case the code waits for threads and the PDF to settle before generating a TXT. The
 * instance's XMLFormer and the static date formats are shared by every call, and each createFile
 * must come before the getFilename that reads its result.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EntidadeId;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EventoInfo;
import br.com.lanledor.nfe.persistence.ExtraXMLInfo;
import br.com.lanledor.nfe.tools.PathFileFinder;
import br.com.lanledor.nfe.unilog.NfeTxtGenerator;
import br.com.lanledor.nfe.unilog.UnilogZ025;
import br.com.lanledor.nfe.util.BoletoManager;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PrintFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.extract.XMLFormer;
import br.com.lanledor.nfe.util.logger.NFeLogger;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;
import br.com.ixdeno.nfev310.TNFe;
import br.com.ixdeno.util.PdfReadyChecker;
import br.com.ixdeno.util.ThreadQuiescenceBarrier;

import com.sun.org.apache.xerces.internal.impl.xpath.regex.ParseException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.persistence.Query;
import javax.xml.bind.JAXBElement;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.export.JRPdfExporter;

/**
 * Each instance owns its DAOs, one XMLFormer and an optional MailSender; no method is
 * synchronized, and every one that writes a protocol file goes through the same former.
 */
public class ImprimirDANFEImpl implements ImprimirDANFE {

	/**
	 * Used only by imprimirLote to load a batch by its composite id.
	 */
	private DAOGenerico<EstadoLote> daoLote = new DAOGenerico<EstadoLote>(EstadoLote.class);

	private DAOGenerico<EstadoNFe> daoNota = new DAOGenerico<EstadoNFe>(EstadoNFe.class);

	/**
	 * Queries authorized correction-letter events so imprimirNota can add a CORRECAO property.
	 */
	private DAOGenerico<EventoInfo> daoEvento = new DAOGenerico<EventoInfo>(EventoInfo.class);

	@SuppressWarnings("unused")
	private DAOGenerico<ExtraXMLInfo> daoExtrainfo = new DAOGenerico<ExtraXMLInfo>(ExtraXMLInfo.class);

	/**
	 * Built once with the environment type read at construction time; later changes to that
	 * setting do not reach this instance.
	 */
	private XMLFormer former = new XMLFormer(ConfiguracaoSys.getTipoAmbiente());

	/**
	 * Stays null when email is disabled at construction; imprimirNota and enviarEmail check for
	 * null before starting a mail thread.
	 */
	private MailSender sender;

	/**
	 * The email flag is read once here, so enabling email afterwards does not create a sender for
	 * this instance.
	 */
	public ImprimirDANFEImpl() {
		if (PropriedadesMain.isEmail()) {
			sender = new MailSender();
		}
	}

	/**
	 * Prefers outros whenever it is non-null and non-empty, otherwise falls back to motivoErro,
	 * which may itself be null; for example outros "" with motivoErro "A|1|D" returns "A|1|D".
	 */
	private String obterInfoMarketplace(EstadoNFe nota) {
	    if (nota.getOutros() != null && !nota.getOutros().isEmpty()) {
	        return nota.getOutros();
	    }
	    return nota.getMotivoErro();
	}

	/**
	 * Parses the timestamp part of a stored protocol after makeFormat has turned its 'T' into a
	 * space.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Display format that makeFormat uses to rewrite the parsed protocol timestamp.
	 */
	private static SimpleDateFormat dflast = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/**
	 * Formats the note's generation date into the DATAGERADA print property.
	 */
	private static SimpleDateFormat dfnormal = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Parses a correction event's dhEvento once the zone suffix and any pipe prefix have been
	 * removed.
	 */
	private static SimpleDateFormat sdfcce = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");

	/**
	 * Renders the parsed event time for the CORRECAO text.
	 */
	private static SimpleDateFormat sdfcceBrazil = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");

	/**
	 * Expects a protocol already changed from pipes to spaces, shaped like "NUMBER
	 * yyyy-MM-ddTHH:mm:ss", and returns "NUMBER " followed by the time in dd/MM/yyyy HH:mm:ss;
	 * parts after the second are ignored.
	 */
	private static String makeFormat(String format) {
		try {
			String[] partes = format.split(" ");
			// With no space in the input this index throws, the outer catch runs, and the input
			// comes back unchanged.
			String data = partes[1];
			data = data.replace("T", " ");
			Date d1 = null;
			try {
				// A parse failure only prints the trace and leaves d1 null.
				d1 = df.parse(data);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			String ddd = "";
			try {
				// Formatting a null date throws here, so a protocol with an unparsable timestamp
				// yields an empty string, not the original text.
				ddd = partes[0] + " " + dflast.format(d1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ddd;
		} catch (Exception e) {
			return format;
		}
	}

	/**
	 * Delegates to imprimirNota with no label value, keeping the caller's email choice.
	 */
	public void gerarXMLProtAndPDF(String idNota, String tpAmb, String tipo, boolean email, String idUsuario) throws Exception {
		imprimirNota(idNota, tpAmb, tipo, email, null, idUsuario);
	}

	/**
	 * Reprints never send mail, and the etiqueta argument is not forwarded.
	 */
	public void reImprimirNota(String idNota, String tpAmb, String tipo, String etiqueta, String idUsuario) throws Exception {
		imprimirNota(idNota, tpAmb, tipo, false, null, idUsuario);
	}

	/**
	 * Text variant without email or label; see obterTxtMiniDanfe(EstadoNFe, ...) for how the line
	 * is built.
	 */
	public String obterTxtMiniDanfe(String idNota, String tpAmb, String tipo, String etiqueta) {
		return obterTxtMiniDanfe(idNota, tpAmb, tipo, false, null);
	}

	/**
	 * PDF variant without email or label; returns null whenever the report cannot be produced.
	 */
	public byte[] obterPdfMiniDanfe(String idNota, String tpAmb, String tipo, String etiqueta) {
		return obterPdfMiniDanfe(idNota, tpAmb, tipo, false, null);
	}

	/**
	 * Returns its argument unchanged; both print paths pass the XML through it just before
	 * dispatch.
	 */
	private String tirarCabecalho(String nota) {
		return nota;
	}

	/**
	 * Returns the text between "<transporta><CNPJ>" and the next "</CNPJ>", or the CPF form of the
	 * same pattern; the CPF check runs second, so when both occur the CPF wins, and null comes
	 * back when neither tag follows transporta directly.
	 */
	public static String obterCNPJTransp(String xml) {
		String cnpj = null;
		String transpcnpj = "<transporta><CNPJ>";
		String transpcnpj2 = "</CNPJ>";
		String transpcpf = "<transporta><CPF>";
		String transpcpf2 = "</CPF>";
		if (xml.contains(transpcnpj)) {
			// The search for the closing tag starts at the opening match so an earlier emitter or
			// recipient CNPJ is not picked up; for "<transporta><CNPJ>123</CNPJ>" the result is
			// "123".
			int pos1 = xml.indexOf(transpcnpj);
			int pos2 = xml.indexOf(transpcnpj2, pos1);
			cnpj = xml.substring(pos1 + transpcnpj.length(), pos2);
		}
		if (xml.contains(transpcpf)) {
			int pos1 = xml.indexOf(transpcpf);
			int pos2 = xml.indexOf(transpcpf2, pos1);
			cnpj = xml.substring(pos1 + transpcpf.length(), pos2);
		}
		return cnpj;
	}

	/**
	 * Main print path: writes the protocol file, optionally mails it, builds the XML and print
	 * properties, and dispatches by operation mode; in the Unilog case it then generates the TXT
	 * after the PDF is ready. Almost every step catches and prints its own exceptions, so a
	 * failure in one step rarely stops the later ones.
	 */
	public void imprimirNota(EstadoNFe nota, String tipo, boolean email, String etiquetas, String idUsuario) {
		// Set only in the Unilog case, where it later feeds UnilogZ025.parseFromMotivo.
		String motivoErro = "";
		String infoMarketplace = obterInfoMarketplace(nota);
		// Copies captured up front so the PDF path lookup after dispatch uses the same id,
		// environment and date.
		final String idNota = nota.getId();
		final String ambiente = nota.getAmbiente();
		final Date dataGerada = nota.getDataGerada();
		// Remains null if createFile fails, and a null value makes the Unilog step skip TXT
		// generation.
		String fileProt = null;
		boolean nota_cancelada = false;
		ResourceBundle rb = null;
		// A missing bundle leaves rb null; every later use of rb is guarded by a null check or by
		// casoUnilog, which itself requires rb.
		try {
			rb = ResourceBundle.getBundle("olist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ThreadQuiescenceBarrier barrier = null;
		boolean casoUnilog = infoMarketplace != null && infoMarketplace.toUpperCase().contains("UNILOG") && rb != null && rb.containsKey("caminho_unilog");
		if (casoUnilog) {
			motivoErro = infoMarketplace;
			// Any of these three cancelled states selects the outbound-cancellation TXT instead of
			// the normal one.
			if (nota.getEstado().equals(EstadoNFe.ESTADO_NFE.CANCELADA)) {
				nota_cancelada = true;
			} else if (nota.getEstado().equals(EstadoNFe.ESTADO_NFE.CANCELADA_CONTINGENCIA)) {
				nota_cancelada = true;
			} else if (nota.getEstado().equals(EstadoNFe.ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA)) {
				nota_cancelada = true;
			}
			// Tracks the threads started while printing so the Unilog file is only built after they settle
			barrier = ThreadQuiescenceBarrier.newBarrier()
					.includePackagePrefixes("br.com.lanledor")
					.includeDaemons(false)
					.quietPeriodMillis(800)
					.begin();
		}
		System.out.println("Imprimindo DANFE da Nota " + nota.getId());
		@SuppressWarnings("unused")
		GerenciadorChavesNota ch = new GerenciadorChavesNota(nota.getId());
		String filename = null;
		String path = null;
		try {
			System.out.println("Antes de criar o arquivo e o xml");
			// The last flag is true when motivoErro is non-empty; getFilename must be read
			// straight after this call because it reports the file this call wrote.
			path = former.createFile(nota.getId(), nota.getAmbiente(), nota.getCnpj(), nota.getId() + "_prot.xml",
					nota.getDataGerada(), nota.getMotivoErro() != null && !nota.getMotivoErro().isEmpty(), idUsuario);
			System.out.println("Depois de criar o arquivo e o xml");
			filename = former.getFilename();
			fileProt = filename;
			System.out.println("File send name:" + filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Mail needs the global flag, the caller's request and a written file; the thread runs on
		// its own, so printing continues without waiting for delivery.
		if (PropriedadesMain.isEmail() && email && filename != null) {
			try {
				if (sender != null) {
					// The transporter document from the raw XML is handed to SendEmailThread along
					// with the protocol file.
					String cnpjtransp = obterCNPJTransp(nota.getXmlString());
					SendEmailThread sendert = new SendEmailThread(this, sender, nota.getId(), nota.getAmbiente(), nota.getCnpj(),
							nota.getCnpjDestino(), cnpjtransp, new String[] { filename }, path);
					Thread t = new Thread(sendert);
					t.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String xmlFile = null;
		// File mode tries the written protocol file, then the path PathFileFinder reports, and
		// finally the XML stored on the entity.
		if (PropriedadesMain.isPrintfile()) {
			String file = "";
			if (path != null) {
				file = path + "/";
			}
			file = fileProt;
			System.out.println("Printing file: " + file);
			try {
				// A missing file makes lerArquivo return null; a null fileProt throws instead, and
				// this catch absorbs it, so xmlFile stays null and the next fallback runs.
				xmlFile = lerArquivo(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (xmlFile == null) {
				file = PathFileFinder.getINSTANCE().findXMLFile(nota.getId(), nota.getAmbiente(), nota.getDataGerada());
				System.out.println("Printing file: " + file);
				try {
					xmlFile = lerArquivo(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (xmlFile == null) {
				xmlFile = nota.getXmlString();
			}
		} else {
			// Non-file mode assembles an nfeProc wrapper from the stored NFe XML and the stored
			// protocol.
			xmlFile = nota.getXmlString();
			String prot = nota.getProtocoloXML();
			if (prot != null && !prot.trim().isEmpty()) {
				// Drops the protocol's XML declaration because a declaration may not appear in the
				// middle of a document.
				prot = prot.replaceFirst("<\\?xml[^>]+>", "");
				// Keeps only the first namespace of the doubled pair, since one element may not
				// carry two xmlns attributes.
				prot = prot.replace("xmlns=\"http://www.portalfiscal.inf.br/nfe\" xmlns=\"http://www.w3.org/2000/09/xmldsig#\"", "xmlns=\"http://www.portalfiscal.inf.br/nfe\"");
				prot = prot.trim();
			}
			// The protocol is appended only when it actually holds a protNFe element; otherwise
			// the wrapper contains the NFe alone.
			if (prot != null && prot.contains("<protNFe")) {
				xmlFile = "<nfeProc>" + xmlFile + prot + "</nfeProc>";
			} else {
				xmlFile = "<nfeProc>" + xmlFile + "</nfeProc>";
			}
		}
		String print = "";
		// Without printer mode PARAMETROSCRIPT1 stays empty.
		if (PropriedadesMain.isPrinter()) {
			print = PrintFinder.getInstance().findPrint(nota.getId());
		}
		String protocolo = "";
		if (nota.getProtocolo() != null) {
			// Pipes become spaces so makeFormat can split the number from the timestamp.
			protocolo = makeFormat(nota.getProtocolo().replace("|", " "));
		}
		// These keys are the property set that notificarImpressao receives together with the XML.
		Hashtable<String, String> prop = new Hashtable<String, String>();
		System.out.println("Protocolo: " + protocolo);
		System.out.println("Printer: " + print);
		prop.put("PROTOCOLO", protocolo);
		prop.put("PARAMETROSCRIPT1", print);
		// Only plain CANCELADA adds the CANCELADA property; the two contingency-cancel states do
		// not.
		if (nota.getEstado().equals(EstadoNFe.ESTADO_NFE.CANCELADA)) {
			prop.put("CANCELADA", nota.getId());
		}
		try {
			// Newest sequence first, so result.get(0) at 290 is the latest authorized correction.
			String sql = "SELECT o FROM EventoInfo as o where o.event.infEvento.chNFe = :ch and o.estado = :e order by o.event.infEvento.nSeqEvento desc ";
			Query query = daoEvento.criarQuery(sql);
			// Event keys are compared without the "NFe" prefix, e.g. "NFe0001" matches chNFe
			// "0001".
			query.setParameter("ch", nota.getId().replace("NFe", ""));
			query.setParameter("e", EstadoNFe.ESTADO_NFE.AUTORIZADA);
			List<EventoInfo> result = query.getResultList();
			if (result.size() > 0) {
				String data = "";
				String correcao = "";
				try {
					EventoInfo cce = result.get(0);
					String dataformated = cce.getEvent().getInfEvento().getDhEvento();
					// Removes the two zone offsets so the zone-free sdfcce pattern can parse the
					// time.
					dataformated = dataformated.replace("-02:00", "");
					dataformated = dataformated.replace("-03:00", "");
					// A pipe after index 0 means the time is the second field; a pipe at index 0
					// is left as it is.
					if (dataformated.indexOf("|") > 0) {
						String[] dt = dataformated.split("\\|", -1);
						dataformated = dt[1];
					}
					// Any failure here leaves data or correcao empty, yet CORRECAO is still added
					// with blank parts.
					data = sdfcceBrazil.format(sdfcce.parse(dataformated));
					correcao = cce.getEvent().getInfEvento().getDetEvento().getXCorrecao();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(correcao);
				// Pipe-separated value: a fixed title, the emission line and the correction text.
				prop.put("CORRECAO", "CARTA DE CORRECAO" + "|" + "DATA DE EMISSAO: " + data + "|" + correcao);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// XML containing both of these literal strings is always sent with tipo PDF, whatever the
		// caller asked for.
		if (xmlFile.contains("01771935000215") && xmlFile.contains("01771935001610")) {
			tipo = "PDF";
		}
		// Marketplace handling needs a pipe after the first character; text without one skips side
		// files and the mini-DANFE line.
		if (infoMarketplace != null && !infoMarketplace.isEmpty() && infoMarketplace.indexOf('|') > 0) {
			try {
				String newLine = infoMarketplace;
				String pedido = "";
				String demi = "";
				// With three or more fields, pedido and demi are fields 1 and 2 ("A|555|D" gives
				// 555 and D); otherwise they are fields 0 and 1 ("555|D" gives 555 and D, and demi
				// stays empty when field 1 is missing).
				if (newLine.split("\\|", -1).length > 2) {
					pedido = newLine.split("\\|", -1)[1];
					demi = newLine.split("\\|", -1)[2];
				} else {
					pedido = newLine.split("\\|", -1)[0];
					if (newLine.split("\\|", -1).length > 1) {
						demi = newLine.split("\\|", -1)[1];
					}
				}
				// Markers are checked case-sensitively in this order and the first match wins;
				// each writes "<id>_<pedido>.txt" into the folder named by its bundle key and does
				// nothing when that key is missing.
				if (newLine.contains("OLIST")) {
					if (rb != null) {
						if (rb.containsKey("caminho_webservice")) {
							FileWriter fw123 = new FileWriter(new File(rb.getString("caminho_webservice")).getAbsoluteFile() + File.separator + nota.getId() + "_" + pedido + ".txt");
							// This marker's file holds only the order number.
							fw123.write(pedido);
							fw123.close();
						}
					}
				} else if (newLine.contains("ANYM")) {
					if (rb != null) {
						if (rb.containsKey("caminho_anym")) {
							FileWriter fw123 = new FileWriter(new File(rb.getString("caminho_anym")).getAbsoluteFile() + File.separator + nota.getId() + "_" + pedido + ".txt");
							GerenciadorChavesNota c = new GerenciadorChavesNota(nota.getId());
							// Writes key|number|series|demi|pedido, with number and series taken
							// from GerenciadorChavesNota.
							fw123.write(nota.getId() + "|" + c.getNumeroNota() + "|" + c.getSerie() + "|" + demi + "|" + pedido);
							fw123.close();
						}
					}
				} else if (newLine.contains("INFR")) {
					if (rb != null) {
						if (rb.containsKey("caminho_infracommerce")) {
							FileWriter fw123 = new FileWriter(new File(rb.getString("caminho_infracommerce")).getAbsoluteFile() + File.separator + nota.getId() + "_" + pedido + ".txt");
							GerenciadorChavesNota c = new GerenciadorChavesNota(nota.getId());
							fw123.write(nota.getId() + "|" + c.getNumeroNota() + "|" + c.getSerie() + "|" + demi + "|" + pedido);
							fw123.close();
						}
					}
				} else if (newLine.contains("Site")) {
					if (rb != null) {
						if (rb.containsKey("caminho_site")) {
							FileWriter fw123 = new FileWriter(new File(rb.getString("caminho_site")).getAbsoluteFile() + File.separator + nota.getId() + "_" + pedido + ".txt");
							// Writes the whole marketplace text with every "Site|" removed.
							fw123.write(infoMarketplace.replace("Site|", ""));
							fw123.close();
						}
					}
				}
				// The mini-DANFE line is built only for these tipo values, from the NFe XML
				// unmarshalled through XMLGenerator.
				if (tipo.contains("MINIDANFE") || tipo.contains("IMPRIMIR/PDF")) {
					XMLGenerator xmls = new XMLGenerator("br.com.ixdeno.nfev310");
					TNFe tnfe1 = (TNFe) ((JAXBElement<?>) xmls.toObject(nota.getXmlString())).getValue();
					long qVol = 0;
					for (TNFe.InfNFe.Transp.Vol v : tnfe1.getInfNFe().getTransp().getVol()) {
						// Sums volume counts; a null or non-numeric qVol throws, and the catch at
						// 419 then skips the rest of this block, including the tipo rewrite.
						qVol += new Long(v.getQVol());
					}
					// Holds 26 pipe-separated fields ending with infCpl; the emitter and recipient
					// use CNPJ unless it is null or empty, then CPF; a fixed literal and three
					// empty fields fill fields 22 to 25.
					String TXT = tnfe1.getInfNFe().getId() + "|" + protocolo + "|"
							+ tnfe1.getInfNFe().getDet().get(0).getProd().getCFOP() + "|"
							+ tnfe1.getInfNFe().getIde().getTpNF() + "|"
							+ tnfe1.getInfNFe().getIde().getNNF() + "|"
							+ tnfe1.getInfNFe().getIde().getSerie() + "|"
							+ tnfe1.getInfNFe().getIde().getDhEmi() + "|"
							+ tnfe1.getInfNFe().getEmit().getXNome() + "|"
							+ tnfe1.getInfNFe().getEmit().getEnderEmit().getUF() + "|"
							+ (tnfe1.getInfNFe().getEmit().getCNPJ() != null && !tnfe1.getInfNFe().getEmit().getCNPJ().equals("") ? tnfe1.getInfNFe().getEmit().getCNPJ() : tnfe1.getInfNFe().getEmit().getCPF()) + "|"
							+ tnfe1.getInfNFe().getEmit().getIE() + "|"
							+ tnfe1.getInfNFe().getDest().getXNome() + "|"
							+ tnfe1.getInfNFe().getDest().getEnderDest().getXLgr() + "|"
							+ tnfe1.getInfNFe().getDest().getEnderDest().getNro() + "|"
							+ tnfe1.getInfNFe().getDest().getEnderDest().getXBairro() + "|"
							+ tnfe1.getInfNFe().getDest().getEnderDest().getCEP() + "|"
							+ tnfe1.getInfNFe().getDest().getEnderDest().getXMun() + "|"
							+ tnfe1.getInfNFe().getDest().getEnderDest().getUF() + "|"
							+ (tnfe1.getInfNFe().getDest().getCNPJ() != null  && !tnfe1.getInfNFe().getDest().getCNPJ().equals("")? tnfe1.getInfNFe().getDest().getCNPJ() : tnfe1.getInfNFe().getDest().getCPF()) + "|"
							+ (tnfe1.getInfNFe().getDest().getIE() == null ? "" : tnfe1.getInfNFe().getDest().getIE()) + "|"
							+ tnfe1.getInfNFe().getTotal().getICMSTot().getVNF() + "|"
							+ "87/2015" + "|"
							+ "" + "|"
							+ "" + "|"
							+ "" + "|"
							+ tnfe1.getInfNFe().getInfAdic().getInfCpl();
					// The delivery CPF is added only when entrega exists, so the line has 28
					// fields with it and 27 without.
					if (tnfe1.getInfNFe().getEntrega() != null) {
						TXT += "|" + tnfe1.getInfNFe().getEntrega().getCPF();
					}
					TXT += "|" + qVol;
					TXT += "\n";
					// The file is written unless tipo is a VIEW or TXT variant, and its content
					// starts with pedido as an extra first field.
					if (!tipo.contains("MINIDANFE/VIEW") && !tipo.contains("MINIDANFE/TXT")) {
						String caminhoMiniDanfe = null;
						try {
							if (rb != null) {
								if (rb.containsKey("caminho_mini_danfe")) {
									caminhoMiniDanfe = rb.getString("caminho_mini_danfe");
									if (caminhoMiniDanfe != null && !caminhoMiniDanfe.equals("")) {
										FileWriter fw123 = new FileWriter(new File(caminhoMiniDanfe).getAbsoluteFile() + File.separator + nota.getId() + "_" + pedido + ".txt");
										fw123.write(pedido + "|" + TXT);
										fw123.close();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// MINIDANFE types become IMPRIMIR/PDF, and that value goes into
					// PARAMETROSCRIPT2 below.
					if (tipo.contains("MINIDANFE")) {
						tipo = "IMPRIMIR/PDF";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Holds tipo after the PDF override at 309 and the mini-DANFE rewrite.
		prop.put("PARAMETROSCRIPT2", tipo);
		prop.put("DATAGERADA", dfnormal.format(nota.getDataGerada()));
		String boleto = "";
		try {
			if (PropriedadesMain.isBoleto()){
				// The boleto XML is keyed by note id; with no entry the BOLETO property is
				// omitted.
				boleto = (String) BoletoManager.getXmls().get(nota.getId());
				if (boleto != null) {
					System.out.println("BOLETO:" + boleto);
					prop.put("BOLETO", boleto);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Imprimindo DANFE da Nota " + nota.getId() + " em impressora: " + print);
		try {
			xmlFile = tirarCabecalho(xmlFile);
			// Modes are matched one at a time: DPEC and EPEC dispatch as "dpec" and log
			// IMPRESSA_CONT, CONTINGENCIA as "Contingencia", and NORMAL, SCAN and both SVC modes
			// as "Normal" with IMPRESSA_NORMAL; any other mode prints nothing.
			if (nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC || nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA_EPEC) {
				System.out.println("Imprimindo modo DPEC");
				GerenciadorProxy.notificarImpressao(nota.getId(), "dpec", xmlFile, prop);
				NFeLogger.log(nota.getId(), nota.getAmbiente(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_CONT, null, idUsuario);
			}
			if (nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA) {
				// The cache is marked printed-in-contingency before the print is requested.
				CacheNotas.obterInstancia().ajustarImpressaCont(nota.getId(), nota.getAmbiente());
				GerenciadorProxy.notificarImpressao(nota.getId(), "Contingencia", xmlFile, prop);
				NFeLogger.log(nota.getId(), nota.getAmbiente(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_CONT, null, idUsuario);
			}
			if (nota.getModoOperacao() == PropriedadesSistema.MODO_OP.NORMAL || nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN
					|| nota.getModoOperacao() == PropriedadesSistema.MODO_OP.SVC_RS || nota.getModoOperacao() == PropriedadesSistema.MODO_OP.SVC_AN) {
				GerenciadorProxy.notificarImpressao(nota.getId(), "Normal", xmlFile, prop);
				NFeLogger.log(nota.getId(), nota.getAmbiente(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_NORMAL, null, idUsuario);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs only after dispatch, so the threads the barrier tracks include those started while
		// printing.
		if (casoUnilog) {
			try {
				// Waits up to 30 s; a timeout only prints a warning, and an interrupt restores the
				// thread's flag, and in both cases processing goes on.
				boolean ok = barrier.awaitQuiescence(30, TimeUnit.SECONDS);
			    if (!ok) {
			      System.out.println("Aviso: threads ainda ativas ap\u00c3\u00b3s 30s; seguindo assim mesmo.");
			    }
			} catch (InterruptedException ie) {
			    Thread.currentThread().interrupt();
			}
			// The PDF is looked for at "<pdfDir>/<id>.pdf" using the values captured at the start.
			String pdfDir = PathFileFinder.getINSTANCE().findPDFPath(idNota, ambiente, dataGerada);
			Path pdf = Paths.get(pdfDir, idNota + ".pdf");
			PdfReadyChecker.Config cfg = new PdfReadyChecker.Config();
			// The file must stay unchanged for 2 s, end with a PDF EOF marker and accept a shared
			// lock, all within 45 s; a file that is still not ready only logs its reason.
			cfg.minStableMillis = 2000;
			cfg.checkPdfEof = true;
			cfg.trySharedLock = true;
			cfg.tryPdfBoxOpen = false;
			cfg.hardTimeoutMillis = TimeUnit.SECONDS.toMillis(45);
			try {
				PdfReadyChecker.Result ok = PdfReadyChecker.waitUntilReady(pdf, cfg);
				if (!ok.ready) {
					System.out.println("PDF ainda n\u00c3\u00a3o pronto: " + ok.reason);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (fileProt == null) {
				System.out.println("procNFe n\u00c3\u00a3o encontrado para nota " + nota.getId());
			} else {
				// Order and billing data come from the marketplace text captured at 181.
				UnilogZ025 z = UnilogZ025.parseFromMotivo(motivoErro);
				Path proc = Paths.get(fileProt);
				Path inbox = Paths.get(rb.getString("caminho_unilog"));
				try {
					String idempotency = null;
					String overrideUrlBillings = null;
					String overrideUrlOutbounds = null;
					// Idempotency key and URL overrides are null and the warehouse code is fixed
					// at 8 for every call.
					Integer warehouseCode = 8;
					if(nota_cancelada == false){
						Path txt = NfeTxtGenerator.generateTxtAuto(proc, inbox, z, idempotency, overrideUrlBillings, overrideUrlOutbounds, warehouseCode);
						System.out.println("UNILOG Gerado: " + txt);
					} else {
						String id = nota.getId();
						// Ids that start with a non-digit lose their first three characters, e.g.
						// "NFe0001" becomes "0001".
						if(id.charAt(0)>'9'){
							id = id.substring(3);
						}
						Path txt = NfeTxtGenerator.generateTxtOutboundCancellation(proc, nota.getCnpj(), inbox, z, idempotency, overrideUrlBillings, overrideUrlOutbounds, warehouseCode,id);
						System.out.println("UNILOG Gerado Cancelamento: " + txt);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Erro ao gerar o txt da UNILOG EXPRESS");
				}
			}
		}
	}

	/**
	 * Builds the same field sequence as imprimirNota but returns it. Any failure, including
	 * missing pipe fields or a note without entrega, is printed and an empty string comes back.
	 */
	public String obterTxtMiniDanfe(EstadoNFe nota, String tipo, boolean email, String etiquetas) {
		System.out.println("Obtendo TXT da Mini-DANFE da Nota " + nota.getId());
		String TXT = "";
		String protocolo = "";
		if (nota.getProtocolo() != null) {
			protocolo = makeFormat(nota.getProtocolo().replace("|", " "));
		}
		String dadosMarketplace = obterInfoMarketplace(nota);
		if (dadosMarketplace != null && !dadosMarketplace.isEmpty()) {
			try {
				String newLine = dadosMarketplace;
				// Needs at least three fields, with pedido in field 1; "555|D" throws at 525 and
				// the method returns "".
				String pedido = newLine.split("\\|", -1)[1];
				String demi = newLine.split("\\|", -1)[2];
				// Other tipo values leave TXT empty.
				if (tipo.contains("MINIDANFE") || tipo.contains("IMPRIMIR/PDF")) {
					XMLGenerator xmls = new XMLGenerator("br.com.ixdeno.nfev310");
					TNFe tnfe1 = (TNFe) ((JAXBElement<?>) xmls.toObject(nota.getXmlString())).getValue();
					long qVol = 0;
					// A null or non-numeric qVol throws, and the catch at 581 makes the method
					// return "".
					for (TNFe.InfNFe.Transp.Vol v : tnfe1.getInfNFe().getTransp().getVol()) {
						qVol += new Long(v.getQVol());
					}
					// This version always appends the entrega CPF, so the line has 28 fields, and
					// a null entrega throws at that point.
					TXT = tnfe1.getInfNFe().getId() + "|" + protocolo + "|"
					+ tnfe1.getInfNFe().getDet().get(0).getProd().getCFOP() + "|"
					+ tnfe1.getInfNFe().getIde().getTpNF() + "|"
					+ tnfe1.getInfNFe().getIde().getNNF() + "|"
					+ tnfe1.getInfNFe().getIde().getSerie() + "|"
					+ tnfe1.getInfNFe().getIde().getDhEmi() + "|"
					+ tnfe1.getInfNFe().getEmit().getXNome() + "|"
					+ tnfe1.getInfNFe().getEmit().getEnderEmit().getUF() + "|"
					+ (tnfe1.getInfNFe().getEmit().getCNPJ() != null && !tnfe1.getInfNFe().getEmit().getCNPJ().equals("") ? tnfe1.getInfNFe().getEmit().getCNPJ() : tnfe1.getInfNFe().getEmit().getCPF()) + "|"
					+ tnfe1.getInfNFe().getEmit().getIE() + "|"
					+ tnfe1.getInfNFe().getDest().getXNome() + "|"
					+ tnfe1.getInfNFe().getDest().getEnderDest().getXLgr() + "|"
					+ tnfe1.getInfNFe().getDest().getEnderDest().getNro() + "|"
					+ tnfe1.getInfNFe().getDest().getEnderDest().getXBairro() + "|"
					+ tnfe1.getInfNFe().getDest().getEnderDest().getCEP() + "|"
					+ tnfe1.getInfNFe().getDest().getEnderDest().getXMun() + "|"
					+ tnfe1.getInfNFe().getDest().getEnderDest().getUF() + "|"
					+ (tnfe1.getInfNFe().getDest().getCNPJ() != null  && !tnfe1.getInfNFe().getDest().getCNPJ().equals("")? tnfe1.getInfNFe().getDest().getCNPJ() : tnfe1.getInfNFe().getDest().getCPF()) + "|"
					+ (tnfe1.getInfNFe().getDest().getIE() == null ? "" : tnfe1.getInfNFe().getDest().getIE()) + "|"
					+ tnfe1.getInfNFe().getTotal().getICMSTot().getVNF() + "|"
					+ "87/2015" + "|"
					+ "" + "|"
					+ "" + "|"
					+ "" + "|"
					+ tnfe1.getInfNFe().getInfAdic().getInfCpl() + "|"
					+ tnfe1.getInfNFe().getEntrega().getCPF() + "|"
					+ qVol + "\n";
					if (!tipo.contains("MINIDANFE/VIEW") && !tipo.contains("MINIDANFE/TXT")) {
						String caminhoMiniDanfe = null;
						try {
							// The bundle is loaded here for each call; if it is missing, the
							// exception is caught and only the file write is skipped.
							ResourceBundle rb = ResourceBundle.getBundle("olist");
							if (rb.containsKey("caminho_mini_danfe")) {
								caminhoMiniDanfe = rb.getString("caminho_mini_danfe");
								if (caminhoMiniDanfe != null && !caminhoMiniDanfe.equals("")) {
									FileWriter fw123 = new FileWriter(new File(caminhoMiniDanfe).getAbsoluteFile() + File.separator + nota.getId() + "_" + pedido + ".txt");
									fw123.write(pedido + "|" + TXT);
									fw123.close();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (tipo.contains("MINIDANFE")) {
						tipo = "IMPRIMIR/PDF";
					}
					// The text is returned even when the file write failed.
					return TXT;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return TXT;
	}

	/**
	 * Builds one report row from the unmarshalled NFe, fills mini_DANFE.jasper from the configured
	 * files directory and returns the PDF bytes; any failure, a non-matching tipo or empty
	 * marketplace text yields null.
	 */
	public byte[] obterPdfMiniDanfe(EstadoNFe nota, String tipo, boolean email, String etiquetas) {
		System.out.println("Obtendo PDF da Mini-DANFE da Nota " + nota.getId());
		byte[] bytes = null;
		String protocolo = "";
		if (nota.getProtocolo() != null) {
			protocolo = makeFormat(nota.getProtocolo().replace("|", " "));
		}
		String dadosMarketplacePdf = obterInfoMarketplace(nota);
		if (dadosMarketplacePdf != null && !dadosMarketplacePdf.isEmpty()) {
			try {
				String newLine = dadosMarketplacePdf;
				// Like the TXT variant, this needs at least three pipe fields.
				String pedido = newLine.split("\\|", -1)[1];
				String demi = newLine.split("\\|", -1)[2];
				if (tipo.contains("MINIDANFE") || tipo.contains("IMPRIMIR/PDF")) {
					XMLGenerator xmls = new XMLGenerator("br.com.ixdeno.nfev310");
					TNFe tnfe1 = (TNFe) ((JAXBElement<?>) xmls.toObject(nota.getXmlString())).getValue();
					// Drops the three-character prefix of the Id attribute, leaving the bare key.
					String chave = tnfe1.getInfNFe().getId().substring(3);
					String cfop = tnfe1.getInfNFe().getDet().get(0).getProd().getCFOP().replaceAll(".", "");
					// Puts a dot after the first CFOP digit, e.g. "5102" becomes "5.102", the key
					// format used in the cfop bundle.
					String sCfop = tnfe1.getInfNFe().getDet().get(0).getProd().getCFOP().substring(0, 1) + "." + tnfe1.getInfNFe().getDet().get(0).getProd().getCFOP().substring(1);
					// A missing key throws MissingResourceException, so the method returns null.
					cfop = ResourceBundle.getBundle("cfop").getString(sCfop);
					if (cfop == null) {
						cfop = "";
					} else {
						cfop = cfop.toUpperCase();
					}
					String entrada_saida = tnfe1.getInfNFe().getIde().getTpNF();
					String numero_nota = tnfe1.getInfNFe().getIde().getNNF();
					String serie_nota = tnfe1.getInfNFe().getIde().getSerie();
					String data_emissao = tnfe1.getInfNFe().getIde().getDhEmi();
					String emitente_nome = tnfe1.getInfNFe().getEmit().getXNome();
					// value() yields the plain state code text of the UF enum.
					String emitente_uf = tnfe1.getInfNFe().getEmit().getEnderEmit().getUF().value();
					String emitente_cnpj_cpf = tnfe1.getInfNFe().getEmit().getCNPJ() != null && !tnfe1.getInfNFe().getEmit().getCNPJ().equals("")? tnfe1.getInfNFe().getEmit().getCNPJ() : tnfe1.getInfNFe().getEmit().getCPF();
					String emitente_ie = tnfe1.getInfNFe().getEmit().getIE();
					String destinatario_nome = tnfe1.getInfNFe().getDest().getXNome();
					String destinatario_xlgr = tnfe1.getInfNFe().getDest().getEnderDest().getXLgr();
					String destinatario_nro = tnfe1.getInfNFe().getDest().getEnderDest().getNro();
					String destinatario_xbairro = tnfe1.getInfNFe().getDest().getEnderDest().getXBairro();
					String destinatario_cep = tnfe1.getInfNFe().getDest().getEnderDest().getCEP();
					String destinatario_xmun = tnfe1.getInfNFe().getDest().getEnderDest().getXMun();
					String destinatario_uf = tnfe1.getInfNFe().getDest().getEnderDest().getUF().value();
					String destinatario_cnpj_cpf = tnfe1.getInfNFe().getDest().getCNPJ() != null && !tnfe1.getInfNFe().getDest().getCNPJ().equals("") ? tnfe1.getInfNFe().getDest().getCNPJ() : tnfe1.getInfNFe().getDest().getCPF();
					String destinatario_ie = tnfe1.getInfNFe().getDest().getIE() == null ? "" : tnfe1.getInfNFe().getDest().getIE();
					String total_nota_fiscal = tnfe1.getInfNFe().getTotal().getICMSTot().getVNF();
					String EC = "87/2015";
					String total_FECP    = "";
					String total_ICMS_uf_origem = "";
					String total_ICMS_uf_destino = "";
					String observacao = tnfe1.getInfNFe().getInfAdic().getInfCpl();
					tnfe1.getInfNFe().getEntrega().getCPF();
					// Takes the text between "# Remessa: " (11 characters) and the next '#', e.g.
					// "# Remessa: R1 #" gives "R1 " with its trailing space; if no '#' follows,
					// the call throws and the method returns null.
					String remessa = observacao.substring(observacao.indexOf("# Remessa: ") + 11,
							observacao.indexOf("#", (observacao.indexOf("# Remessa: ") + 11)));
					if (remessa == null) {
						remessa = "";
					}
					long qVol = 0;
					for (TNFe.InfNFe.Transp.Vol v : tnfe1.getInfNFe().getTransp().getVol()) {
						qVol += new Long(v.getQVol());
					}
					// One row of 28 values, in the order the report's fields expect.
					JRDataSourceGeneric rsReport = new JRDataSourceGeneric();
					rsReport.add(chave, protocolo,
							cfop, entrada_saida, numero_nota, serie_nota, data_emissao,
							emitente_nome, emitente_uf, emitente_cnpj_cpf, emitente_ie,
							destinatario_nome, destinatario_xlgr, destinatario_nro,
							destinatario_xbairro, destinatario_cep, destinatario_xmun,
							destinatario_uf, destinatario_cnpj_cpf, destinatario_ie,
							total_nota_fiscal, EC, total_FECP, total_ICMS_uf_origem,
							total_ICMS_uf_destino, remessa, observacao, Long.toString(qVol));
					// Falls back to a fixed install path when no files directory is configured;
					// the report and logo are both looked up under this root.
					String pathRoot = ConfiguracaoSys.configuracao.getConfiguracaoSistema().getConf().getDiretorioArquivos();
					if (pathRoot == null) {
						pathRoot = "/opt/TTINFe";
					}
					HashMap<String, Object> hm = new HashMap<String, Object>();
					File f = new File(pathRoot + "/logo/logo.png");
					// The image parameter is set only when the logo file exists on disk.
					if (f.exists()){
						hm.put("imagens", pathRoot + "/logo/logo.png");
					}
					JasperPrint jprint = JasperFillManager.fillReport(pathRoot + "/jasper/mini_DANFE.jasper", hm, rsReport);

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					new JRPdfExporter();

					JasperReportsContext jrc = new SimpleJasperReportsContext();

					// create an instance of the Export Manager and export the Print object into a pdf file.
					JasperExportManager exMng = JasperExportManager.getInstance(jrc);
					// The PDF is written to memory, and nothing goes to disk.
					exMng.exportReportToPdfStream(jprint, bos);
					bytes = bos.toByteArray();
					return bytes;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	private void addCorrecao(String xml) {
		if (xml.contains("<infAdic>")) {
			xml.indexOf("<infAdic>");
			xml.indexOf("</infAdic>");
		}
	}

	/**
	 * Loads the batch by id and environment, refreshes it so its note set matches the database,
	 * then prints every note as IMPRIMIR/PDF with mail requested; an unknown batch does nothing.
	 */
	public void imprimirLote(String idLote, String tpAmb, String idUsuario) {
		EntidadeId loteId = new EntidadeId(idLote, tpAmb);
		EstadoLote lote = daoLote.buscarPorIdObject(loteId);
		if (lote != null) {
			daoLote.refresh(lote);
			Set<EstadoNFe> notas = lote.getNotas();
			if (notas != null) {
				for (EstadoNFe estadoNFe : notas) {
					imprimirNota(estadoNFe, "IMPRIMIR/PDF", true, null, idUsuario);
				}
			}
		}
	}

	/**
	 * A RemoteException is swallowed, and nota is passed on still null.
	 */
	public void imprimirNota(String idNota, String tpAmb, String tipo, boolean email, String etiqueta, String idUsuario) {
		EstadoNFe nota = null;
		try {
			nota = GerenciadorProxy.getGerenciador().getEstadoNFe(idNota, tpAmb);
		} catch (RemoteException e) {
		}
		imprimirNota(nota, tipo, email, etiqueta, idUsuario);
	}

	public String obterTxtMiniDanfe(String idNota, String tpAmb, String tipo, boolean email, String etiqueta) {
		EstadoNFe nota = null;
		try {
			nota = GerenciadorProxy.getGerenciador().getEstadoNFe(idNota, tpAmb);
		} catch (RemoteException e) {
		}
		return obterTxtMiniDanfe(nota, tipo, email, etiqueta);
	}

	public byte[] obterPdfMiniDanfe(String idNota, String tpAmb, String tipo, boolean email, String etiqueta) {
		EstadoNFe nota = null;
		try {
			nota = GerenciadorProxy.getGerenciador().getEstadoNFe(idNota, tpAmb);
		} catch (RemoteException e) {
		}
		return obterPdfMiniDanfe(nota, tipo, email, etiqueta);
	}

	/**
	 * Joins lines with no separator, so "<a>\n<b>" reads as "<a><b>", using the platform's default
	 * charset. Null comes back only when the file is missing, and a read error returns whatever
	 * had been read.
	 */
	public static String lerArquivo(String file) {
		String xml = "";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return null;
		}
		String linha = "";
		String coding = "ISO-8859-1";
		if (PropriedadesMain.isUtf()) {
			coding = "ISO-8859-1";
		} else {
			coding = "UTF-8";
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(fis));
		try {
			while ((linha = r.readLine()) != null) {
				xml += linha;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fis.close();
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * Reads one fixed path through lerArquivo and discards the text.
	 */
	public static void main(String[] args) {
		ImprimirDANFEImpl.lerArquivo("C:/TNFMP4N000000000005478S00280273000218R02101894000131D20100607.xml");
	}

	/**
	 * Gathers only the files that exist, in this order: protocol XML, PDF, correction XML,
	 * correction PDF. Missing files are skipped without notice, and the list is sent even when
	 * empty.
	 */
	public void enviarEmailFiles(String idNota, String tpAmb, String emails, boolean pdf, boolean xml, boolean cce) throws Exception {
		EstadoNFe nota = null;
		try {
			nota = GerenciadorProxy.getGerenciador().getEstadoNFe(idNota, tpAmb);
		} catch (RemoteException e) {
		}
		String xmlfilename = null;
		Vector<String> files = new Vector<String>();
		if (xml) {
			xmlfilename = PathFileFinder.getINSTANCE().findXMLProtFile(nota.getId(), tpAmb, nota.getDataGerada());
			File f = new File(xmlfilename);
			if (f.exists()) {
				files.add(xmlfilename);
			}
		}
		String pdffilename = null;
		if (pdf) {
			pdffilename = PathFileFinder.getINSTANCE().findPDFPath(nota.getId(), tpAmb, nota.getDataGerada());
			pdffilename = pdffilename + "/" + idNota + ".pdf";
			File f = new File(pdffilename);
			if (f.exists()) {
				files.add(pdffilename);
			}
		}
		String ccefilename = null;
		if (cce) {
			ccefilename = PathFileFinder.getINSTANCE().findXMLEventoPath(idNota, tpAmb, nota.getDataGerada());
			// Correction XML is named with "CCe" in place of "NFe", e.g. "NFe0001" becomes
			// "CCe0001.xml".
			ccefilename = ccefilename + "/" + idNota.replace("NFe", "CCe") + ".xml";
			File f = new File(ccefilename);
			if (f.exists()) {
				files.add(ccefilename);
			}
			ccefilename = PathFileFinder.getINSTANCE().findPDFPath(idNota, tpAmb, nota.getDataGerada());
			// Correction PDF is the bare key plus "_CCe.pdf", e.g. "0001_CCe.pdf".
			ccefilename = ccefilename + "/" + idNota.replace("NFe", "") + "_CCe.pdf";
			f = new File(ccefilename);
			if (f.exists()) {
				files.add(ccefilename);
			}
		}
		System.out.println("files:" + files.toString());
		String[] filess = new String[files.size()];
		files.toArray(filess);
		sender.sendCNPJDBEmail(idNota, tpAmb, emails, filess);
	}

	/**
	 * Derives the boleto folder from the PDF folder by replacing every "PDF" with "BOLETOS", e.g.
	 * "/x/PDF/y" becomes "/x/BOLETOS/y", and mails "<id>.pdf" from there if it exists.
	 */
	public void enviarEmailBoleto(String idNota, String tpAmb, String emails) throws Exception {
		EstadoNFe nota = null;
		try {
			nota = GerenciadorProxy.getGerenciador().getEstadoNFe(idNota, tpAmb);
		} catch (RemoteException e) {
		}
		Vector<String> files = new Vector<String>();
		String pathDanfeBoleto = PathFileFinder.getINSTANCE().findPDFPath(idNota, tpAmb, nota.getDataGerada());
		pathDanfeBoleto = pathDanfeBoleto.replace("PDF","BOLETOS");
		pathDanfeBoleto = pathDanfeBoleto + "/" + idNota + ".pdf";
		File f = new File(pathDanfeBoleto);
		if (f.exists()) {
			files.add(pathDanfeBoleto);
		}
		System.out.println("files:" + files.toString());
		String[] filess = new String[files.size()];
		files.toArray(filess);
		sender.sendCNPJDBEmail(idNota, tpAmb, emails, filess);
	}

	/**
	 * Looks up the note and writes its denied-note protocol XML through former.createDenegadaFile;
	 * a failure there is printed and absorbed.
	 */
	public void enviarDenegadaEmail(String idNota, String tpAmb) throws Exception {
		EstadoNFe nota = null;
		try {
			nota = GerenciadorProxy.getGerenciador().getEstadoNFe(idNota, tpAmb);
		} catch (RemoteException e) {
		}
		System.out.println("Enviando XML da Nota " + nota.getId());
		@SuppressWarnings("unused")
		GerenciadorChavesNota ch = new GerenciadorChavesNota(nota.getId());
		String filename = null;
		String path = null;
		try {
			path = former.createDenegadaFile(nota.getId(), tpAmb, nota.getCnpj(), nota.getId() + "_prot.xml",
					nota.getDataGerada());
			filename = former.getFilename();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the protocol XML with the overload that takes no user id, then starts the same
	 * asynchronous mail thread as imprimirNota when email is enabled and a file was written.
	 */
	public void enviarEmail(String idNota, String tpAmb) throws Exception {
		EstadoNFe nota = null;
		try {
			nota = GerenciadorProxy.getGerenciador().getEstadoNFe(idNota, tpAmb);
		} catch (RemoteException e) {
		}
		System.out.println("Enviando XML da Nota " + nota.getId());
		@SuppressWarnings("unused")
		GerenciadorChavesNota ch = new GerenciadorChavesNota(nota.getId());
		String filename = null;
		String path = null;
		try {
			path = former.createFile(nota.getId(), tpAmb, nota.getCnpj(), nota.getId() + "_prot.xml",
					nota.getDataGerada(), nota.getMotivoErro() != null && !nota.getMotivoErro().isEmpty());
			filename = former.getFilename();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (PropriedadesMain.isEmail() && filename != null) {
			try {
				if (sender != null) {
					String cnpjtransp = obterCNPJTransp(nota.getXmlString());
					SendEmailThread sendert = new SendEmailThread(this, sender, nota.getId(), tpAmb, nota.getCnpj(),
							nota.getCnpjDestino(), cnpjtransp, new String[] { filename }, path);
					Thread t = new Thread(sendert);
					t.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Older path: names the file "NFe_<cnpj>_<series>_<number>_prot.xml", mails it, then prints
	 * with PARAMETROSCRIPT2 fixed to "PDF".
	 */
	@Deprecated
	public void enviarEmail2_DEPRECATED(String idNota, String tpAmb, String idUsuario) throws Exception {
		EstadoNFe nota = null;
		try {
			nota = GerenciadorProxy.getGerenciador().getEstadoNFe(idNota, tpAmb);
		} catch (RemoteException e) {
		}
		System.out.println("Enviando XML da Nota " + nota.getId());
		GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
		String filename = null;
		String path = null;
		try {
			// parseInt drops leading zeros from the series, e.g. "001" becomes 1 in the name.
			path = former.createFile(nota.getId(), tpAmb, nota.getCnpj(), "NFe_" + chave.getCnpj() + "_"
					+ Integer.parseInt(chave.getSerie()) + "_" + chave.getNumeroNota() + "_prot.xml",
					nota.getDataGerada(), nota.getMotivoErro() != null && !nota.getMotivoErro().isEmpty());
			filename = former.getFilename();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (PropriedadesMain.isEmail() && filename != null) {
			try {
				if (sender != null) {

					String cnpjtransp = obterCNPJTransp(nota.getXmlString());
					SendEmailThread sendert = new SendEmailThread(this, sender, nota.getId(), tpAmb, nota.getCnpj(),
							nota.getCnpjDestino(), cnpjtransp, new String[] { filename }, path);
					Thread t = new Thread(sendert);
					t.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String xmlFile = null;
		if (PropriedadesMain.isPrintfile()) {
			String file = "";
			if (path != null) {
				file = path + "/";
			}
			// Reads the file from findXMLFileOld and falls back to the stored XML; no nfeProc
			// wrapper is built here.
			file = PathFileFinder.getINSTANCE().findXMLFileOld(nota.getId(), tpAmb, nota.getDataGerada());
			System.out.println("Printing file: " + file);
			try {
				xmlFile = lerArquivo(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (xmlFile == null) {
				xmlFile = nota.getXmlString();
			}
		} else {
			xmlFile = nota.getXmlString();
		}
		String print = "";
		if (PropriedadesMain.isPrinter()) {
			print = PrintFinder.getInstance().findPrint(nota.getId());
		}
		String protocolo = "";
		if (nota.getProtocolo() != null) {
			protocolo = makeFormat(nota.getProtocolo().replace("|", " "));
		}
		Hashtable<String, String> prop = new Hashtable<String, String>();
		System.out.println("Protocolo: " + protocolo);
		System.out.println("Printer: " + print);
		prop.put("PROTOCOLO", protocolo);
		prop.put("PARAMETROSCRIPT1", print);
		prop.put("PARAMETROSCRIPT2", "PDF");
		prop.put("DATAGERADA", dfnormal.format(nota.getDataGerada()));
		String boleto = "";
		try {
			if (PropriedadesMain.isBoleto()){
				boleto = (String) BoletoManager.getXmls().get(nota.getId());
				if (boleto != null) {
					System.out.println("BOLETO:" + boleto);
					prop.put("BOLETO", boleto);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Gerando PDF DANFE da Nota " + nota.getId() + " em impressora: " + print);
		try {
			xmlFile = tirarCabecalho(xmlFile);
			// Only DPEC, CONTINGENCIA, NORMAL and SCAN are dispatched here; EPEC and the SVC modes
			// print nothing on this path.
			if (nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC) {
				System.out.println("Imprimindo modo DPEC");
				GerenciadorProxy.notificarImpressao(nota.getId(), "dpec", xmlFile, prop);
				NFeLogger.log(nota.getId(), nota.getAmbiente(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_CONT, null, idUsuario);
			}
			if (nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA) {
				CacheNotas.obterInstancia().ajustarImpressaCont(nota.getId(), nota.getAmbiente());
				GerenciadorProxy.notificarImpressao(nota.getId(), "Contingencia", xmlFile, prop);
				NFeLogger.log(nota.getId(), nota.getAmbiente(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_CONT, null, idUsuario);
			}
			if (nota.getModoOperacao() == PropriedadesSistema.MODO_OP.NORMAL || nota.getModoOperacao() == PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN) {
				GerenciadorProxy.notificarImpressao(nota.getId(), "Normal", xmlFile, prop);
				NFeLogger.log(nota.getId(), nota.getAmbiente(), nota.getModoOperacao(), EstadoNFe.ESTADO_NFE.IMPRESSA_NORMAL, null, idUsuario);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void reImprimirBoleto(String idNota, String tpAmb) throws Exception {
	}
}
