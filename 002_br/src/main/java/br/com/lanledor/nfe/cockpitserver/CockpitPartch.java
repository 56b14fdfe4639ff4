/*
 * Looks up stored invoice state records (EstadoNFe) with JPQL through DAOGenerico and decorates
 * each one for display. obterNotas turns its text filters into ints, with -1 meaning "no filter",
 * and passes them to obterNotasSQL. obterNotasSQL filters by environment, date range, series, CNPJ
 * list and server name, optionally keeps a number range, and then sets a destination label plus
 * recipient and carrier e-mail flags taken from LogEnvioEmail rows. getValueByTag reads foreign
 * destination IDs out of each record's XML. Every method opens its own DAOs and closes them before
 * it returns.
 */
package br.com.lanledor.nfe.cockpitserver;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EntidadeCnpj;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.ixdeno.util.DataUtil;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CockpitPartch extends CockpitServer {

	/**
	 * Returns the matching notes, newest first. The series, n1 and n2 arguments use -1 to mean
	 * "not filtered". cnpjs must be non-null; an empty vector applies no CNPJ filter.
	 */
	private Vector<EstadoNFe> obterNotasSQL(String tpAmb, int serie, int n1,
			int n2, Date d1, Date d2, Vector<String> cnpjs) {
		DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		DAOGenerico<Empresa> daoEmp = new DAOGenerico<Empresa>(Empresa.class);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		// The JPQL is built as a string because the series, CNPJ and server-name clauses are added
		// only when they apply.
		String sql = "select e\n";
		sql += "  from EstadoNFe e\n";
		sql += " where e.dataGerada >= :d1\n";
		sql += "   and e.ambiente = :tpAmb\n";
		// When only d1 is null, it stays null. When both dates are null, the lower bound becomes
		// 2009-01-01 and there is no upper bound.
		if (d2 != null)
			sql += "   and e.dataGerada <= :d2\n";
		else if (d1 == null) {
			try {
				d1 = sf.parse("2009-01-01");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Compares three characters of the id, starting at position 26, with the zero-padded
		// series; for example, series 1 becomes '001'.
		if (serie != -1)
			sql += "   and SUBSTRING(e.id, 26, 3) = '"
					+ String.format("%03d", serie) + "'\n";
		if (cnpjs.size() > 0) {
			// quotes are doubled so a CNPJ cannot close the string literal
			sql += "   and e.cnpj in ('" + String.valueOf(cnpjs.get(0)).replace("'", "''") + "'";
			for (int i = 1; i < cnpjs.size(); i++) {
				sql += ", '" + String.valueOf(cnpjs.get(i)).replace("'", "''") + "'";
			}
			sql += ")\n";
		}
		// With a server name configured, rows tagged with that name and rows with no name are both
		// kept.
		if (PropriedadesMain.getServerName() != null)
			sql += "   and (e.serverName = '" + PropriedadesMain.getServerName()
					+ "' OR e.serverName IS NULL)\n";
		sql += "order by e.dataGerada DESC\n";

		// Both bounds are truncated, so the upper bound d2 is also cut down to whatever
		// DataUtil.truncate yields.
		d1 = DataUtil.truncate(d1);
		if (d2 != null) {
			d2 = DataUtil.truncate(d2);
		}
		// The parameter names bound here must match the placeholders above; d2 is bound only when
		// its clause was added.
		Query q = null;
		try {
			q = dao.criarQuery(sql);
			q.setParameter("d1", d1);
			if (d2 != null) {
				q.setParameter("d2", d2);
			}
			q.setParameter("tpAmb", tpAmb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<EstadoNFe> o = (List<EstadoNFe>) q.getResultList();

		System.out.println("Result set size:" + o.size());
		Vector<EstadoNFe> nfes = new Vector<EstadoNFe>();
		for (EstadoNFe e : o) {
			// The range applies only when both ends were given. If just one end is -1, every note
			// from the query is kept.
			if (n1 != -1 && n2 != -1) {
				// only notes whose number lies within [n1, n2]
				GerenciadorChavesNota chave = new GerenciadorChavesNota(e.getId());
				// The number comes from the record id through GerenciadorChavesNota; a non-numeric
				// value throws NumberFormatException out of this method.
				int nn = Integer.parseInt(chave.getNumeroNota());
				if (n1 <= nn && nn <= n2) {
					String xml = e.getXmlString();
					// Replaces the raw destination code with a label. An 11-character code is
					// labelled CPF and anything else CNPJ, for example "CNPJ: <cnpj>: <name>". An
					// unknown company blanks the field.
					if (e.getCnpjDestino() != null
							&& !e.getCnpjDestino().equals("")) {
						EntidadeCnpj eCnpj = new EntidadeCnpj(e
								.getCnpjDestino(), tpAmb);
						Empresa empdest = daoEmp.buscarPorIdObject(eCnpj);
						if (empdest != null) {
							if (e.getCnpjDestino().length() == 11) {
								e.setCnpjDestino("CPF: "
										+ empdest.getCnpj() + ": "
										+ empdest.getNome());
							} else {
								e.setCnpjDestino("CNPJ: "
										+ empdest.getCnpj() + ": "
										+ empdest.getNome());
							}
						} else {
							e.setCnpjDestino("");
						}
					} else if (xml != null
							&& !getValueByTag(xml, "NFe.infNFe.dest.idEstrangeiro").equals("")) {
						String idEstrangeiro = getValueByTag(xml, "NFe.infNFe.dest.idEstrangeiro");
						String nome = getValueByTag(xml, "NFe.infNFe.dest.xNome");
						e.setCnpjDestino("ID EST: "
								+ idEstrangeiro + ": "
								+ (nome != null ? nome : ""));
					}

					// Recipient e-mail logs for this note, newest first because of the descending
					// id order.
					String query = "select l\n";
					query += "  from LogEnvioEmail l\n";
					query += " where l.keyxml = '" + e.getId() + "'\n";
					query += "   and l.tipo = ?1\n";
					query += "   and l.ambiente = ?2\n";
					query += "order by l.id desc\n";
					q = dao.criarQuery(query);
					q.setParameter(1, LogEnvioEmail.TIPO_EMAIL.DESTINATARIO);
					q.setParameter(2, tpAmb);
					List<LogEnvioEmail> listDest = (List<LogEnvioEmail>) q
							.getResultList();
					// The newest log whose state is ENVIADO, NAO_CADASTRADO or NAO_ENVIADO sets
					// the flag to "S", "" or "N". Logs in other states are skipped, and if none
					// match the flag is left as stored.
					for (LogEnvioEmail logEnvioEmail : listDest) {
						if (logEnvioEmail.getEstado().equals(
								LogEnvioEmail.ESTADO_EMAIL.ENVIADO)) {
							e.setEmailDest("S");
							break;
						}
						if (logEnvioEmail.getEstado().equals(
								LogEnvioEmail.ESTADO_EMAIL.NAO_CADASTRADO)) {
							e.setEmailDest("");
							break;
						}
						if (logEnvioEmail.getEstado().equals(
								LogEnvioEmail.ESTADO_EMAIL.NAO_ENVIADO)) {
							e.setEmailDest("N");
							break;
						}
					}

					// The same lookup repeated for the carrier logs, setting the carrier flag
					// instead.
					query = "select l\n";
					query += "  from LogEnvioEmail l\n";
					query += " where l.keyxml = '" + e.getId() + "'\n";
					query += "   and l.tipo = ?1\n";
					query += "   and l.ambiente = ?2\n";
					query += "order by l.id desc\n";
					q = dao.criarQuery(query);
					q.setParameter(1, LogEnvioEmail.TIPO_EMAIL.TRANSPORTADORA);
					q.setParameter(2, tpAmb);
					List<LogEnvioEmail> listTrans = (List<LogEnvioEmail>) q
							.getResultList();
					for (LogEnvioEmail logEnvioEmail : listTrans) {
						if (logEnvioEmail.getEstado().equals(
								LogEnvioEmail.ESTADO_EMAIL.ENVIADO)) {
							e.setEmailTrans("S");
							break;
						}
						if (logEnvioEmail.getEstado().equals(
								LogEnvioEmail.ESTADO_EMAIL.NAO_CADASTRADO)) {
							e.setEmailTrans("");
							break;
						}
						if (logEnvioEmail.getEstado().equals(
								LogEnvioEmail.ESTADO_EMAIL.NAO_ENVIADO)) {
							e.setEmailTrans("N");
							break;
						}
					}
					nfes.add(e);
				}
			} else {
				String xml = e.getXmlString();
				if (e.getCnpjDestino() != null
						&& !e.getCnpjDestino().equals("")) {
					EntidadeCnpj eCnpj = new EntidadeCnpj(e
							.getCnpjDestino(), tpAmb);
					Empresa empdest = daoEmp.buscarPorIdObject(eCnpj);
					if (empdest != null) {
						if (e.getCnpjDestino().length() == 11) {
							e.setCnpjDestino("CPF: "
									+ empdest.getCnpj() + ": "
									+ empdest.getNome());
						} else {
							e.setCnpjDestino("CNPJ: "
									+ empdest.getCnpj() + ": "
									+ empdest.getNome());
						}
					} else {
						e.setCnpjDestino("");
					}
				} else if (xml != null
						&& !getValueByTag(xml, "NFe.infNFe.dest.idEstrangeiro").equals("")) {
					String idEstrangeiro = getValueByTag(xml, "NFe.infNFe.dest.idEstrangeiro");
					String nome = getValueByTag(xml, "NFe.infNFe.dest.xNome");
					e.setCnpjDestino("ID EST: "
							+ idEstrangeiro + ": "
							+ (nome != null ? nome : ""));
				}

				String query = "select l\n";
				query += "  from LogEnvioEmail l\n";
				query += " where l.keyxml = '" + e.getId() + "'\n";
				query += "   and l.tipo = ?1\n";
				query += "   and l.ambiente = ?2\n";
				query += "order by l.id desc\n";
				q = dao.criarQuery(query);
				q.setParameter(1, LogEnvioEmail.TIPO_EMAIL.DESTINATARIO);
				q.setParameter(2, tpAmb);
				List<LogEnvioEmail> listDest = (List<LogEnvioEmail>) q
						.getResultList();
				for (LogEnvioEmail logEnvioEmail : listDest) {
					if (logEnvioEmail.getEstado().equals(
							LogEnvioEmail.ESTADO_EMAIL.ENVIADO)) {
						e.setEmailDest("S");
						break;
					}
					if (logEnvioEmail.getEstado().equals(
							LogEnvioEmail.ESTADO_EMAIL.NAO_CADASTRADO)) {
						e.setEmailDest("");
						break;
					}
					if (logEnvioEmail.getEstado().equals(
							LogEnvioEmail.ESTADO_EMAIL.NAO_ENVIADO)) {
						e.setEmailDest("N");
						break;
					}
				}

				query = "select l\n";
				query += "  from LogEnvioEmail l\n";
				query += " where l.keyxml = '" + e.getId() + "'\n";
				query += "   and l.tipo = ?1\n";
				query += "   and l.ambiente = ?2\n";
				query += "order by l.id desc\n";
				q = dao.criarQuery(query);
				q.setParameter(1, LogEnvioEmail.TIPO_EMAIL.TRANSPORTADORA);
				q.setParameter(2, tpAmb);
				List<LogEnvioEmail> listTrans = (List<LogEnvioEmail>) q
						.getResultList();
				for (LogEnvioEmail logEnvioEmail : listTrans) {
					if (logEnvioEmail.getEstado().equals(
							LogEnvioEmail.ESTADO_EMAIL.ENVIADO)) {
						e.setEmailTrans("S");
						break;
					}
					if (logEnvioEmail.getEstado().equals(
							LogEnvioEmail.ESTADO_EMAIL.NAO_CADASTRADO)) {
						e.setEmailTrans("");
						break;
					}
					if (logEnvioEmail.getEstado().equals(
							LogEnvioEmail.ESTADO_EMAIL.NAO_ENVIADO)) {
						e.setEmailTrans("N");
						break;
					}
				}
				nfes.add(e);
			}
		}
		// Both DAOs are cleared and closed only here, after all the per-note queries that use dao
		// have run.
		o.clear();
		o = null;
		daoEmp.clear();
		daoEmp.close();
		daoEmp = null;
		dao.clear();
		dao.close();
		dao = null;
		System.gc();
		return nfes;
	}

	/**
	 * Maps a numeric mode code, 0 to 8, to an operating mode; both 6 and 7 give SVC_RS. Any other
	 * value returns null.
	 */
	private PropriedadesSistema.MODO_OP getModo(int modoint) {
		switch (modoint) {
		case 0:
			return PropriedadesSistema.MODO_OP.CONTINGENCIA;
		case 1:
			return PropriedadesSistema.MODO_OP.NORMAL;
		case 2:
			return PropriedadesSistema.MODO_OP.CONTINGENCIA_SCAN;
		case 3:
			return PropriedadesSistema.MODO_OP.LASER;
		case 4:
			return PropriedadesSistema.MODO_OP.CONTINGENCIA_DPEC;
		case 5:
			return PropriedadesSistema.MODO_OP.SVC_AN;
		case 6:
			return PropriedadesSistema.MODO_OP.SVC_RS;
		case 7:
			return PropriedadesSistema.MODO_OP.SVC_RS;
		case 8:
			return PropriedadesSistema.MODO_OP.CONTINGENCIA_EPEC;
		}
		return null;
	}

	/**
	 * Maps codes 0 to 29 to invoice states in the order listed; any other code returns null.
	 */
	private EstadoNFe.ESTADO_NFE getEstado(int n) {
		switch (n) {
		case 0:
			return EstadoNFe.ESTADO_NFE.USO_DENEGADO;
		case 1:
			return EstadoNFe.ESTADO_NFE.REJEITADA;
		case 2:
			return EstadoNFe.ESTADO_NFE.AUTORIZADA;
		case 3:
			return EstadoNFe.ESTADO_NFE.GERADA;
		case 4:
			return EstadoNFe.ESTADO_NFE.ASSINADA;
		case 5:
			return EstadoNFe.ESTADO_NFE.ENVIADA;
		case 6:
			return EstadoNFe.ESTADO_NFE.ERRO_VALIDACAO;
		case 7:
			return EstadoNFe.ESTADO_NFE.IMPRESSA_NORMAL;
		case 8:
			return EstadoNFe.ESTADO_NFE.IMPRESSA_CONT;
		case 9:
			return EstadoNFe.ESTADO_NFE.CANCELADA;
		case 10:
			return EstadoNFe.ESTADO_NFE.INUTILIZADA;
		case 11:
			return EstadoNFe.ESTADO_NFE.TENTANDO_ENVIO;
		case 12:
			return EstadoNFe.ESTADO_NFE.ERRO_ENVIO;
		case 13:
			return EstadoNFe.ESTADO_NFE.RESULTADO_SEFAZ;
		case 14:
			return EstadoNFe.ESTADO_NFE.ERRO;
		case 15:
			return EstadoNFe.ESTADO_NFE.PEDIDO_CANCELAMENTO;
		case 16:
			return EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA;
		case 17:
			return EstadoNFe.ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE;
		case 18:
			return EstadoNFe.ESTADO_NFE.ERRO_ESQUEMA_LOTE;
		case 19:
			return EstadoNFe.ESTADO_NFE.ERRO_CANCELAMENTO;
		case 20:
			return EstadoNFe.ESTADO_NFE.ERRO_INUTILIZACAO;
		case 21:
			return EstadoNFe.ESTADO_NFE.ERRO_IMPRESSAO;
		case 22:
			return EstadoNFe.ESTADO_NFE.IMPRESSA_LASER;
		case 23:
			return EstadoNFe.ESTADO_NFE.CANCELADA_CONTINGENCIA;
		case 24:
			return EstadoNFe.ESTADO_NFE.ERRO_XML_SEFAZ;
		case 25:
			return EstadoNFe.ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA;
		case 26:
			return EstadoNFe.ESTADO_NFE.DPEC_ENVIADO;
		case 27:
			return EstadoNFe.ESTADO_NFE.PROBLEMAS_DPEC_ENVIADO;
		case 28:
			return EstadoNFe.ESTADO_NFE.EPEC_AUTORIZADO;
		case 29:
			return EstadoNFe.ESTADO_NFE.EPEC_REJEITADO;
		}
		return null;
	}

	/**
	 * Null, empty or unparsable text gives -1, which obterNotasSQL reads as "no filter". For
	 * example, "abc" prints a stack trace and yields -1.
	 */
	private int convertToInt(String ss) {
		if (ss == null || ss.isEmpty())
			return -1;
		try {
			return Integer.parseInt(ss);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The date arguments pass through unchanged; only the series and the number bounds are
	 * converted.
	 */
	public Vector<EstadoNFe> obterNotas(String tpAmb, Vector<String> cnpjs,
			String serie, String n1, String n2, Date d1, Date d2)
			throws RemoteException {
		int iserie = convertToInt(serie);
		int in1 = convertToInt(n1);
		int in2 = convertToInt(n2);
		Vector<EstadoNFe> notasData = obterNotasSQL(tpAmb, iserie, in1, in2, d1,
				d2, cnpjs);
		return notasData;
	}

	/**
	 * Keeps the notes whose series, read from the id, equals the given series after both are
	 * trimmed; "1" matches only a series that trims to "1".
	 */
	private Vector<EstadoNFe> obterSerie(List<EstadoNFe> notas, String serie) {
		Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
		for (EstadoNFe nota : notas) {
			GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
			if (chave.getSerie().trim().equals(serie.trim()))
				novas.add(nota);
		}
		return novas;
	}

	/**
	 * Inclusive range on the note number read from the id, using Long. For example, n1="10" and
	 * n2="20" keep note 15 but not 21. Non-numeric input throws NumberFormatException.
	 */
	private Vector<EstadoNFe> obterNumerosNotas(List<EstadoNFe> notas,
			String n1, String n2) {
		Long l1 = Long.parseLong(n1);
		Long l2 = Long.parseLong(n2);
		Vector<EstadoNFe> novas = new Vector<EstadoNFe>();
		for (EstadoNFe nota : notas) {
			GerenciadorChavesNota chave = new GerenciadorChavesNota(nota.getId());
			Long l = Long.parseLong(chave.getNumeroNota());
			if (l1 <= l && l <= l2)
				novas.add(nota);
		}
		return novas;
	}

	/**
	 * Returns the notifications whose date lies between d1 and d2, inclusive.
	 */
	public List<Notificacao> obterNotificacoes(Date d1, Date d2) {
		DAOGenerico<Notificacao> daoNot = new DAOGenerico<Notificacao>(
				Notificacao.class);

		String sql = "select n from Notificacao as n where :d1 <= n.data and n.data <= :d2";
		Query q = daoNot.criarQuery(sql);
		// A missing bound defaults to the current time. If both are null the range is a single
		// instant, so it usually matches nothing.
		if (d1 == null)
			d1 = Calendar.getInstance().getTime();
		if (d2 == null)
			d2 = Calendar.getInstance().getTime();
		q.setParameter("d1", d1);
		q.setParameter("d2", d2);
		List<Notificacao> rs = null;
		rs = q.getResultList();
		daoNot.clear();
		daoNot.close();
		daoNot = null;
		return rs;
	}

	/**
	 * Save failures are printed and swallowed, so the caller is not told of them; the DAO is
	 * closed in both cases.
	 */
	public void salvarNot(Notificacao not) {
		DAOGenerico<Notificacao> daoNot = new DAOGenerico<Notificacao>(
				Notificacao.class);
		try {
			daoNot.salvar(not);
		} catch (Exception e) {
			e.printStackTrace();
		}
		daoNot.clear();
		daoNot.close();
		daoNot = null;
	}

	/**
	 * Prints the current date in yyyy-MM-dd form.
	 */
	public static void main(String[] args) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println(sf.format(new Date()).toUpperCase());
	}

	/**
	 * Returns the text of the first element matching the tag. A dotted tag is
	 * treated as the full element path (case-insensitive). Returns "" when
	 * nothing is found or the XML cannot be parsed.
	 */
	public static String getValueByTag(String xml, String tag) {
		String value = "";
		String path = null;
		if (tag == null || tag.equals("")) {
			return value;
		}
		// For a dotted tag, only its last segment is searched by element name, and the full text
		// is kept as the path that a match must have.
		if (tag.indexOf('.') > -1) {
			path = tag;
			String[] fields = tag.split("\\.");
			tag = fields[fields.length - 1];
		}
		if (xml == null || xml.equals("")) {
			return value;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// External general and parameter entities, external DTD loading and entity expansion
			// are switched off before parsing.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document d = null;
			d = builder.parse(new InputSource(new StringReader(xml)));
			d.getDocumentElement().normalize();

			// Candidates are taken in document order, and the first one that qualifies wins.
			NodeList elements = d.getElementsByTagName(tag);
			for (int i = 0; i < elements.getLength(); i++) {
				try {
					// Without a path, the first child of the first matching element supplies the
					// value. For a text child, that is its text.
					if (path == null) {
						value = elements.item(i).getChildNodes().item(0)
								.getNodeValue();
						break;
					} else {
						// The path is rebuilt upward from the element's first child. Only element
						// nodes add a name, so the document node is left out. For example,
						// <NFe><infNFe><dest><idEstrangeiro>X gives
						// "NFe.infNFe.dest.idEstrangeiro".
						Node node = elements.item(i).getChildNodes().item(0);
						Node pai = node.getParentNode();
						String pathString = "";
						while (pai != null) {
							if (pai.getNodeType() == Node.ELEMENT_NODE) {
								if (pathString.equals(""))
									pathString = pai.getNodeName();
								else
									pathString = pai.getNodeName() + "."
											+ pathString;
							}
							pai = pai.getParentNode();
						}
						// A first child that is itself an element adds its own name too, so such a
						// match's path goes one level deeper than the tag.
						if (node.getNodeType() == Node.ELEMENT_NODE
								&& node.getNodeName() != null) {
							if (!pathString.equals("")) {
								pathString += ".";
							}
							pathString += node.getNodeName();
						}
						// Paths are compared case-insensitively, so "nfe.infnfe.dest.xnome"
						// matches too.
						if (pathString.toLowerCase()
								.equals(path.toLowerCase())) {
							value = elements.item(i).getChildNodes().item(0)
									.getNodeValue();
							break;
						}
					}
				} catch (DOMException e) {
					// An element with no children makes item(0) null. The exception is printed and
					// the loop moves on to the next candidate.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (ParserConfigurationException e) {
			// A parse or configuration failure sets the value to null, which the check below turns
			// into "".
			value = null;
			e.printStackTrace();
		} catch (SAXException e) {
			value = null;
			e.printStackTrace();
		} catch (IOException e) {
			value = null;
			e.printStackTrace();
		}
		if (value == null)
			value = "";
		return value;
	}

}
