/*
 * Console tool that creates a user with every permission flag set, scoped to all CNPJs registered
 * with the manager on localhost. main reads the options, prompts for the name and password, and
 * criarUsuario builds the Perfil and registers it with the user.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Perfil;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;

import java.util.Vector;

public class IniciarUsuarioLanledor {
	/**
	 * Returns null when the lookup fails: the inner catch leaves cnpjs null, size then throws, and
	 * the outer catch prints and falls through to return null.
	 */
	public String[] getCNPJS(){
		try{
			Vector<String> cnpjs = null;
			try {
				cnpjs = ReferenciaGerenciador
						.obterReferenciaGerenciador("localhost")
						.obterCNPJRegistrados();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String[] cnpjArray = new String[cnpjs.size()];
			cnpjs.toArray(cnpjArray);
			return cnpjArray;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public void criarUsuario(String usuario, String senha){
		Perfil p = new Perfil();
		p.setAjustarEstado(true);
		p.setCadastrar(true);
		// A null array from getCNPJS is passed to the profile as it is.
		p.setCnpjs(getCNPJS());
		p.setConfigurarMsn(true);
		p.setConfigurarServ(true);
		p.setSenhas(true);
		p.setNotas(true);
		p.setLotes(true);
		p.setConsultaNotas(true);
		Usuario u = new Usuario();
		u.setId(usuario);
		u.setSenha(senha);
		u.setPerfil(p);
		try {
			ReferenciaGerenciador
					.obterReferenciaGerenciador("localhost")
					.registrarUsuario(u, p);
			System.out.println("Usuario criado com sucesso");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args); // -porta of the manager
		String usuario = TecladoPassword.obterString("Digite o nome do usuario:");
		String senha = TecladoPassword.obterString("Digite a senha do usuario:");
		
		IniciarUsuarioLanledor u = new IniciarUsuarioLanledor();
		u.criarUsuario(usuario, senha);
	}
}
