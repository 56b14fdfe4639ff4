/*
 * Resends the notification email for notes with estado 2 generated in the configured date range.
 * main first obtains a manager reference from localhost through init, then loads the command-line
 * and database settings. It queries ESTADONFE and calls enviarEmailNota with each note's id,
 * printing any per-note failure and continuing.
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

public class RecoverNFes {

	/**
	 * Remote manager reference set by init; it stays null if the lookup throws.
	 */
	private static GerenciadorInterface ger;

	public static void init() {
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		init();
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df3 = new SimpleDateFormat("dd/MM/yyyy");

		PropriedadesMain.processarComandos(args);

		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update-tables");

		PropriedadesSistema.setBdConfig(bd);

		Date d1 = null;
		Date d2 = null;

		try {

			d1 = df.parse(PropriedadesMain.getData_inicio() + " 00:00:00");
			// The range runs from midnight on the start date to 23:00 on the end date. The query
			// cuts both to yyyy-MM-dd, so each end day is included as a whole.
			d2 = df.parse(PropriedadesMain.getData_fim() + " 23:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		System.out.println("[Email] Checando notas entre datas:"
				+ d1.toGMTString() + " ate: " + d2.toGMTString());

		DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);

		String sql = "select id, xmlString, dataGerada, protocolo from ESTADONFE where dataGerada >= '"
				+ df2.format(d1).toUpperCase()
				+ "' and dataGerada <= '"
				+ df2.format(d2).toUpperCase() + "' and estado = 2";

		Query q = dao.filter(sql);
		List list = q.getResultList();
		for (Object object : list) {
			// Rows arrive as Vectors here, with the note id in the first column.
			Vector v = (Vector) object;
			String id = v.get(0).toString();
			System.out.println("[Email] " + id);

			// Each send has its own try block, so a failing note is printed and the loop goes on.
			try {
				ger.enviarEmailNota(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
