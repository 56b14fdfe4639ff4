/*
 * Command-line tool that resends e-mail for the notes in state 2 generated between the start and
 * end dates given on the command line. It reads the options, connects to the manager on localhost,
 * and configures the database from ConfiguracaoSys. It then queries ESTADONFE for matching ids and
 * asks the manager to e-mail each note in the configured environment.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

/**
 * Reenvia email das notas autorizadas no periodo informado.
 */
public class RecoverNFes {

	private static GerenciadorInterface ger;

	/**
	 * Must run before the e-mail loop. If the connection fails, ger stays null and every later
	 * send throws inside its own try block.
	 */
	public static void init() {
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df3 = new SimpleDateFormat("dd/MM/yyyy");

		// Must run first, because the dates, the configuration folder and the system settings read
		// below come from these options.
		PropriedadesMain.processarComandos(args);
		init();

		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update-tables");
		PropriedadesSistema.setBdConfig(bd);

		Date d1 = null;
		Date d2 = null;
		// The start date is taken at the first second of its day and the end date at 23:00. If
		// parsing fails, both dates stay null and the print below throws.
		try {
			d1 = df.parse(PropriedadesMain.getData_inicio() + " 00:00:00");
			d2 = df.parse(PropriedadesMain.getData_fim() + " 23:00:00");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		System.out.println("[Email] Checando notas entre datas:" + d1.toGMTString() + " ate: " + d2.toGMTString());

		DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);

		// Only the yyyy-MM-dd part of each date goes into the SQL, so the times parsed above do
		// not affect the filter.
		String sql = "select id, xmlString, dataGerada, protocolo from ESTADONFE " + "where dataGerada >= '" + df2.format(d1).toUpperCase() + "' and dataGerada <= '"
				+ df2.format(d2).toUpperCase() + "' and estado = 2";

		Query q = dao.filter(sql);

		List list = q.getResultList();

		for (Object object : list) {
			// Each row holds id, xmlString, dataGerada and protocolo in that order; only the id,
			// at index 0, is used.
			Vector v = new Vector(java.util.Arrays.asList((Object[]) object));
			String id = v.get(0).toString();

			System.out.println("[Email] " + id);

			// Each send is wrapped on its own, so one failing note is printed and the loop moves
			// on to the next.
			try {
				ger.enviarEmailNota(id, PropriedadesSistema.tpAmb(ConfiguracaoSys.getTipoAmbiente()));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
