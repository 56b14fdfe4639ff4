/*
 * Re-checks a list of notes against the local ESTADONFE table and passes each one to the remote
 * manager. The static init must run before process, because it sets the shared manager reference
 * and the database configuration the DAO relies on; main calls them in that order. For each
 * non-blank input line, the key in the second field is looked up with native SQL and each row is
 * rebuilt into an EstadoNFe. Depending on its state, the note is then either sent for a
 * consistency check or handed to atualizarNota. Failures are caught per row and per line, so
 * processing continues with the rest of the file.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

public class CheckNFeIBS {

	/**
	 * Static, so the value set by init is seen by every instance.
	 */
	private static GerenciadorInterface ger;

	public static void init(){
		
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		BaseDadosConfig bd = new BaseDadosConfig();

		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
	
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());

		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());

		bd.setToplinkProp("update-tables");

		PropriedadesSistema.setBdConfig(bd);
	}

	public void process(String tpamb, String iduser) throws Exception {
		// The input file name comes from the parsed command line; blank lines are skipped before
		// any parsing.
		BufferedReader br1 = new BufferedReader(new FileReader(new File(PropriedadesMain.getOutros())));
		String line = br1.readLine();
		DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		while (line != null) {
			if (line.trim().isEmpty()) {
				line = br1.readLine();
				continue;
			}
			try {
				String[] tokens = line.split("\\;");
				// Field 1 holds the key without its prefix; the stored id is "NFe" plus that key,
				// which is why the parameter below prepends it.
				String chave = tokens[1].trim();
				// Native SQL with positional parameter ?1; the column order here fixes the indexes
				// 0 to 11 read from each row below.
				String sql = "SELECT id,dataGerada, dataEnviada, dataAutorizada, dataAtualizada, cnpj, modoOperacao, estado,estadoNFe,protocolo, motivoErro, cnpjDestino from ESTADONFE where id = ?1";
				Query q = dao.filter(sql);
				q.setParameter(1, "NFe" + chave);
				List o = q.getResultList();
				// An unknown key is reported, and the loop moves to the next line without calling
				// the manager.
				if (o == null || o.isEmpty()) {
					System.out.println("[NFe] chave nao encontrada: " + chave);
					line = br1.readLine();
					continue;
				}
				for (Iterator it = o.iterator(); it.hasNext();) {
					try {
						// Each native result row (EclipseLink: Object[], DATETIME as LocalDateTime) as a
						// Vector in the SELECT column order.
						Vector v = new Vector();
						// Converting LocalDateTime to Timestamp lets the casts to java.util.Date
						// below succeed, because Timestamp is a subclass of Date.
						for (Object c : (Object[]) it.next())
							v.add(c instanceof java.time.LocalDateTime ? java.sql.Timestamp.valueOf((java.time.LocalDateTime) c) : c);

						// A null cnpj column throws here, and that row is skipped by the per-row
						// catch.
						String cnpj = v.get(5).toString();

						EstadoNFe ent = new EstadoNFe();

						String id = v.get(0).toString();
						Date dataGerada = null;
						if (v.get(1) != null)
							dataGerada = (Date) v.get(1);

						Date dateEnviada = null;
						if (v.get(2) != null) {
							dateEnviada = (Date) v.get(2);
						}

						Date dataAuto = null;
						if (v.get(3) != null) {
							dataAuto = (Date) v.get(3);
						}

						Date dataAct = null;
						if (v.get(4) != null) {
							dataAct = (Date) v.get(4);
						}

						PropriedadesSistema.MODO_OP mod = null;
						// Codes that getModo or getEstado do not know map to null rather than
						// failing.
						if (v.get(6) != null)
							mod = getModo(Integer.parseInt(v.get(6).toString()));
						ESTADO_NFE estado = null;
						if (v.get(7) != null)
							estado = getEstado(Integer.parseInt(v.get(7).toString()));

						Long estadoNFe = null;
						if (v.get(8) != null)
							estadoNFe = new Long(Long.parseLong(v.get(8).toString()));

						String protocolo = null;
						if (v.get(9) != null)
							protocolo = v.get(9).toString();

						String motivo = null;
						if (v.get(10) != null)
							motivo = v.get(10).toString();

						String dest = null;
						if (v.get(11) != null)
							dest = v.get(11).toString();

						ent.setId(id);
						ent.setDataGerada(dataGerada);
						ent.setDataEnviada(dateEnviada);
						ent.setDataAutorizada(dataAuto);
						ent.setModoOperacao(mod);
						ent.setEstado(estado);
						ent.setEstadoNFe(estadoNFe);
						ent.setProtocolo(protocolo);
						ent.setMotivoErro(motivo);
						ent.setCnpj(cnpj);
						ent.setDataActualizada(dataAct);
						ent.setCnpjDestino(dest);

						System.out.println("[NFe] processando: " + ent.getId() + " estado:" + ent.getEstado());

						// Rows not in one of these five states get a consistency check for that
						// single key, and that includes rows whose state is null or unmapped. Rows
						// already in one of them are passed whole to atualizarNota.
						if (!ESTADO_NFE.AUTORIZADA.equals(ent.getEstado())
								&& !ESTADO_NFE.CANCELADA.equals(ent.getEstado())
								&& !ESTADO_NFE.REJEITADA.equals(ent.getEstado())
								&& !ESTADO_NFE.ERRO_ESQUEMA.equals(ent.getEstado())
								&& !ESTADO_NFE.ERRO_VALIDACAO.equals(ent.getEstado())) {
							Vector<String> chaves = new Vector<String>();
							chaves.add(ent.getId());
							ger.checarConsistencia(chaves, tpamb, iduser);
						} else {
							ger.atualizarNota(ent);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			line = br1.readLine();
		}

	}

	/**
	 * Maps stored mode codes 0 to 4 to MODO_OP values; any other code returns null.
	 */
	private MODO_OP getModo(int n) {

		switch (n) {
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

		default:
			break;
		}

		return null;
	}

	/**
	 * Maps stored state codes 0 to 27 to ESTADO_NFE constants, so this numbering must stay in step
	 * with how the column was written; codes outside that range return null.
	 */
	private ESTADO_NFE getEstado(int n) {
		switch (n) {
		case 0:
			return ESTADO_NFE.USO_DENEGADO;

		case 1:
			return ESTADO_NFE.REJEITADA;
		case 2:
			return ESTADO_NFE.AUTORIZADA;
		case 3:
			return ESTADO_NFE.GERADA;

		case 4:
			return ESTADO_NFE.ASSINADA;
		case 5:
			return ESTADO_NFE.ENVIADA;
		case 6:
			return ESTADO_NFE.ERRO_VALIDACAO;

		case 7:
			return ESTADO_NFE.IMPRESSA_NORMAL;
		case 8:
			return ESTADO_NFE.IMPRESSA_CONT;
		case 9:
			return ESTADO_NFE.CANCELADA;
		case 10:
			return ESTADO_NFE.INUTILIZADA;
		case 11:
			return ESTADO_NFE.TENTANDO_ENVIO;
		case 12:
			return ESTADO_NFE.ERRO_ENVIO;
		case 13:
			return ESTADO_NFE.RESULTADO_SEFAZ;
		case 14:
			return ESTADO_NFE.ERRO;
		case 15:
			return ESTADO_NFE.PEDIDO_CANCELAMENTO;
		case 16:
			return ESTADO_NFE.ERRO_ESQUEMA;
		case 17:
			return ESTADO_NFE.TEMPO_PROCESSAMENTO_LIMITE;
		case 18:
			return ESTADO_NFE.ERRO_ESQUEMA_LOTE;
		case 19:
			return ESTADO_NFE.ERRO_CANCELAMENTO;
		case 20:
			return ESTADO_NFE.ERRO_INUTILIZACAO;

		case 21:
			return ESTADO_NFE.ERRO_IMPRESSAO;
		case 22:
			return ESTADO_NFE.IMPRESSA_LASER;

		case 23:
			return ESTADO_NFE.CANCELADA_CONTINGENCIA;
		case 24:
			return ESTADO_NFE.ERRO_XML_SEFAZ;
		case 25:
			return ESTADO_NFE.CANCELAR_SAIDA_CONTINGENCIA;
		case 26:
			return ESTADO_NFE.DPEC_ENVIADO;

		case 27:
			return ESTADO_NFE.PROBLEMAS_DPEC_ENVIADO;
		default:
			break;
		}

		return null;
	}

	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args);
		init();
		CheckNFeIBS c = new CheckNFeIBS();
		try {
			// The user id passed through to the manager is null.
			c.process(PropriedadesSistema.tpAmb(ConfiguracaoSys.getTipoAmbiente()), null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
