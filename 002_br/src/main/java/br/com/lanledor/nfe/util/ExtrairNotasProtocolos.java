/*
 * Exports notes and their protocols from the database to one file per note. obterNotas picks rows
 * that are AUTORIZADA or have status code 100 or 150, generated between the start and end days
 * from the command line. When CNPJs are given, rows are limited to the first one. extrairNotas
 * writes each row's note XML, a newline and its protocol XML to "<path>/<id>.xml".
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

/**
 * Classe para extrair um grande numero de notas e seus protocolos de um banco de dados no formato relacional.
 */
public class ExtrairNotasProtocolos {
	
	private DAOGenerico<EstadoNFe> dao;
	private String path;
	
	public ExtrairNotasProtocolos(String path){
		this.dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		this.path = path;
	}
	
	/**
	 * Leaves dao and path unset, so extrairNotas and obterNotas need the path constructor.
	 */
	public ExtrairNotasProtocolos(){
	
	}
	
	public void extrairNotas(){
		List<EstadoNFe> notas = this.obterNotas();
		for(EstadoNFe nota : notas){
			try{
				FileWriter fw = new FileWriter(this.path+"/"+nota.getId()+".xml");
				if (nota.getXmlString()!=null) fw.write(nota.getXmlString());
				fw.write("\n");
				if (nota.getProtocoloXML()!=null) fw.write(nota.getProtocoloXML());
				// An IOException is logged with the note id and the loop continues with the next
				// note.
				fw.close();
			}catch(IOException e){LoggingJava.logger.info("Nota nao gerada: "+nota.getId());e.printStackTrace();}
		}
	}
	
	public List<EstadoNFe> obterNotas(){
		Vector<String> cnpjs = PropriedadesMain.getCnpjs();
		Query q = null;
		// The two sizes are complementary, so exactly one branch runs and q is always set.
		if (cnpjs.size()==0){
			q = this.dao.criarQuery("select e from EstadoNFe as e where (e.estado = :estado or e.estadoNFe = :codigo or e.estadoNFe = :codigo2) and (e.dataGerada >= :d1 and e.dataGerada <= :d2)");
			q.setParameter("estado", EstadoNFe.ESTADO_NFE.AUTORIZADA);
			q.setParameter("codigo", new Long(100));
			q.setParameter("codigo2", new Long(150));
			q.setParameter("d1", this.obterDataLow(PropriedadesMain.getData_inicio()));
			q.setParameter("d2", this.obterDataHigh(PropriedadesMain.getData_fim()));
		}
		if (cnpjs.size()!=0){
			q = this.dao.criarQuery("select e from EstadoNFe as e where (e.estado = :estado or e.estadoNFe = :codigo or e.estadoNFe = :codigo2) and (e.cnpj = :cnpj) and (e.dataGerada >= :d1 and e.dataGerada <= :d2)");
			q.setParameter("estado", EstadoNFe.ESTADO_NFE.AUTORIZADA);
			q.setParameter("codigo", new Long(100));
			q.setParameter("codigo2", new Long(150));
			q.setParameter("cnpj", cnpjs.get(0));
			q.setParameter("d1", this.obterDataLow(PropriedadesMain.getData_inicio()));
			q.setParameter("d2", this.obterDataHigh(PropriedadesMain.getData_fim()));
		}
		List<EstadoNFe> notas = q.getResultList();
		return notas;
	}
	
	private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm");
	
	/**
	 * Appends a fixed time to a dd/MM/yyyy day string before parsing; bad input is printed and
	 * yields null.
	 */
	private Date obterDataLow(String d1){
		d1 = d1 + " " + "00:59";
		try{
			return this.format.parse(d1);
		}catch (ParseException e){e.printStackTrace(); return null;}
	}
	
	private Date obterDataHigh(String d1){
		d1 = d1 + " " + "23:59";
		try{
			return this.format.parse(d1);
		}catch (ParseException e){e.printStackTrace(); return null;}
	}
	
	public static void main(String[] args){
		// Must run first: the first use of ConfiguracaoSys runs its static block, which reads the
		// file that PropriedadesMain.getXml() names.
		PropriedadesMain.processarComandos(args);
		BaseDadosConfig bd = new BaseDadosConfig();
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		// Set to "update" here regardless of the value loaded from the configuration.
		bd.setToplinkProp("update");
		PropriedadesSistema.setBdConfig(bd);
		ExtrairNotasProtocolos e = new ExtrairNotasProtocolos(PropriedadesMain.getOutros());
		e.extrairNotas();
	}
}
