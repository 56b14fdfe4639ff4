/*
 * Reads a start and end date from the command-line options, points the persistence layer at the
 * configured database, then lists every ESTADONFE row whose dataGerada falls in that range and
 * whose estado is 2. For each row it prints the id and the one character that follows the first
 * "tpNF" in the stored XML.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

public class ReindexNFe {

	public static void main(String[] args) {
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy");

		// Fills PropriedadesMain from args, so the date getters read below return the values given
		// on the command line.
		PropriedadesMain.processarComandos(args);
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update-tables");
		// Registered before the DAOGenerico below is constructed.
		PropriedadesSistema.setBdConfig(bd);
		Date d1 = null;
		Date d2 = null;
		try {
			// Both dates are expected as dd/MM/yyyy, with fixed times appended. If parsing fails,
			// the trace is printed and d1 or d2 stays null.
			d1 = dateTimeFormat.parse(PropriedadesMain.getData_inicio() +" 00:00:00");
			d2 = dateTimeFormat.parse(PropriedadesMain.getData_fim() +" 23:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		System.out.println("[Reindexando] Checando notas entre datas:"+d1.toGMTString()+" ate: "+d2.toGMTString());
		DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		
		// The bounds are reformatted as yyyy-MM-dd and concatenated straight into the query text,
		// so only the day part of each bound reaches the comparison.
		String sql = "select id, xmlString, dataGerada, protocolo from ESTADONFE where dataGerada >= '"+dateFormat.format(d1).toUpperCase()+"' and dataGerada <= '"+dateFormat.format(d2).toUpperCase()+"' and estado = 2";
		Query q = dao.filter(sql);
		List list = q.getResultList();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object object = (Object) it.next();
			// Each row is an Object[] in select order: id, xmlString, dataGerada, protocolo. Only
			// the first two are used.
			Vector v = new Vector(java.util.Arrays.asList((Object[]) object));
			String id = v.get(0).toString();
			String xml = v.get(1).toString();
			
			// If "tpNF" is absent, pos is -1 and the substring below is the character at index 3.
			int pos = xml.indexOf("tpNF");
			System.out.println("NFe: "+id+" tpNF: "+xml.substring(pos+4, pos+5));
			
		}
		
	}

}
