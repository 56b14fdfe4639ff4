package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Propriedades;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.List;

/**
 * Senhas dos arquivos PFX e PINs dos tokens, guardadas na tabela Propriedades (arquivo -> senha).
 */
public class GerenciadorSenhas {

	private DAOGenerico<Propriedades> dao = new DAOGenerico<Propriedades>(Propriedades.class);

	/** Senha salva para o arquivo, ou null se nao houver. */
	public String obterSenha(String arquivo) {
		List<?> r = dao.criarQuery("select p.senha from Propriedades p where p.arquivo = :arquivo")
				.setParameter("arquivo", arquivo).getResultList();
		return r.isEmpty() ? null : (String) r.get(0);
	}

	public void salvarSenha(String arquivo, String senha) {
		Propriedades p = dao.buscarPorIdString(arquivo);
		if (p == null) {
			p = new Propriedades();
			p.setArquivo(arquivo);
			p.setSenha(senha);
			dao.salvar(p);
		} else {
			p.setSenha(senha);
			dao.unir(p);
		}
	}

	/**
	 * Verdadeiro se a senha abre o arquivo PKCS#12; para os demais arquivos (configuracao de
	 * token PKCS#11), se e igual a senha salva.
	 */
	public boolean checarSenha(String arquivo, String senha) {
		if (arquivo.toLowerCase().endsWith(".pfx") || arquivo.toLowerCase().endsWith(".p12")) {
			try (FileInputStream in = new FileInputStream(arquivo)) {
				KeyStore.getInstance("PKCS12").load(in, senha.toCharArray());
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return senha != null && senha.equals(obterSenha(arquivo));
	}
}
