/*
 * Polls the outros folder every 30 seconds for .txt and .properties files of key=value lines that
 * map a CNPJ to its e-mail addresses, subject and message. Each file is parsed into a table. Every
 * CNPJ found in it is then inserted or updated as a CadastroEmail record, and the file is deleted.
 * findEmails serves lookups of those records by CNPJ, reading current data from the database.
 */
package br.com.lanledor.nfe.email;

import br.com.lanledor.nfe.persistence.CadastroEmail;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.List;

import javax.persistence.Query;

public class EmailConsomer implements Runnable{
	
	private static EmailConsomer INSTANCE = null;
	private String directory = PropriedadesMain.getOutros();
	private DAOGenerico<CadastroEmail> daoEmail;
	
	
	/**
	 * The first call creates the instance and starts its polling thread; later calls return the
	 * same one.
	 */
	public static EmailConsomer getInstance() {
		if (INSTANCE == null){
			INSTANCE =  new EmailConsomer();
			Thread t = new Thread(INSTANCE);
			t.start();
		}
		return INSTANCE;
	}
	
	private EmailConsomer() {
		daoEmail = new DAOGenerico<CadastroEmail>(CadastroEmail.class);		
	}
	
	
	/**
	 * Splits each line at every =: 123=a@b stores 123 mapped to a@b, while 123= yields one part
	 * because trailing empty parts are dropped, so it stores an empty value. A line with three or
	 * more parts, such as a=b=c, is skipped. A read failure is printed and returns whatever was
	 * read so far.
	 */
	private Hashtable<String, String> readEmails(File file) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis, Charset.forName("ISO-8859-1")));
			String line = r.readLine();
			while(line != null){
				System.out.println("Reading:"+line);
				String []splits = line.split("=");
				if (splits.length == 2){
					table.put(splits[0].trim(), splits[1].trim());
				}
				if (splits.length==1){
					table.put(splits[0].trim(), "");
				}
				line = r.readLine();
			}
			r.close();
			fis.close();
			return table;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return table;
	}
	
	@SuppressWarnings("unchecked")
	public void updateEmails(Hashtable<String, String> table){
		for(String cnpj: table.keySet()){
			// Keys like 123_assunto and 123_mensagem fold into 123, so one CNPJ is saved once per
			// key it has in the table, each time with the same values.
			if (cnpj.endsWith("_assunto") || cnpj.endsWith("_mensagem")){
				cnpj = cnpj.replace("_assunto", "");
				cnpj = cnpj.replace("_mensagem", "");
			}
			Query q = daoEmail.criarQuery("select e from CadastroEmail as e where e.cnpj = :cnpj");
			q.setParameter("cnpj", cnpj);
			List<CadastroEmail> list = q.getResultList();
			if (list.isEmpty()){
				CadastroEmail cad = new CadastroEmail();
				cad.setCnpj(cnpj);
				// A key absent from the table gives null, so a file with only a subject line
				// stores null addresses.
				cad.setEmails(table.get(cnpj));
				cad.setSubject(table.get(cnpj+"_assunto"));
				cad.setMessage(table.get(cnpj+"_mensagem"));				
				daoEmail.salvar(cad);
				daoEmail.flush();
			}else{
				CadastroEmail cad = list.get(0);
				// Fields absent from the file overwrite the stored values with null.
				cad.setEmails(table.get(cnpj));
				cad.setSubject(table.get(cnpj+"_assunto"));
				cad.setMessage(table.get(cnpj+"_mensagem"));
				daoEmail.unir(cad);
				daoEmail.flush();
			}				
		}	
	}	
	
	
	public CadastroEmail findEmails(String cnpj) {
		// Clearing first drops cached entities so the query and refresh below read current
		// database rows.
		daoEmail.clear();
		if (cnpj == null || cnpj.trim().isEmpty()){
			return null;
		}
		@SuppressWarnings("unchecked")
		Query q = daoEmail.criarQuery("select e from CadastroEmail as e where e.cnpj = :cnpj");
		q.setParameter("cnpj", cnpj);
		
		CadastroEmail cad = null;
		try{
			List list = q.getResultList();
			if (list.size()==0){
				return  null;
			}
			CadastroEmail cc =(CadastroEmail) list.get(0);
			try {
				// If the refresh fails, the entity is still returned as first loaded.
				daoEmail.refresh(cc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cc;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only when the query throws, so null is returned.
		return cad;
	}
		
	private void readFiles(){
		File dir = new File(directory);
		File [] files = dir.listFiles();
		for(File file: files){
			if (file.getAbsolutePath().endsWith(".txt") || file.getAbsolutePath().endsWith(".properties")){
				System.out.println("Tratando arquivo Email:"+file.getAbsolutePath());
				Hashtable<String, String> table = readEmails(file);
				updateEmails(table);
				// delete returns true once and false on the next call, so the loop ends after two
				// calls; a file that cannot be deleted stays and is read again on the next pass.
				boolean ok = true;
				while(ok){
					ok = file.delete();
				}
			}
		}
	}
	
	
	@Override
	public void run()  {
		// Any exception escaping readFiles ends the while loop, so polling stops for good.
		try {
			while(true){
				readFiles();
				try {
					Thread.sleep(30000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Standalone entry: prints 1 for the split of 1234567890= since trailing empty parts are
	 * dropped. It then sets up the database from ConfiguracaoSys and runs a single pass without
	 * starting the thread.
	 */
	public static void main(String []varargs){
		String line = "1234567890=";			
		
		String [] splits = line.split("=");
		
		System.out.println(splits.length);
		
		PropriedadesMain.processarComandos(varargs);
		BaseDadosConfig bd = new BaseDadosConfig();				
		bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
		bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
		bd.setSenha(ConfiguracaoSys.getPASSWORD());
		bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
		bd.setToplinkProp("create-tables");
		PropriedadesSistema.setBdConfig(bd);
		
		EmailConsomer c = new EmailConsomer();
		c.readFiles();
	}

}
