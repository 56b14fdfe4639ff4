/*
 * Reads a semicolon-separated file line by line, builds a LIKE pattern for the note key from
 * fields of each line, finds matching EstadoNFe rows through a JPA query and asks the remote
 * manager for each row's status. Each line read, query, match count and result is appended to
 * saida.log. main configures the database from ConfiguracaoSys before building the checker, since
 * the DAO depends on that configuration, then processes the file named by
 * PropriedadesMain.getOutros().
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.persistence.Query;

public class CheckCanceladas {

	private String nomeArquivo;
	private SimpleDateFormat dfin;
	private DAOGenerico<EstadoNFe> dao;
	private GerenciadorInterface ger;
	/**
	 * Opened in append mode and shared by process, find and salvarResultado; it is closed only in
	 * finalize.
	 */
	private FileWriter fw;

	public CheckCanceladas(String nome) {
		this.nomeArquivo = nome;
		dfin = new SimpleDateFormat("yyyyMMdd");
		dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		try {
			// If the lookup fails, ger stays null, and each consultarNota call then throws inside
			// the per-line try, so the line is skipped without a saved status.
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			fw = new FileWriter("saida.log",true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the text before the first space, e.g. "123 ABC" gives "123".
	 */
	private String tirarEsp(String str) {
		String p1[] = str.split(" ");
		return p1[0];
	}
	public void process() throws Exception {
		BufferedReader br1 = new BufferedReader(new FileReader(new File(
				nomeArquivo)));
		String line = br1.readLine();
		while (line != null) {
			System.out.println("Reading line:"+line);
			fw.write("Reading line:"+line);
			try {
				// Fields used are 0 number, 3 date, 6 CNPJ and 7 series; a line with fewer than
				// eight fields throws here and the catch skips it.
				String[] tokens = line.split("\\;");
				String numero = tokens[0].trim();
				String data = tokens[3].trim();
				String cnpj = tokens[6].trim();
				cnpj = tirarEsp(cnpj); // Tirando esp em branco depois do cnpj
				String serie = tokens[7].trim();
				List<EstadoNFe> matched = find(cnpj, data, serie, numero);
				System.out.println("Achou os seguintes registros:"+matched.size());
				fw.write("Achou os seguintes registros:"+matched.size());
				for (EstadoNFe nfe : matched) {
					String res = ger.consultarNota(nfe.getId());
					salvarResultado(nfe, res, line);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			line = br1.readLine();
		}

	}

	public void salvarResultado(EstadoNFe nfe, String resultado,
			String linhaorigina) {
		try {
			fw.write("Nota: " + linhaorigina +" chave NFe: "+nfe.getId()+" estado: "+ resultado);
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Round-trips through int to drop leading zeros, then left-pads: ("7", 3) gives "007",
	 * ("0012", 3) gives "012", and a non-numeric value gives "". A value longer than length is
	 * kept whole.
	 */
	private String fillZeros(String serie, int length) {
		Integer i = null;
		try {
			i = Integer.parseInt(serie);
		} catch (Exception e) {
			return "";
		}
		String str = i.toString();
		int size = length - str.length();
		for (int ii = 0; ii < size; ii++) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * For an eight-character yyyyMMdd value this yields the two-digit year followed by the month;
	 * shorter input throws.
	 */
	private String extractData(String str) {
		return str.substring(2, 6);
	}

	public List<EstadoNFe> find(String cnpj, String data, String serie,
			String numero) {
		// For CNPJ "X", series "1" and number "45", the pattern is "%" + yymm +
		// "%X%55001000000045%".
		String chave = "%" + this.extractData(data) + "%" + cnpj + "%55"
				+ this.fillZeros(serie, 3) + this.fillZeros(numero, 9) + "%";
		String sql = "select e from EstadoNFe as e where e.id like :chave";
		System.out.println("Quering:"+sql+" chave="+chave);
		try {
			fw.write("Quering:"+sql+" chave="+chave);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Query q = dao.criarQuery(sql);
		// valor passado como parametro, nao concatenado na consulta
		q.setParameter("chave", chave);
		List<EstadoNFe> r = (List<EstadoNFe>) q.getResultList();
		return r;
	}

	/**
	 * Closes the shared log writer; this runs only if the object is garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		fw.close();
	}

	public static void main(String[] argv) {
		PropriedadesMain.processarComandos(argv);
		/* definindo conexao */
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update");
		PropriedadesSistema.setBdConfig(bd);
		CheckCanceladas c = new CheckCanceladas(PropriedadesMain.getOutros());
		try {
			c.process();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
