/*
 * Exports authorized notes from the database to files: obterNotas builds a JPA query from the CNPJ
 * and date range held in PropriedadesMain, and extrairNotas writes one file per result. main must
 * load the command-line options and put the database settings into PropriedadesSistema before the
 * extractor is built. A note counts as authorized when its estado is AUTORIZADA or its estadoNFe
 * code is 100.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.lanledor.nfe.util.logger.LoggingJava;

import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;

public class ExtrairNotasProtocolos {
	private DAOGenerico<EstadoNFe> dao;
	private String path;
	/**
	 * path is the output directory; LimparBancoDados passes null because it only calls obterNotas.
	 */
	public ExtrairNotasProtocolos(String path){
		dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		this.path = path;
	}
	/**
	 * This constructor leaves dao null, so obterNotas needs an instance built with the other
	 * constructor.
	 */
	public ExtrairNotasProtocolos() {}
	public void extrairNotas(){
		List<EstadoNFe> notas = obterNotas();
		
		for (EstadoNFe nota : notas) {
			try {
				// Each file is path/id.xml and holds the note XML, a newline, then the protocol
				// XML, skipping any null part; an IOException is logged and the loop moves on to
				// the next note.
				FileWriter fw = new FileWriter(path + "/" + nota.getId() + ".xml");
				if(nota.getXmlString() != null)
					fw.write(nota.getXmlString());
				fw.write("\n");
				if(nota.getProtocoloXML() != null)
					fw.write(nota.getProtocoloXML());
				fw.close();
			} catch (IOException e) {
				LoggingJava.logger.info("Nota nao gerada: " + nota.getId());
				e.printStackTrace();
			}
		}
	}
	
	public List<EstadoNFe> obterNotas() {
		Vector<String> cnpjs = PropriedadesMain.getCnpjs();
		Query q = null;
		// With no CNPJ given the query covers every CNPJ; otherwise only the first CNPJ in the
		// list filters it.
		if(cnpjs.size() == 0){
			q = dao.criarQuery("select e from EstadoNFe as e where (e.estado = :estado or e.estadoNFe = :codigo) and " +
					"(e.dataGerada >= :d1 and e.dataGerada <= :d2)");
			q.setParameter("estado", EstadoNFe.ESTADO_NFE.AUTORIZADA);
			q.setParameter("codigo", 100l);
			// Both bounds are inclusive; e.g. 01/03/2010 to 31/03/2010 becomes 01/03/2010 00:59 up
			// to 31/03/2010 23:59.
			q.setParameter("d1", obterDataLow(PropriedadesMain.getData_inicio()));
			q.setParameter("d2", obterDataHigh(PropriedadesMain.getData_fim()));
		}
		
		if(cnpjs.size()!= 0){	
			q = dao.criarQuery("select e from EstadoNFe as e where (e.estado = :estado or e.estadoNFe = :codigo) and " +
					"(e.cnpj = :cnpj) and (e.dataGerada >= :d1 and e.dataGerada <= :d2)");
			q.setParameter("estado", EstadoNFe.ESTADO_NFE.AUTORIZADA);
			q.setParameter("codigo", 100l);
			q.setParameter("cnpj", cnpjs.get(0));
			q.setParameter("d1", obterDataLow(PropriedadesMain.getData_inicio()));
			q.setParameter("d2", obterDataHigh(PropriedadesMain.getData_fim()));
		}
		
		List<EstadoNFe> notas = q.getResultList();
		return notas;
	}
	
	/**
	 * One instance is shared by both date helpers; SimpleDateFormat is not thread-safe, so the
	 * extractor must not be used from several threads at once.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm");
	
	/**
	 * Appends a time to a dd/MM/yyyy date and parses it; a malformed date is printed and null is
	 * returned, and that null then goes into the query as the bound.
	 */
	private Date obterDataLow(String d1){
		d1 += " 00:59";
		try {
			return format.parse(d1);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private Date obterDataHigh(String d1){
		d1 += " 23:59";
		try {
			return format.parse(d1);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args);
		BaseDadosConfig bd = new BaseDadosConfig();
		
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("update");
		PropriedadesSistema.setBdConfig(bd);
		ExtrairNotasProtocolos e = new ExtrairNotasProtocolos(PropriedadesMain.getOutros());
		e.extrairNotas();
	}
}
