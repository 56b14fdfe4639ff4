/*
 * Polls a directory for files of key=value lines that map a CNPJ to its email addresses. Optional
 * keys of the form "<cnpj>_assunto" and "<cnpj>_mensagem" carry the subject and message. Each file
 * is merged into CadastroEmail records and then deleted. getInstance creates the single instance
 * and starts its thread, and run calls readFiles every 30 seconds. readFiles passes each file
 * through readEmails and then updateEmails. findEmails answers lookups of a stored record by CNPJ.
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

public class EmailConsomer implements Runnable  {
    private static EmailConsomer INSTANCE = null;
    /**
     * Read when the instance is constructed, so PropriedadesMain.processarComandos must already
     * have run for the directory to be set.
     */
    private String directory = PropriedadesMain.getOutros();
    private DAOGenerico<CadastroEmail> daoEmail = new DAOGenerico<CadastroEmail>(CadastroEmail.class);
	/**
	 * The first call creates the instance and starts a thread running run(). Later calls return
	 * that same instance and start no new thread.
	 */
	public static EmailConsomer getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EmailConsomer();
			Thread t = new Thread(INSTANCE);
			t.start();
		}
		return INSTANCE;
	}

	private EmailConsomer() {
	}
    
    /**
     * Each line is split on "=", and String.split drops trailing empty parts. So "123=a@b" stores
     * key "123" with value "a@b", while "123=" and "123" both give one part and store "123" with
     * an empty value. Lines with two or more "=" signs are skipped. An IOException is printed, and
     * whatever was read up to that point is still returned.
     */
    private Hashtable<String, String> readEmails(File file) {
        Hashtable<String, String> table = new Hashtable<String,String>();
        
        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader r = new BufferedReader(new InputStreamReader(fis,Charset.forName("ISO-8859-1")));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                System.out.println("Reading:"+line);
                String[] splits = line.split("=");
                if (splits.length == 2)
                    table.put(splits[0].trim(), splits[1].trim());
                if (splits.length == 1) {
                    table.put(splits[0].trim(), "");
                }
            }
            r.close();
            fis.close();
            
            return table;
            
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return table;
    }
    /**
     * Each key is reduced to its base CNPJ, so a CNPJ with subject and message keys is upserted up
     * to three times with the same values. If no record has that CNPJ, a new one is saved;
     * otherwise the first match is updated through unir. The result is flushed each time.
     */
    public void updateEmails(Hashtable<String,String> table) {
        for (String cnpj : table.keySet()) {
        	if (cnpj.endsWith("_assunto") || cnpj.endsWith("_mensagem"))  {
        		cnpj = cnpj.replace("_assunto", "");
        		cnpj = cnpj.replace("_mensagem", "");
        		
        	}
            Query q = daoEmail.criarQuery("select e from CadastroEmail as e where e.cnpj = :cnpj");
            q.setParameter("cnpj", cnpj);
            List<CadastroEmail> list = (List<CadastroEmail>)q.getResultList();
            if (list.isEmpty()) {
                CadastroEmail cad = new CadastroEmail();
                cad.setCnpj(cnpj);
                cad.setEmails(table.get(cnpj));
                cad.setSubject(table.get(cnpj+"_assunto"));
                cad.setMessage(table.get(cnpj+"_mensagem"));
                daoEmail.salvar(cad);
                daoEmail.flush();
            } else {
                CadastroEmail cad = list.get(0);
                cad.setEmails(table.get(cnpj));
                cad.setSubject(table.get(cnpj+"_assunto"));
                cad.setMessage(table.get(cnpj+"_mensagem"));
                daoEmail.unir(cad);
                daoEmail.flush();
            }
        }
    }

    /**
     * Returns null for a null or blank CNPJ or when no row matches, and otherwise returns the
     * first match. If the query throws, the exception is printed and null is returned.
     */
    public CadastroEmail findEmails(String cnpj) {
        daoEmail.clear();
        if (cnpj != null && !cnpj.trim().isEmpty()) {
            Query q = daoEmail.criarQuery("select e from CadastroEmail as e where e.cnpj = :cnpj");
            q.setParameter("cnpj", cnpj);
            CadastroEmail cad = null;
            try {
                List list = q.getResultList();
                if (list.size() == 0) {
                    return null;
                }
                cad = (CadastroEmail)list.get(0);
                return cad;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cad;
        } else return null;
    }
    /**
     * Only names ending in .txt or .properties are processed, and every other file in the
     * directory is left alone.
     */
    private void readFiles() {
        File dir = new File(directory);
        File[] files = dir.listFiles();
        // directory missing or unreadable: nothing to process this round
        if (files == null) {
            return;
        }
        for (File file : files) {
        	if (file.getAbsolutePath().endsWith(".txt") || file.getAbsolutePath().endsWith(".properties")) {
	            System.out.println("Tratando arquivo Email:"+file.getAbsolutePath());
	            Hashtable<String,String> table = readEmails(file);
	            updateEmails(table);
	            boolean ok = true;
	            // The loop ends at the first false result. After a successful delete, the next
	            // call finds no file. If the delete fails, the file stays and is read again on the
	            // next pass.
	            while (ok) {
	                ok = file.delete();
	            }
        	}
        }
    }
    /**
     * An interrupt during the 30-second sleep is only printed and polling goes on. Any other
     * exception escapes to the outer catch and ends the loop, and with it the thread.
     */
    public void run() {
        try {
            while (true) {
                readFiles();
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets up the database with create-tables and runs one pass of readFiles on the calling
     * thread, without starting the polling thread.
     */
    public static void main(String[] args) {
    	String cadena = "1234567890=";
    	String[] splits = cadena.split("=");
    	System.out.println(splits.length);
		PropriedadesMain.processarComandos(args);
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
