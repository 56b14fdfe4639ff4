/*
 * Turns an authorized NF-e XML (a procNFe holding the note and its protocol) into a small text
 * file dropped in an inbox directory, in one of three shapes: an INI-like billing file, a
 * single-line outbound JSON request, or a cancellation JSON request. Every entry point first
 * derives a "feito" directory beside the inbox and returns the existing file there without writing
 * anything if one is found. Otherwise the XML is unmarshalled with JAXB and flattened into an
 * NfeView. Values from an optional UnilogZ025 take precedence over those read from the XML.
 * generateTxtAuto picks the outbound JSON path or the billing path from the order type.
 */
package br.com.lanledor.nfe.unilog;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;

import nfetexto.util.GerChave;

/**
 * Static-only utility; the private constructor blocks instantiation.
 */
public final class NfeTxtGenerator {

	/**
	 * JAXB context path used by the five-argument generateTxt, which builds its context from the
	 * package name instead of from explicit classes.
	 */
	private static final String PACKAGE_JAXB = "br.com.lanledor.nfe.classes.recepcao";
	/**
	 * Compared case-insensitively in generateTxtAuto but with exact equals in the cancellation
	 * method.
	 */
	private static final String ORDER_TYPE_PED = "PED";
	private static final String SALES_B2B = "B2B";
	private static final String SALES_B2C = "B2C";

	private NfeTxtGenerator() {
	}

