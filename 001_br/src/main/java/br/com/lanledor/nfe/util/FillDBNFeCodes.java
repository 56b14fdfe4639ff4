/*
 * Loads code descriptions from a text file into the CodigoNFe table. main configures the database
 * with the "create-tables" option, saves one CadastroEmail row, then lerArquivo reads the file
 * named by PropriedadesMain.getOutros.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.CadastroEmail;
import br.com.lanledor.nfe.persistence.CodigoNFe;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class FillDBNFeCodes {
	public FillDBNFeCodes(){
	}
	
	public void lerArquivo(){
		BufferedReader br1 = null;
		DAOGenerico<CodigoNFe> daoCode = new DAOGenerico<CodigoNFe>(CodigoNFe.class);
		try {
			
			br1 = new BufferedReader(new FileReader(PropriedadesMain.getOutros()));
			
			String line = br1.readLine();
			
			while(line != null){
				CodigoNFe code = new CodigoNFe();
				// Each line must read id=name, e.g. "12 = Texto" gives id 12 and name "Texto". A
				// line without "=" or with a non-numeric id throws, which ends the loop and leaves
				// the rows saved so far in place.
				code.setId(Integer.parseInt(line.split("=")[0].trim()));
				code.setName(line.split("=")[1].trim());	
				daoCode.salvar(code);
				
				line = br1.readLine();
			}
				
			System.out.println("Tabelas criadas com sucesso");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			try {
				if(br1 != null)
					br1.close();
			} catch (IOException ex1) {
				ex1.printStackTrace();
			}
		}
	}
	
	public static void main(String[] argv) {
		PropriedadesMain.processarComandos(argv);
		BaseDadosConfig bd = new BaseDadosConfig();
		
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("create-tables");
		PropriedadesSistema.setBdConfig(bd);
		
		// The usage line is printed, but execution continues instead of returning.
		if(argv.length == 0){
			System.out.println("-o <arquivo de codigos>");
		}
		
		DAOGenerico<CadastroEmail> dao = new DAOGenerico<CadastroEmail>(CadastroEmail.class);
		CadastroEmail c = new CadastroEmail();
		c.setEmails("contato@empresa.example");
		
		dao.salvar(c);
		FillDBNFeCodes filler = new FillDBNFeCodes();
		filler.lerArquivo();
	}
}
