/*
 * Pushes stored notes to the manager: getNotas asks CockpitServer for the notes of one CNPJ and
 * series between ini and fim, and generate passes each one to the manager's atualizarNota. main
 * takes the CNPJ from the first getCnpjs entry and series, start and end from the first three
 * getIps entries, so all four values must be supplied.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.cockpitserver.CockpitServer;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class GenerateRetorno {
	private CockpitServer cockpit;
	private SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	private String cnpj;
	private String serie;
	private String ini;
	private String fim;
	
	public GenerateRetorno(String cnpj, String serie, String ini, String fim){
		this.cnpj = cnpj;
		this.serie = serie;
		this.ini = ini;
		this.fim = fim;
		cockpit = new CockpitServer();
	}
	
	public Vector<EstadoNFe> getNotas(){
		try {
			// The last argument is a fixed date parsed from a literal; a ParseException is printed
			// and null is returned in place of the list.
			return cockpit.findNota(ConfiguracaoSys.getTipoAmbiente(), cnpj, serie, ini, fim, df.parse("01/01/2009"));
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void generate(){
		GerenciadorInterface ger = null;
		try {
			// A failed lookup is only printed and ger stays null.
			ger  =  ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Vector<EstadoNFe> notas = getNotas();
		for (EstadoNFe estadoNFe : notas) {
			try {
				// A RemoteException on one note is printed and the loop continues with the next
				// note.
				ger.atualizarNota(estadoNFe);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args){
		PropriedadesMain.processarComandos(args);
		BaseDadosConfig bd = new BaseDadosConfig();
		
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("create-tables");
		PropriedadesSistema.setBdConfig(bd);
		
		GenerateRetorno gen = new GenerateRetorno(PropriedadesMain.getCnpjs().get(0),
				PropriedadesMain.getIps().get(0),
				PropriedadesMain.getIps().get(1),
				PropriedadesMain.getIps().get(2));
		gen.generate();
	}
}
