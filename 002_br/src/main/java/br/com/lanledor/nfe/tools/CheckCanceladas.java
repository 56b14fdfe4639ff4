/*
 * Reads a semicolon-separated list of notes and, for each line, finds the stored EstadoNFe records
 * whose key matches a pattern built from that line. It asks the remote manager to consult each
 * match and appends the results to a log. The constructor must obtain the manager and open the log
 * writer before process runs, because process, find and salvarResultado all share those fields.
 * Each input line is handled inside its own try block, so a malformed line or a failed
 * consultation is printed and the loop moves on to the next line.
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
	 * Opened in append mode, so each run adds to the same log; it is closed only in finalize.
	 */
	private FileWriter fw;

	public CheckCanceladas(String nome) {
		this.nomeArquivo = nome;
		dfin = new SimpleDateFormat("yyyyMMdd");
		this.dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			fw = new FileWriter("saida.log", true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps only the text before the first space, e.g. "12345 ABC" gives "12345"; text without a
	 * space comes back whole.
	 */
	private String tirarEsp(String texto) {
		String[] partes = texto.split(" ");
		return partes[0];
	}

	public void process(String tpAmb, String idUsuario) throws Exception {
		BufferedReader br1 = new BufferedReader(new FileReader(new File(nomeArquivo)));
		String line = br1.readLine();
		while (line != null) {
			System.out.println("Reading line:" + line);
			fw.write("Reading line:" + line);

			try {
				// Fields 0, 3, 6 and 7 hold number, date, CNPJ and series; a line with fewer than
				// eight fields throws here and is skipped by the catch below.
				String[] tokens = line.split("\\;");
				String numero = tokens[0].trim();
				String data = tokens[3].trim();
				String cnpj = tirarEsp(tokens[6].trim());
				String serie = tokens[7].trim();
				List<EstadoNFe> matched = this.find(cnpj, data, serie, numero);
				System.out.println("Achou os seguintes registros:" + matched.size());
				fw.write("Achou os seguintes registros:" + matched.size());

				for (EstadoNFe nfe : matched) {
					String res = this.ger.consultarNota(nfe.getId(), tpAmb, idUsuario);
					salvarResultado(nfe, res, line);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			line = br1.readLine();
		}

	}

	public void salvarResultado(EstadoNFe nfe, String resultado, String linhaorigina) {
		try {
			fw.write("Nota: " + linhaorigina + " chave NFe: " + nfe.getId() + " estado: " + resultado);
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the value as an integer and left-pads it with zeros to the given width, e.g. "7" with
	 * width 3 gives "007" and "0042" with width 9 gives "000000042". Longer values are not cut,
	 * and non-numeric input yields an empty string, which drops that part from the pattern.
	 */
	private String fillZeros(String serie, int length) {

		Integer i = null;
		try {
			i = Integer.parseInt(serie);
		} catch (Exception e) {
			return "";
		}
		String texto = i.toString();
		int size = length - texto.length();
		for (int i1 = 0; i1 < size; i1++)
			texto = "0" + texto;
		return texto;
	}

	/**
	 * For an eight-digit yyyyMMdd date, characters 2 to 5 are the two-digit year followed by the
	 * month; shorter input throws.
	 */
	private String extractData(String texto) {
		return texto.substring(2, 6);
	}

	/**
	 * Busca as notas cuja chave contem o ano/mes, o CNPJ, o modelo 55, a serie
	 * e o numero informados.
	 */
	public List<EstadoNFe> find(String cnpj, String data, String serie, String numero) {
		// The % wildcards let LIKE match keys that carry other digits between these parts, e.g.
		// serie "1" and numero "42" end the pattern with "55001000000042%".
		String padrao = "%" + extractData(data) + "%" + cnpj + "%55" + fillZeros(serie, 3) + fillZeros(numero, 9)
				+ "%";
		String sql = "select e from EstadoNFe as e where e.id like :padrao";
		System.out.println("Quering:" + sql + " [" + padrao + "]");
		try {
			fw.write("Quering:" + sql + " [" + padrao + "]");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Query q = this.dao.criarQuery(sql);
		q.setParameter("padrao", padrao);
		List<EstadoNFe> r = q.getResultList();
		return r;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		fw.close();
	}

	public static void main(String[] argv) {
		PropriedadesMain.processarComandos(argv);

		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());

		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());

		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());

		bd.setToplinkProp("update");

		PropriedadesSistema.setBdConfig(bd);
		// The input file name comes from the parsed command line, and the user id passed on to the
		// manager is null.
		CheckCanceladas c = new CheckCanceladas(PropriedadesMain.getOutros());
		try {
			c.process(PropriedadesSistema.tpAmb(ConfiguracaoSys.getTipoAmbiente()), null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
