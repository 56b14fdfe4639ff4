/*
 * Runs a background loop that retries e-mails for notes whose send log is still unsent in one
 * environment. Each pass reads the newest unsent logs and skips keys that already have a sent log.
 * For the rest it asks the remote manager to resend, counting attempts per key in memory. Once a
 * key goes over the configured attempt limit, an alert goes to the error addresses and the log is
 * marked so later queries drop it. Pass frequency, limit and alert texts come from the
 * configuracao_email bundle.
 */
package br.com.lanledor.nfe.email;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javax.persistence.Query;

public class CheckResendMail implements Runnable {
	
	private static CheckResendMail INSTANCE;
	private String tpAmb;
	private ResourceBundle bundleconfig;
	private DAOGenerico<LogEnvioEmail> logemail;
	private GerenciadorInterface ger;
	/**
	 * Attempt count per note key with the NFe prefix; it only grows, so it starts over only when
	 * the process restarts.
	 */
	private Hashtable<String, Integer> counter;	
	private MailSender sender = new MailSender();
		
	/**
	 * The first call creates the instance and starts its thread; later calls return it unchanged
	 * and ignore their tpAmb argument.
	 */
	public static CheckResendMail getInstance(String tpAmb) {	
		if (INSTANCE == null){
			INSTANCE = new CheckResendMail(tpAmb);
			Thread t = new Thread(INSTANCE);
			t.start();
		}
		return INSTANCE;
	}
	
	public CheckResendMail(String tpAmb) {
		this.tpAmb = tpAmb;
		counter = new Hashtable<String, Integer>();
		// A failure here is only printed, and the fields not yet set stay null.
		try {
			bundleconfig = ResourceBundle.getBundle("configuracao_email");
			logemail = new DAOGenerico<LogEnvioEmail>(LogEnvioEmail.class);
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	@SuppressWarnings("unchecked")
	public void run()  {
		while (true){
			Query q = logemail.criarQuery("select l from LogEnvioEmail as l where l.estado = :estado and l.ambiente = :tpAmb order by l.id desc");
			// At most the 50 highest ids are handled per pass; older unsent logs are reached only
			// as newer ones leave the unsent state.
			q.setMaxResults(50);
			q.setParameter("estado", LogEnvioEmail.ESTADO_EMAIL.NAO_ENVIADO);
			q.setParameter("tpAmb", tpAmb);
			List logs = q.getResultList();
			for(Object object: logs){
				if (object instanceof LogEnvioEmail){
					LogEnvioEmail log = (LogEnvioEmail)object;
					Query q1 = logemail.criarQuery("select l from LogEnvioEmail as l where l.estado = :estado and l.keyxml = :keyxml and l.ambiente = :tpAmb");
					q1.setParameter("estado", LogEnvioEmail.ESTADO_EMAIL.ENVIADO);
					q1.setParameter("keyxml", log.getKeyxml());
					q1.setParameter("tpAmb", tpAmb);
					List rrr = q1.getResultList();
					// Only notes that were never sent successfully are retried
					if (rrr == null || rrr.isEmpty()){
						String key = log.getKeyxml();
						if (key != null){
							// Keys are counted and sent with the NFe prefix, so 123 and NFe123
							// share one counter entry.
							key = key.startsWith("NFe")?key:"NFe"+key;
						}
						Integer cc = counter.get(key);
						if (cc == null){
							cc = Integer.valueOf(0); 
						}
						cc  = cc+1;
						counter.put(key, cc);
						
						// With quantidade 3, passes one to three resend and the fourth sends the
						// alert; several unsent logs for one key in the same batch each add one.
						if (cc <= Integer.parseInt(bundleconfig.getString("quantidade"))){
							try {
								ger.enviarEmailNota(key, tpAmb);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}else{
							GerenciadorChavesNota chave = new GerenciadorChavesNota(key);
							String [] to = bundleconfig.getString("emails_erro").split(",");
							String mesagem = bundleconfig.getString("mensagem_email_erro").replace("%CHAVE%", key).replace("%NUMERO%", chave.getNumeroNota()).replace("%CNPJ%", chave.getCnpj());
							String subj = bundleconfig.getString("assunto_email_erro");
							
							try{
								sender.myMail(key, tpAmb, to,subj, mesagem, new String[] {}, new LogEnvioEmail());						
							}catch(Exception e){
								e.printStackTrace();
							}							
							
							// DONT_CONSIDER takes the log out of the unsent query, so each log
							// raises at most one alert.
							log.setEstado(LogEnvioEmail.ESTADO_EMAIL.DONT_CONSIDER);
							log.setAmbiente(tpAmb);
							logemail.salvar(log);
							logemail.flush();
						}
						
					}
				}					
			}
			
			try {
				// intervalo is in minutes, so 5 gives 300000 ms; a non-numeric value is printed
				// and the next pass starts at once.
				Thread.sleep(Integer.parseInt(bundleconfig.getString("intervalo"))*60*1000L);
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