	// chame este método em vez do antigo se tiver o Z025 e quiser usar request_inline
	public static Path generateTxtAuto(java.nio.file.Path procNfeXml, java.nio.file.Path inboxDir,
			UnilogZ025 z025, String idempotency, String overrideUrlBillings, String overrideUrlOutbounds,
			Integer warehouseCodeOpt)
			throws Exception {

	// The context is built from the two root classes, so the file must unmarshal to a TNfeProc;
	// NfeView.from rejects any other root.
	JAXBContext ctx = JAXBContext.newInstance(br.com.lanledor.nfe.classes.recepcao.TNfeProc.class,
			br.com.lanledor.nfe.classes.recepcao.TProtNFe.class);
	Unmarshaller um = ctx.createUnmarshaller();
	Object root = um.unmarshal(procNfeXml.toFile());
	// NfeView.from throws IllegalArgumentException or IllegalStateException if the root is not a
	// TNfeProc or lacks NFe/infNFe, so those failures happen before the key check below.
	NfeView v = NfeView.from(root);
	// Only a 44-character key is accepted, because the key names the output files and is sliced
	// below.
	if (v.chave == null || v.chave.length() != 44) {
		throw new IllegalStateException("Chave NF-e nÃ£o encontrada no procNFe: " + procNfeXml);

	} else {
		// The done path keeps the part of the XML's parent path after the first
		// separator+"XML"+separator. The +5 assumes a one-character separator. For example, with
		// parent "/in/XML/a/b" the result is "feito/<key chars 6-19>/a/b". If "XML" is absent,
		// indexOf gives -1 and the slice starts at index 4 of the parent path.
		String feito = procNfeXml.getParent().toString();
		// Characters 6 to 19 of the key are 14 characters, which in the standard NF-e key layout
		// is the issuer's CNPJ, so done files are grouped per issuer.
		feito = "feito" + File.separator + v.chave.substring(6, 20) + File.separator
				+ feito.substring(feito.indexOf(File.separator + "XML" + File.separator) + 5);
		// resolveSibling places the "feito" tree under the inbox's parent, not inside the inbox
		// itself.
		Path doneDir = inboxDir.resolveSibling(feito);
		Files.createDirectories(doneDir);
		Path done = doneDir.resolve(v.chave + ".txt");
		// A regular file already in the done tree counts as processed, and its path is returned
		// as-is.
		if (Files.isRegularFile(done)) {
			return done;
		}

		// The first non-blank value wins: the Z025 order type, then "NFS" when tpNF is 1, else
		// "PED". The fallback is never null, so orderType is always set.
		String orderType = coalesceStr(z025 != null ? z025.orderType : null,
				v.tpNF != null && v.tpNF == 1 ? "NFS" : "PED");
		// Any type other than PED, including the derived "NFS", takes the B2C outbound branch. For
		// example, with no Z025 and tpNF=1 the type becomes "NFS" and the outbound JSON is
		// written.
		boolean isB2C = (orderType != null && !ORDER_TYPE_PED.equalsIgnoreCase(orderType));
		if (isB2C) {
			// Fluxo B2C: só request_inline + idempotency (e opcional override_url)
			String outboundsJson = buildOutboundsJson(
					procNfeXml, z025, v,
					orderType, SALES_B2C,
					warehouseCodeOpt // opcional
			);
			// gera .txt com request_inline=..., idempotency=..., override_url=...

			StringBuilder txt = new StringBuilder();
			// The whole JSON goes on one line after "request_inline=". buildOutboundsJson emits no
			// newlines, so the key=value line stays intact.
			txt.append("request_inline=").append(outboundsJson).append("\n");
			// Without an explicit idempotency key, "out-" plus the access key is used, so
			// re-running the same note gives the same key.
			txt.append("idempotency=")
					.append(coalesceStr(idempotency, "out-" + v.chave))
					.append("\n");
			// Only the outbounds override URL is used in this branch; the billings one is ignored.
			if (notBlank(overrideUrlOutbounds)) {
				txt.append("override_url=").append(overrideUrlOutbounds).append("\n");
			}

			// grava o TXT (não sobrescreve se já existir)
			Files.createDirectories(inboxDir);
			// The file is written to the inbox itself, not to the done tree checked above.
			Path out = inboxDir.resolve(v.chave + ".txt");
			// An existing inbox file is left untouched, and its path is still returned.
			if (!out.toFile().exists()) {
				Files.write(out, txt.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Returning here means the PED block below runs only when isB2C is false.
			return out;
		};
		{
			// PED: passa idem/override para o generateTxt base.
			String idem = coalesceStr(idempotency, "nota-" + v.chave);
			// This PED/billing path uses "nota-" plus the key as its default idempotency and the
			// billings override URL. generateTxt unmarshals the XML again and repeats the
			// done-directory check.
			return generateTxt(procNfeXml, inboxDir, z025, idem, overrideUrlBillings);
		}
	}
	}

	/**
	 * Builds an INI-style billing file. Sections are [order], [invoice], [invoice.mainValues],
	 * [invoice.taxes], [invoice.retentions] and [invoice.calculationBasis], followed by bare
	 * idempotency and override_url lines. Unlike the B2C branch, it overwrites any file already in
	 * the inbox.
	 */
	public static Path generateTxt(java.nio.file.Path procNfeXml, java.nio.file.Path inboxDir, UnilogZ025 z025,
			String idempotency, String overrideUrl)
			throws Exception {
		// Both paths are required; z025, idempotency and overrideUrl may be null.
		Objects.requireNonNull(procNfeXml, "procNfeXml");
		Objects.requireNonNull(inboxDir, "inboxDir");

		JAXBContext ctx = JAXBContext.newInstance(PACKAGE_JAXB);
		Unmarshaller um = ctx.createUnmarshaller();
		// Root do arquivo pode ser <nfeProc> ou nÃ£o; aceitamos como Object e extraÃ­mos
		// o que dÃ¡
		Object root = um.unmarshal(procNfeXml.toFile());

		// Extrair alguns campos diretamente da Ã¡rvore JAXB
		NfeView v = NfeView.from(root);
		// Same 44-character requirement and done-tree logic as in generateTxtAuto.
		if (v.chave == null || v.chave.length() != 44) {
			throw new IllegalStateException("Chave NF-e nÃ£o encontrada no procNFe: " + procNfeXml);

		} else {
			String feito = procNfeXml.getParent().toString();
			feito = "feito" + File.separator + v.chave.substring(6, 20) + File.separator
					+ feito.substring(feito.indexOf(File.separator + "XML" + File.separator) + 5);
			Path doneDir = inboxDir.resolveSibling(feito);
			Files.createDirectories(doneDir);
			Path done = doneDir.resolve(v.chave + ".txt");
			if (Files.isRegularFile(done)) {
				return done;
			}
			StringBuilder ini = new StringBuilder();
			// [order]
			ini.append("[order]\n");
			// Falls back in order: the Z025 date, then the XML's dhEmi (or dEmi at midnight), then
			// the current UTC time, so orderDate is always written.
			String orderDate = coalesceStr(
					z025 != null ? z025.orderDate : null,
					v.ideDhEmi,
					nowIso());
			ini.append("orderDate=").append(quote(orderDate)).append("\n");

			// orderNumber comes only from Z025; without it the line is omitted.
			String orderNumber = coalesceStr(z025 != null ? z025.orderNumber : null);
			if (orderNumber != null)
				ini.append("orderNumber=").append(quote(orderNumber)).append("\n");

			String orderSeries = coalesceStr(
					z025 != null ? z025.orderSeries : null,
					v.ideSerie != null ? String.valueOf(v.ideSerie) : null);
			if (orderSeries != null)
				ini.append("orderSeries=").append(quote(orderSeries)).append("\n");

			// Here the non-Z025 fallback is "NFE" when tpNF is not 1, not "PED" as in
			// generateTxtAuto.
			String orderType = coalesceStr(z025 != null ? z025.orderType : null,
					(v.tpNF != null && v.tpNF == 1) ? "NFS" : "NFE");
			ini.append("orderType=").append(quote(orderType)).append("\n");

			// customerCnpj comes only from Z025; the XML's destCnpj is not used in this file.
			String customerCnpj = coalesceStr(z025 != null ? z025.customerCnpj : null);
			if (customerCnpj != null)
				ini.append("customerCnpj=").append(quote(customerCnpj)).append("\n");

			// The Z025 name wins; otherwise the XML recipient name is used.
			String customerName = coalesceStr(
					z025 != null ? z025.customerName : null,
					v.destNome
			);
			if (customerName != null)
				ini.append("customerName=").append(quote(customerName)).append("\n");

			ini.append("\n");

			// [invoice]
			ini.append("[invoice]\n");
			// Invoice fields are written only when the XML yields them; tryParseInt leaves
			// non-numeric values null, so they are skipped.
			if (v.ideNNF != null)
				ini.append("invoiceNumber=").append(quote(String.valueOf(v.ideNNF))).append("\n");
			if (v.chave != null)
				ini.append("nfeAccessKey=").append(quote(v.chave)).append("\n");
			if (v.ideSerie != null)
				ini.append("invoiceSeries=").append(quote(String.valueOf(v.ideSerie))).append("\n");
			if (v.tpNF != null)
				ini.append("invoiceType=").append(quote(String.valueOf(v.tpNF))).append("\n");

			// datas e protocolo
			if (notBlank(v.ideDhEmi))
				ini.append("issueDate=").append(quote(v.ideDhEmi)).append("\n");
			// protocolDate and nfeProtocol come from protNFe/infProt and are omitted when the
			// protocol is missing.
			if (notBlank(v.protDhRecbto))
				ini.append("protocolDate=").append(quote(v.protDhRecbto)).append("\n");
			if (notBlank(v.protNProt))
				ini.append("nfeProtocol=").append(quote(v.protNProt)).append("\n");
			ini.append("\n");

			// [invoice.mainValues]
			ini.append("[invoice.mainValues]\n");
			// amountOrZero writes a missing total as 0.0, so every amount key is always present.
			ini.append("totalProductsAmount=").append(amountOrZero(v.totVProd)).append("\n");
			ini.append("totalInvoiceAmount=").append(amountOrZero(v.totVNF)).append("\n");
			ini.append("freightAmount=").append(amountOrZero(v.totVFrete)).append("\n");
			ini.append("insuranceAmount=").append(amountOrZero(v.totVSeg)).append("\n");
			ini.append("totalDiscountAmount=").append(amountOrZero(v.totVDesc)).append("\n");
			ini.append("otherExpensesAmount=").append(amountOrZero(v.totVOutro)).append("\n\n");

			// [invoice.taxes]
			ini.append("[invoice.taxes]\n");
			ini.append("icmsAmount=").append(amountOrZero(v.totVICMS)).append("\n");
			ini.append("icmsStAmount=").append(amountOrZero(v.totVST)).append("\n");
			ini.append("ipiAmount=").append(amountOrZero(v.totVIPI)).append("\n");
			ini.append("pisAmount=").append(amountOrZero(v.totVPIS)).append("\n");
			ini.append("cofinsAmount=").append(amountOrZero(v.totVCOFINS)).append("\n");
			// The estimated tax is always the constant 0.0, not read from the XML.
			ini.append("estimatedTaxAmount=0.0\n\n");

			// [invoice.retentions]
			ini.append("[invoice.retentions]\n");
			// Every retention amount is the fixed value 0.0.
			ini.append("icmsRetentionAmount=0.0\n");
			ini.append("pisRetentionAmount=0.0\n");
			ini.append("cofinsRetentionAmount=0.0\n");
			ini.append("csllRetentionAmount=0.0\n");
			ini.append("irRetentionAmount=0.0\n");
			ini.append("issRetentionAmount=0.0\n");
			ini.append("inssRetentionAmount=0.0\n\n");

			// [invoice.calculationBasis]
			ini.append("[invoice.calculationBasis]\n");
			// vFCP is read by reflection from the first present getter, so its source field can
			// vary with the JAXB classes.
			ini.append("icmsBasis=").append(amountOrZero(v.totVBC)).append("\n");
			ini.append("icmsStBasis=").append(amountOrZero(v.totVBCST)).append("\n");
			ini.append("importTaxAmount=").append(amountOrZero(v.totVII)).append("\n");
			ini.append("fcpAmount=").append(amountOrZero(v.totVFCP)).append("\n\n");

			// carrier
			if (z025 != null && notBlank(z025.carrierCnpj)) {
				// The carrier line starts with "; ", written as an INI comment line rather than a
				// key.
				ini.append("; carrierCnpj=").append(quote(z025.carrierCnpj)).append("\n\n");
			}

			// idempotency / override_url
			if (notBlank(idempotency)) {
				// idempotency and override_url are written unquoted, unlike the quoted values
				// above.
				ini.append("idempotency=").append(idempotency).append("\n");
			}
			if (notBlank(overrideUrl)) {
				ini.append("override_url=").append(overrideUrl).append("\n");
			}

			// grava o TXT
			Files.createDirectories(inboxDir);
			Path out = inboxDir.resolve(v.chave + ".txt");
			// Files.write with default options creates or truncates, so an earlier inbox file for
			// the same key is replaced.
			Files.write(out, ini.toString().getBytes(StandardCharsets.UTF_8));
			return out;

		}
	}

	/** Geração simples (sem Z025, sem headers). */
	public static Path generateTxt(java.nio.file.Path procNfeXml, java.nio.file.Path inboxDir) throws Exception {
		// Same as calling the full version with null Z025, idempotency and override URL, so only
		// XML values and fallbacks are used.
		return generateTxt(procNfeXml, inboxDir, null, null, null);
	}

	/**
	 * Geração com Z025 (sem headers).
	 */
	public static Path generateTxt(java.nio.file.Path procNfeXml, java.nio.file.Path inboxDir, UnilogZ025 z025)
			throws Exception {
		// With null idempotency and override URL, those two lines are left out of the file.
		return generateTxt(procNfeXml, inboxDir, z025, null, null);
	}
	/**
	 * Geração com idempotency e override_url (sem Z025).
	 */
	public static Path generateTxt(java.nio.file.Path procNfeXml, java.nio.file.Path inboxDir,
			String idempotency, String overrideUrl) throws Exception {
		// With no Z025, orderNumber and customerCnpj are omitted and the other order fields come
		// from the XML.
		return generateTxt(procNfeXml, inboxDir, null, idempotency, overrideUrl);
	}

	// Helpers
	private static String quote(String s) { // aspas literais e escapando
		// A null value becomes an empty quoted string.
		if (s == null)
			return "\"\"";
		// Backslashes are escaped before quotes; reversing the order would double the backslashes
		// just added for quotes. For example, a"b becomes "a\"b".
		String esc = s.replace("\\", "\\\\").replace("\"", "\\\"");
		return "\"" + esc + "\"";
	}

	/**
	 * stripTrailingZeros then toPlainString removes exponent notation. For example, 10.50 becomes
	 * 10.5, and 100.00 becomes 1E+2, which prints as 100 and then 100.0.
	 */
	private static String amountOrZero(BigDecimal v) { // sempre com ponto decimal e pelo menos um dÃ­gito fracionÃ¡rio
		if (v == null)
			return "0.0";
		String s = v.stripTrailingZeros().toPlainString();
		if (!s.contains("."))
			s = s + ".0";
		return s;
	}

	private static boolean notBlank(String s) {
		// Whitespace-only strings count as blank.
		return s != null && !s.trim().isEmpty();
	}

	@SafeVarargs
	private static String coalesceStr(String... vals) {
		if (vals == null)
			return null;
		for (String v : vals)
			if (v != null && !v.trim().isEmpty())
				return v;
		return null;
	}

	private static String nowIso() {
		// The ISO-8601 text has a Z offset, for use as the last orderDate fallback.
		return OffsetDateTime.now(ZoneOffset.UTC).toString();
	}

	/* ===== Leitura defensiva via reflexÃ£o (getters que podem nÃ£o existir) ===== */
	private static Object call(Object obj, String method) {
		if (obj == null)
			return null;
		try {
			Method m = obj.getClass().getMethod(method);
			return m.invoke(obj);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Tries getter names in order and parses the first non-blank result. A result that is not
	 * numeric makes new BigDecimal throw NumberFormatException instead of falling through to the
	 * next name.
	 */
	private static BigDecimal toBDAny(Object holder, String... methodNames) {
		if (holder == null || methodNames == null) {
			return null;
		}
		for (String m : methodNames) {
			Object v = call(holder, m);
			if (v != null) {
				String s = v.toString().trim();
				if (!s.isEmpty()) {
					return new BigDecimal(s);
				}
			}
		}
		return null;
	}

	/**
	 * Threads the "first pair" flag through calls: it returns false once a pair is written and the
	 * incoming flag unchanged when the value is blank. A comma goes before every pair but the
	 * first, so blank fields never leave stray commas.
	 */
	private static boolean appendPair(StringBuilder sb, boolean first, String key, String val) {
		if (val == null || val.trim().isEmpty()) {
			return first; // ignora vazio
		}
		if (!first) {
			sb.append(',');
		}
		// The key is written unescaped, so callers pass only plain literal keys.
		sb.append('"').append(key).append('"').append(':').append(jsonString(val));
		return false;
	}

	/**
	 * Only backslash and double quote are escaped. A null value becomes the JSON literal null,
	 * unquoted.
	 */
	private static String jsonString(String s) {
		if (s == null) {
			return "null";
		}
		String esc = s.replace("\\", "\\\\")
				.replace("\"", "\\\"");
		return "\"" + esc + "\"";
	}

	/**
	 * Same formatting as amountOrZero; a missing value is written as 0.0.
	 */
	private static String amount(BigDecimal v) {
		if (v == null) {
			return "0.0";
		}
		String s = v.stripTrailingZeros().toPlainString();
		if (!s.contains(".")) {
			s += ".0";
		}
		return s;
	}

	private static String nullableString(Object o) {
		return o == null ? null : o.toString();
	}

	/**
	 * Flat snapshot of the procNFe fields these generators need. Text fields stay as the JAXB
	 * toString results, numbers are parsed leniently, and any field may stay null when its XML
	 * node is absent.
	 */
	static final class NfeView {
		/**
		 * Set only to the 44-character key, or left null, or possibly longer when the Id fallback
		 * below does not replace it.
		 */
		String chave;
		String ideDhEmi;
		Integer ideNNF;
		Integer ideSerie;
		/**
		 * Holds the parsed tpNF; the value 1 selects "NFS" in the order-type fallbacks.
		 */
		Integer tpNF;
		String protNProt;
		String protDhRecbto;
		String destCnpj;
		String destNome;

		// ICMSTot
		BigDecimal totVProd, totVNF, totVFrete, totVSeg, totVDesc, totVOutro;
		/**
		 * Each total is null when the ICMSTot group is missing, and amountOrZero later writes it
		 * as 0.0.
		 */
		BigDecimal totVICMS, totVST, totVIPI, totVPIS, totVCOFINS;
		BigDecimal totVBC, totVBCST, totVII, totVFCP;

		static NfeView from(Object root) {
			NfeView v = new NfeView();
			// A root wrapped in a JAXBElement is unwrapped, and a null value leaves the wrapper in
			// place so the type check below rejects it.
			if (root instanceof JAXBElement<?> je) {
				Object val = je.getValue();
				if (val != null)
					root = val;
			}
			if (!(root instanceof br.com.lanledor.nfe.classes.recepcao.TNfeProc)) {
				throw new IllegalArgumentException("Raiz nÃ£o Ã© TNfeProc: " + (root == null ? "null" : root.getClass()));
			}

			br.com.lanledor.nfe.classes.recepcao.TNfeProc proc = (br.com.lanledor.nfe.classes.recepcao.TNfeProc) root;
			br.com.lanledor.nfe.classes.recepcao.TNFe nfe = proc.getNFe();
			if (nfe == null || nfe.getInfNFe() == null)
				throw new IllegalStateException("NFe/InfNFe ausentes no procNFe.");

			br.com.lanledor.nfe.classes.recepcao.TNFe.InfNFe inf = nfe.getInfNFe();
			br.com.lanledor.nfe.classes.recepcao.TProtNFe prot = proc.getProtNFe();

			// Chave via Id ("NFe" + 44):
			String id = inf.getId();
			// The Id is expected as "NFe" plus the key. Ids of 47 or more characters are cut after
			// "NFe", so a 47-character Id yields the 44-character key.
			if (id != null && id.startsWith("NFe") && id.length() >= 47) {
				v.chave = id.substring(3);
			}
			// Fallback: pegar chNFe do protNFe
			if ((v.chave == null || v.chave.length() != 44) && prot != null && prot.getInfProt() != null) {
				String ch = prot.getInfProt().getChNFe();
				if (ch != null && ch.length() == 44)
					v.chave = ch;
			}

			if (inf.getIde() != null) {
				// DataHora
				if (inf.getIde().getDhEmi() != null) {
					// dhEmi keeps its JAXB text form; when only the date-only dEmi exists,
					// midnight at -03:00 is added.
					v.ideDhEmi = inf.getIde().getDhEmi().toString();
				} else if (inf.getIde().getDEmi() != null) {
					// fallback para xs:date (sem hora): completa com meia-noite -03:00
					v.ideDhEmi = inf.getIde().getDEmi().toString() + "T00:00:00-03:00";
				}
				v.ideNNF = tryParseInt(inf.getIde().getNNF());
				v.ideSerie = tryParseInt(inf.getIde().getSerie());
				v.tpNF = tryParseInt(inf.getIde().getTpNF());
			}
			if (prot != null && prot.getInfProt() != null) {
				v.protNProt = prot.getInfProt().getNProt();
				if (prot.getInfProt().getDhRecbto() != null) {
					v.protDhRecbto = prot.getInfProt().getDhRecbto().toString();
				}
			}
			if (inf.getDest() != null) {
				// An empty CNPJ falls back to the CPF, which may itself be null.
				v.destCnpj = firstNonNull(inf.getDest().getCNPJ(), inf.getDest().getCPF());
				v.destNome = inf.getDest().getXNome();
			}

			if (inf.getTotal() != null && inf.getTotal().getICMSTot() != null) {
				var t = inf.getTotal().getICMSTot();
				v.totVProd = toBD(t.getVProd());
				v.totVNF = toBD(t.getVNF());
				v.totVFrete = toBD(t.getVFrete());
				v.totVSeg = toBD(t.getVSeg());
				v.totVDesc = toBD(t.getVDesc());
				v.totVOutro = toBD(t.getVOutro());
				v.totVICMS = toBD(t.getVICMS());
				// These two totals go through reflection, because the getter name differs between
				// JAXB class variants; whichever name exists first is used.
				v.totVST = toBDAny(t, "getVICMSST", "getVST");
				v.totVIPI = toBD(t.getVIPI());
				v.totVPIS = toBD(t.getVPIS());
				v.totVCOFINS = toBD(t.getVCOFINS());
				v.totVBC = toBD(t.getVBC());
				v.totVBCST = toBD(t.getVBCST());
				v.totVII = toBD(t.getVII());
				v.totVFCP = toBDAny(t, "getVFCP", "getVFCPUFDest", "getVFCPST");
			}
			return v;
		}

		/**
		 * Blank or non-integer text gives null instead of an exception.
		 */
		static Integer tryParseInt(Object o) {
			if (o == null)
				return null;
			String s = o.toString().trim();
			if (s.isEmpty())
				return null;
			try {
				return Integer.valueOf(s);
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Unlike tryParseInt, non-numeric text throws NumberFormatException, which propagates out
		 * of from().
		 */
		static BigDecimal toBD(Object o) {
			if (o == null)
				return null;
			String s = o.toString().trim();
			if (s.isEmpty())
				return null;
			return new BigDecimal(s);
		}

		/**
		 * Only null or the empty string fall back; a whitespace-only primary is kept.
		 */
		static String firstNonNull(String primary, String fallback) {
			return (primary != null && !primary.isEmpty()) ? primary : fallback;
		}
	}

	/**
	 * Builds a single-line cancellation JSON request in the inbox. z025, its orderType and
	 * accessKey are dereferenced directly, so all must be non-null. A file with the same name in
	 * the done tree short-circuits the write.
	 */
	public static Path generateTxtOutboundCancellation(Path procNfeXml, String cnpj, java.nio.file.Path inboxDir, UnilogZ025 z025, String idempotency,
			                                  String overrideUrlBillings, String overrideUrlOutbounds,
			                                  Integer warehouseCode, String accessKey) throws Exception {

          String feito = procNfeXml.getParent().toString();
          // The done path is derived from accessKey the same way as in the other methods; no XML
          // is unmarshalled here.
          feito = "feito" + File.separator + accessKey.substring(6, 20) + File.separator
                  + feito.substring(feito.indexOf(File.separator + "XML" + File.separator) + 5);
          Path doneDir = inboxDir.resolveSibling(feito);
          Files.createDirectories(doneDir);
          Path done = doneDir.resolve(accessKey + "_cancelamento.txt");
          if (Files.isRegularFile(done)) {
                  return done;
          }


          // Each optional field ends with a comma, and accessKey is appended last without one, so
          // the object closes cleanly only when accessKey is present.
          StringBuilder json = new StringBuilder(2048);
          json.append("{");

          // cnpjCpf
          if (z025.customerCnpj != null) {
              // Values here are inserted between literal quotes without jsonString escaping.
              json.append("\"cnpjCpf\":").append("\"").append(z025.customerCnpj).append("\"").append(",");
          }
          // wareHouseCode (opcional)
          if (warehouseCode != null) {
              json.append("\"wareHouseCode\":").append(warehouseCode).append(",");
          }
          // series (opcional)
          if (z025.orderSeries != null) {
              json.append("\"series\":").append("\"").append(z025.orderSeries).append("\"").append(",");
          }
          // type (opcional)
              if (z025.orderType != null) {
                  json.append("\"type\":").append("\"").append(z025.orderType).append("\"").append(",");
              }
          // number: do pedido (PED) ou o número da nota extraído da chave
          	if (z025.orderType.equals(ORDER_TYPE_PED)) {
                  if (z025.orderNumber != null) {
                      json.append("\"number\":").append("\"").append(z025.orderNumber).append("\"").append(",");
                  }
          	} else {
                  if (accessKey != null) {
                      GerChave chave = new GerChave(accessKey);
                      if (chave != null && chave.getNumeroNota() != null && ! chave.getNumeroNota().isEmpty()) {
                          json.append("\"number\":").append("\"").append(chave.getNumeroNota()).append("\"").append(",");
                      }
                  }
          	}
              if (accessKey != null) {
                  json.append("\"accessKey\":").append("\"").append(accessKey).append("\"");
              }

              json.append("}");
            
    		StringBuilder txt = new StringBuilder();
    		// The key is request_inline_cancellation, unlike the request_inline key of the
    		// outbound file.
    		txt.append("request_inline_cancellation=").append(json.toString()).append("\n");
    		// The default idempotency is "cancelamento-" plus the key, so it stays apart from the
    		// "out-" and "nota-" keys of the same note.
    		txt.append("idempotency=")
    				.append(coalesceStr(idempotency, "cancelamento-" + accessKey))
    				.append("\n");
    		// Only the outbounds override URL is written; the billings one is ignored.
    		if (notBlank(overrideUrlOutbounds)) {
    			txt.append("override_url=").append(overrideUrlOutbounds).append("\n");
    		}

    		// grava o TXT
    		Files.createDirectories(inboxDir);
    		Path out = inboxDir.resolve(accessKey + "_cancelamento.txt");
    		// Overwrites any existing inbox file of the same name.
    		Files.write(out, txt.toString().getBytes(StandardCharsets.UTF_8));
    		return out;

    }

	/**
	 * Assembles the outbound order JSON as one object inside an "orders" array. The XML is
	 * unmarshalled again because NfeView keeps no item, volume, address or carrier data. Dates and
	 * totals still come from v.
	 */
	private static String buildOutboundsJson(java.nio.file.Path procNfeXml, UnilogZ025 z025, NfeView v,
			String orderType, String salesChannel, Integer warehouseCode) throws Exception {

		// --- 1) Reabrir o XML para acessar listas/campos JAXB completos (itens,
		// transportadora etc.) ---
		javax.xml.bind.JAXBContext ctx = javax.xml.bind.JAXBContext.newInstance(
				br.com.lanledor.nfe.classes.recepcao.TNfeProc.class,
				br.com.lanledor.nfe.classes.recepcao.TProtNFe.class);
		javax.xml.bind.Unmarshaller um = ctx.createUnmarshaller();

		Object root = um.unmarshal(procNfeXml.toFile());
		// Unlike NfeView.from, there is no type check, so the cast below assumes the XML already
		// passed from().
		if (root instanceof javax.xml.bind.JAXBElement<?> je)
			root = je.getValue();
		br.com.lanledor.nfe.classes.recepcao.TNfeProc proc = (br.com.lanledor.nfe.classes.recepcao.TNfeProc) root;
		br.com.lanledor.nfe.classes.recepcao.TNFe nfe = proc.getNFe();
		br.com.lanledor.nfe.classes.recepcao.TNFe.InfNFe inf = nfe.getInfNFe();

		// --- 2) Campos principais da NF para ORDER ---
		final String orderNumber = coalesceStr(v.ideNNF != null ? String.valueOf(v.ideNNF) : null);
		final String orderSeries = coalesceStr(v.ideSerie != null ? String.valueOf(v.ideSerie) : null);
		// quantidade de volume: some vol/qVol quando existir; fallback = 1
		long volumeQty = 0;
		if (inf.getTransp() != null && inf.getTransp().getVol() != null) {
			for (var vol : inf.getTransp().getVol()) {
				Object qv = call(vol, "getQVol");
				if (qv != null) {
					try {
						volumeQty += Long.parseLong(qv.toString());
					} catch (Exception ignore) {
					}
				}
			}
		}
		if (volumeQty == 0)
			volumeQty = 1L;

		// dest (DEST do XML)
		String destCnpjCpf = null, destName = null, destUF = null, destCidade = null, personType = null;
		String destCEP = null, destLogradouro = null, destNro = null, destBairro = null, destCompl = null;
		if (inf.getDest() != null) {
			destCnpjCpf = coalesceStr(inf.getDest().getCNPJ(), inf.getDest().getCPF());
			destName = inf.getDest().getXNome();
			if (inf.getDest().getEnderDest() != null) {
				destUF = nullableString(inf.getDest().getEnderDest().getUF());
				destCidade = nullableString(inf.getDest().getEnderDest().getXMun());
				// personType is set only when enderDest exists: "F" for a CPF, "J" for a CNPJ,
				// else "". appendPair drops the blank value, so the key is omitted.
				if (inf.getDest().getCPF() != null && !inf.getDest().getCPF().isEmpty()) {
					personType = nullableString("F");
				} else if (inf.getDest().getCNPJ() != null && !inf.getDest().getCNPJ().isEmpty()) {
					personType = nullableString("J");
				} else {
					personType = "";
				}
				destCEP = nullableString(inf.getDest().getEnderDest().getCEP());
				destLogradouro = nullableString(inf.getDest().getEnderDest().getXLgr());
				destNro = nullableString(inf.getDest().getEnderDest().getNro());
				destBairro = nullableString(inf.getDest().getEnderDest().getXBairro());
				destCompl = nullableString(inf.getDest().getEnderDest().getXCpl());
			}
		}

		// transportadora (carrier) se existir
		String carrierCnpjCpf = null, carrierName = null;
		if (inf.getTransp() != null && inf.getTransp().getTransporta() != null) {
			carrierCnpjCpf = coalesceStr(
					inf.getTransp().getTransporta().getCNPJ(),
					inf.getTransp().getTransporta().getCPF());
			carrierName = nullableString(inf.getTransp().getTransporta().getXNome());
		}

		// --- 3) Itens a partir do XML (quantidade e valores unitários por item) ---
		StringBuilder items = new StringBuilder();
		items.append("[");
		boolean first = true;
		// Each det with a prod becomes one item; items without a prod are skipped without a
		// separating comma.
		for (var det : inf.getDet()) {
			if (det.getProd() == null)
				continue;

			// EAN: CEANTrib (tributado) senão CEAN
			String ean = coalesceStr(det.getProd().getCEANTrib(), det.getProd().getCEAN());

			if (ean != null && "SEM GTIN".equalsIgnoreCase(ean)) {
				ean = null;
			}

			// quantidades e valores
			BigDecimal qCom = NfeView.toBD(det.getProd().getQCom());
			BigDecimal vUnCom = NfeView.toBD(det.getProd().getVUnCom());
			BigDecimal vUn = NfeView.toBD(det.getProd().getVUnCom());

			// Valor fiscal por unidade (quando houver qTrib/vUnTrib). Se não houver, usa
			// fallback (rateando vUnCom * qCom / qTrib)
			BigDecimal qTrib = NfeView.toBD(det.getProd().getQTrib());

			BigDecimal vUnTrib = NfeView.toBD(det.getProd().getVUnTrib());
			BigDecimal fiscalUnitValue = vUnTrib;
			if (fiscalUnitValue == null) {
				if (qTrib != null && qTrib.signum() > 0 && qCom != null && vUnCom != null) {
					BigDecimal vProd = vUnCom.multiply(qCom);
					fiscalUnitValue = vProd.divide(qTrib, 10, RoundingMode.HALF_UP); // intermediário com escala maior
				} else {
					// fallback final
					fiscalUnitValue = vUnCom;
				}
			}

			if (!first)
				items.append(',');
			first = false;

			// ITEM enxuto
			items.append("{");
			// Every item gets the fixed product class "07" and a purchase unit factor of 1.
			items.append("\"productClass\":").append(jsonString("07")).append(",");
			if (ean != null)
				items.append("\"ean\":").append(jsonString(ean)).append(",");
			items.append("\"purchaseUnitFactor\": 1,");
			// espécie do primeiro volume, quando houver
			String purchaseUnitType = null;
			// The species of the first transport volume is applied to every item, defaulting to
			// "UNIDADE".
			if (inf.getTransp() != null && inf.getTransp().getVol() != null && !inf.getTransp().getVol().isEmpty()) {
				purchaseUnitType = nfe.getInfNFe().getTransp().getVol().get(0).getEsp();
			}
			
			if (purchaseUnitType == null || purchaseUnitType.trim().isEmpty()) {
				purchaseUnitType = "UNIDADE";
			}
			
			items.append("\"purchaseUnitType\":").append(jsonString(purchaseUnitType)).append(",");
			// A missing qCom is written as quantity 0.0.
			items.append("\"quantity\":").append(amount(qCom)).append(",");
			if (vUn != null)
				items.append("\"unitValue\":").append(amount(vUn)).append(",");
			// fiscalUnitValue is written from vUnTrib via amount, so it prints 0.0 when vUnTrib is
			// missing. It appears only when vUn exists and is the last key, so it has no trailing
			// comma.
			if (vUn != null)
				items.append("\"fiscalUnitValue\":").append(amount(vUnTrib)).append("");
			items.append("}");
		}
		items.append("]");

		String issueDateIso = v.ideDhEmi;
		String authDateIso = v.protDhRecbto;

		// --- 4) Totais (da view) ---
		BigDecimal totProd = v.totVProd; // vProd
		BigDecimal totNF = v.totVNF; // vNF
		BigDecimal vFrete = v.totVFrete;
		BigDecimal vSeg = v.totVSeg;
		BigDecimal vDesc = v.totVDesc;

		// --- 5) Montagem final ---
		StringBuilder sb = new StringBuilder(2048);
		// A single order is written; every key up to "items" ends with a comma, and "items" closes
		// the object without one.
		sb.append("{\"orders\":[{");

		if (warehouseCode != null)
			sb.append("\"wareHouseCode\":").append(warehouseCode).append(",");

		sb.append("\"orderNumber\":").append(jsonString(orderNumber)).append(",");
		sb.append("\"orderSeries\":").append(jsonString(orderSeries)).append(",");
		sb.append("\"orderType\":").append(jsonString(orderType)).append(",");

		sb.append("\"volumeQuantity\":").append(volumeQty).append(",");

		if (v.chave != null)
			sb.append("\"nfeAccessKey\":").append(jsonString(v.chave)).append(",");
		if (authDateIso != null)
			sb.append("\"nfeAuthorizationDate\":").append(jsonString(authDateIso)).append(",");
		// quote escapes the same way as jsonString, so the protocol still comes out as a valid
		// JSON string.
		if (notBlank(v.protNProt))
			sb.append("\"nfeProtocol\":").append(quote(v.protNProt)).append(",");
		if (v.ideDhEmi != null)
			sb.append("\"issueDate\":").append(jsonString(v.ideDhEmi)).append(",");
		// expectedMovementDate repeats the issue date.
		if (issueDateIso != null)
			sb.append("\"expectedMovementDate\":").append(jsonString(issueDateIso)).append(",");

		if (vFrete != null)
			sb.append("\"freightValue\":").append(amount(vFrete)).append(",");
		if (vSeg != null)
			sb.append("\"insuranceValue\":").append(amount(vSeg)).append(",");
		if (vDesc != null)
			sb.append("\"discountValue\":").append(amount(vDesc)).append(",");
		if (totNF != null)
			sb.append("\"totalOrderValue\":").append(amount(totNF)).append(",");
		if (totProd != null)
			sb.append("\"totalProductValue\":").append(amount(totProd)).append(",");

		// CFOP do primeiro item
		String cfop = nullableString(
				nfe.getInfNFe().getDet().get(0).getProd().getCFOP());
		if (cfop != null)
			sb.append("\"cfop\":").append(jsonString(cfop)).append(",");

		if (salesChannel != null)
			sb.append("\"salesChannel\":").append(jsonString(salesChannel)).append(",");

		// customer
		sb.append("\"customer\":{");
		boolean cFirst = true;
		cFirst = appendPair(sb, cFirst, "cnpjCpf", destCnpjCpf);
		cFirst = appendPair(sb, cFirst, "name", destName);
		cFirst = appendPair(sb, cFirst, "address", destLogradouro);
		cFirst = appendPair(sb, cFirst, "number", destNro);
		cFirst = appendPair(sb, cFirst, "neighborhood", destBairro);
		cFirst = appendPair(sb, cFirst, "zipCode", destCEP);
		cFirst = appendPair(sb, cFirst, "city", destCidade);
		cFirst = appendPair(sb, cFirst, "personType", personType);
		cFirst = appendPair(sb, cFirst, "state", destUF);
		cFirst = appendPair(sb, cFirst, "complement", destCompl);

		sb.append("},");

		// shippingAddress (mesmos dados do destinatário, sem personType)
		sb.append("\"shippingAddress\":{");
		boolean sFirst = true;
		sFirst = appendPair(sb, sFirst, "cnpjCpf", destCnpjCpf);
		sFirst = appendPair(sb, sFirst, "name", destName);
		sFirst = appendPair(sb, sFirst, "address", destLogradouro);
		sFirst = appendPair(sb, sFirst, "number", destNro);
		sFirst = appendPair(sb, sFirst, "neighborhood", destBairro);
		sFirst = appendPair(sb, sFirst, "zipCode", destCEP);
		sFirst = appendPair(sb, sFirst, "city", destCidade);
		sFirst = appendPair(sb, sFirst, "state", destUF);
		sFirst = appendPair(sb, sFirst, "complement", destCompl);
		sb.append("},");

		// carrier
		if (carrierCnpjCpf != null || carrierName != null) {
			sb.append("\"carrier\":{");
			boolean kFirst = true;
			kFirst = appendPair(sb, kFirst, "cnpjCpf", carrierCnpjCpf);
			kFirst = appendPair(sb, kFirst, "name", carrierName);
			sb.append("},");
		}

		// items
		sb.append("\"items\":").append(items);

		sb.append("}]}");
		return sb.toString();
	}

}
