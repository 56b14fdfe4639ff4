/*
 * Records a file name with a reason in the Propriedades table, keyed by that name: a missing row
 * is saved, an existing one is merged with the new value. The senha field holds the reason and the
 * current GMT time joined by "|".
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Propriedades;

import java.util.Calendar;
import java.util.Date;

public class FilesNoTreated {
	private DAOGenerico<Propriedades> daoProp = new DAOGenerico<Propriedades>(Propriedades.class);
	
	public void registrarArquivo(String nomeArquivo, String motivo){
		Propriedades prop = daoProp.buscarPorIdString(nomeArquivo);
		Date data = Calendar.getInstance().getTime();
		if(prop == null){
			prop = new Propriedades();
			prop.setArquivo(nomeArquivo);
			prop.setSenha(motivo + "|" + data.toGMTString());
			daoProp.salvar(prop);
		}else{
			prop.setSenha(motivo + "|" + data.toGMTString());
			daoProp.unir(prop);
		}
	}
}
