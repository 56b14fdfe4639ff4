/*
 * Keeps status codes and their reason text in the CodigoNFe table through one lazily created
 * static DAO. insereCodigo stores a code only the first time it is seen. obterDescricao returns
 * the stored text, or null for an unknown code.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;

public class CodigoNFeManager {
	
	private static DAOGenerico<CodigoNFe> daoCodigo;
	
	public static void insereCodigo(int codigo, String xMotivo) {
		if (daoCodigo == null){
			daoCodigo = new DAOGenerico<CodigoNFe>(CodigoNFe.class);
		}
		if (daoCodigo != null){
			CodigoNFe code = daoCodigo.buscarPorIdInt(codigo);
			if (code == null) {
				code = new CodigoNFe();
				code.setId(codigo);
				// The first text stored is kept. A later call with the same code and a different
				// xMotivo changes nothing.
				code.setName(xMotivo.trim());
				daoCodigo.salvar(code);
			}
		}
	}
	
	public static String obterDescricao(int codigo){
		if (daoCodigo == null){
			daoCodigo = new DAOGenerico<CodigoNFe>(CodigoNFe.class);
		}
		CodigoNFe code = daoCodigo.buscarPorIdInt(codigo);
		if (code == null) {
			return null;
		}
		return code.getName();
	}

}
