/*
 * Sends e-mails with file attachments and records each outcome against the matching note state and
 * an optional send log. Each public send method works out a recipient list, a subject and a body
 * from its own source: the emails_cnpj, emails_emitente or ifs_email resource bundles, registry
 * entries fetched through EmailConsomer, or rows of a SQL query. Most of them then hand off to
 * myMail, which reads SMTP settings from the configuracao_email bundle and PropriedadesMain and
 * builds a multipart message. myMail then sends it over SMTP or SMTPS and writes the result into
 * the note and the log. Instance fields hold the loaded bundles and the log DAO, so myMail needs
 * an instance made with the no-argument constructor. Most CNPJ-based senders retry once to a
 * fallback error address when the first send fails.
 */
package br.com.lanledor.nfe.email;

import br.com.lanledor.nfe.mensageiro.caches.CacheNotas;
import br.com.lanledor.nfe.persistence.CadastroEmail;
import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.GerenciadorProxy;
import br.com.lanledor.nfe.util.PropriedadesMain;

import com.sun.mail.smtp.SMTPAddressFailedException;
import com.sun.mail.smtp.SMTPAddressSucceededException;
import com.sun.mail.smtp.SMTPSendFailedException;
import com.sun.mail.smtp.SMTPTransport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {

	/**
	 * Reloaded at the start of each send method that uses it, so it holds whichever bundle
	 * (emails_cnpj or ifs_email) the last call loaded.
	 */
	private ResourceBundle bundlescnpjs;
	/**
	 * SMTP sender, server and credentials read by myMail; stays null when the bundle is missing or
	 * the boolean constructor was used, and myMail then fails on its first line.
	 */
	private ResourceBundle bundleconfig;
	/**
	 * Records whether configuracao_email could be loaded at construction.
	 */
	private boolean isConfig;
	/**
	 * Loaded by sendCNPJEmitente; if a later load fails the bundle from an earlier call stays in
	 * place and is still used.
	 */
	private ResourceBundle bundleEmitente;
	/**
	 * DAO that persists LogEnvioEmail rows, used by sendCNPJDB and salvarLog.
	 */
	private DAOGenerico<LogEnvioEmail> logemail;
	
	
	/**
	 * Initializes no field and ignores its argument, so bundleconfig and the DAO are both null on
	 * such an instance.
	 */
	public MailSender(boolean auth){
	}
	
	
	public MailSender(){
		isConfig = true;
		try{
			// A missing bundle makes getBundle throw MissingResourceException, which leaves
			// bundleconfig null and isConfig false.
			bundleconfig = ResourceBundle.getBundle("configuracao_email");
		}catch(Exception e){
			isConfig = false;
		}
		
		// Created whether or not the mail configuration loaded.
		logemail = new DAOGenerico<LogEnvioEmail>(LogEnvioEmail.class);
	}
	
	/**
	 * Plain-text send with a fixed SMTP host and no authentication; it touches no note or log.
	 */
	public  void postMail( String recipients[ ], String subject, String message , String from) throws MessagingException {
	    boolean debug = false;

	     //Set the host smtp address
	     Properties props = new Properties();
	     props.put("mail.smtp.host", "smtp.jcom.net");

	    // create some properties and get the default Session
	    Session session = Session.getDefaultInstance(props, null);
	    session.setDebug(debug);

	    // create a message
	    Message msg = new MimeMessage(session);

	    // set the from and to address
	    InternetAddress addressFrom = new InternetAddress(from);
	    msg.setFrom(addressFrom);

	    // A malformed address throws AddressException here, before anything is sent.
	    InternetAddress[] addressTo = new InternetAddress[recipients.length]; 
	    for (int i = 0; i < recipients.length; i++)
	    {
	            addressTo[i] = new InternetAddress(recipients[i]);
	    }
	    msg.setRecipients(Message.RecipientType.TO, addressTo);


	// Optional : You can also set your custom headers in the Email if you Want
	    msg.addHeader("MyHeaderName", "myHeaderValue");

	// Setting the Subject and Content Type
	    msg.setSubject(subject);
	    msg.setContent(message, "text/plain");
	    // Transport.send connects, sends and closes using only the session properties.
	    Transport.send(msg);
	}
	
	

	
	/**
	 * id is the note key with or without the "NFe" prefix, or null for a mail tied to no note.
	 * Null entries in filenames are skipped, but the array itself must not be null. log, when
	 * given, is filled in but not saved here. On failure the note and log are marked and the
	 * exception is rethrown.
	 */
	public void myMail(String id, String tpAmb, String to[], String subj, String mesagem, String[] filenames, LogEnvioEmail log) throws Exception {
        
		System.out.println("Execuntado");
		
		// These reads happen outside the try, so a missing key throws MissingResourceException
		// before any note or log is touched.
		String from = bundleconfig.getString("from").trim();
        String subject = subj;
        String message = mesagem;
 
        // smtp relay host
        String mailhost= bundleconfig.getString("smtp_server").trim();
        final String user = bundleconfig.getString("usuario").trim();
        final String password = bundleconfig.getString("senha").trim();
        
        // Supplies the same configured credentials whenever the session asks for authentication.
        Authenticator authenticator = new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            };
 
        boolean auth=PropriedadesMain.isAutenticar();       // use smtp authentication? 
        boolean ssl=PropriedadesMain.isEmailssl();                 // use ssl?
        
    // set up java mail api Properties
 		
        Properties props = System.getProperties();
        if(mailhost != null) 
        	props.put("mail.smtp.host", mailhost);
        
        if (auth){
        	System.out.println("autenticar");
        	props.put("mail.smtp.auth", "true");
        }

        // Properties is a Hashtable, so a null port value throws NullPointerException here.
        props.put("mail.smtp.port", PropriedadesMain.getPorta_email());
        
        System.out.println("ssl:"+ssl);
        System.out.println("host:"+props.getProperty("mail.smtp.host"));
        System.out.println("port:"+props.getProperty("mail.smtp.port"));
        
        // A new session per call, built from the shared system properties plus the authenticator.
        Session session = Session.getInstance(props, authenticator);
 
        Message msg = new MimeMessage(session);
        
        try {
            		InternetAddress[] addressTo = new InternetAddress[to.length]; 
            		for (int i = 0; i < to.length; i++){
            			addressTo[i] = new InternetAddress(to[i]);
            		}
            		msg.setFrom(new InternetAddress(from));
            		msg.setRecipients(Message.RecipientType.TO, addressTo);
            		msg.setSubject(subject);
            		msg.setSentDate(new Date());
            		// This plain body is kept only when filenames is empty; any element at all,
            		// even null, runs setContent below and replaces it with the multipart.
            		msg.setText(message);
            	    // create and fill the first message part
            	    Multipart mp = new MimeMultipart();

            	    MimeBodyPart textPart = new MimeBodyPart();
            	    textPart.setText(message);
            	    mp.addBodyPart(textPart);
            	    
            	    // With filenames {a.xml, null}, mp ends as the text part plus a.xml;
            	    // setContent is repeated on each pass with the same multipart.
            	    for (String filename : filenames){
	            	    
            	    	if(filename!= null){
		        	        // attach the file to the message
		        	        MimeBodyPart filePart = new MimeBodyPart();
		        	        // FileDataSource does not open the file here; a missing file only
		        	        // fails when the message is written during sendMessage.
		        	        FileDataSource fds = new FileDataSource(filename);
		        	        filePart.setDataHandler(new DataHandler(fds));
		        	        filePart.setFileName(fds.getName());
		        	        mp.addBodyPart(filePart);
            	    	}
            	        // add the Multipart to the message
            	        msg.setContent(mp);
            	    }
            	    
            		// connect to the transpot
            		SMTPTransport transport = (SMTPTransport)session.getTransport(ssl ? "smtps" : "smtp");
            		try {
            			// With auth the host and credentials are passed directly; otherwise
            			// connect() takes everything from the session properties.
            			if (auth)
            				transport.connect(mailhost, user, password);
            			else 
            				transport.connect();
            			
                // send the thing off
        				transport.sendMessage(msg, msg.getAllRecipients());
        			} finally {
        				// Closing in finally releases the connection even when sendMessage throws;
        				// the exception still reaches the catch below.
        				transport.close(); 
        			}
                
                // Normalizes the key: "123" becomes "NFe123", "NFe123" is unchanged, and null
                // skips the note update entirely.
                if (id != null && !id.startsWith("NFe")) // null: test mail of main, no note
                	id = "NFe"+ id; 
                EstadoNFe nota = id == null ? null : CacheNotas.obterInstancia().obterEstadoNota(id, tpAmb);
                
                if(nota != null){
	                // Builds the recipient text by prefixing "@": for {a, b} it goes "@" → "@, a"
	                // → "@, a, b", then dropping "@," leaves " a, b"; with no recipients it stays
	                // "@".
	                String allemailagain ="@";
	                for(String email : to){
	                	allemailagain += ", "+email;
	                }
	                allemailagain =allemailagain.replace("@,", "");
	                System.out.println("setting:"+allemailagain);
	                // The recipients are stored in the note's error reason with an EMAIL: prefix,
	                // saved in the cache and then pushed through the proxy manager.
	                nota.setMotivoErro("EMAIL:"+allemailagain);
	                CacheNotas.obterInstancia().salvarNota(nota);
	                GerenciadorProxy.gerenciador.atualizarNota(nota);
                }
                
                // Only filled here; saving is left to the caller (sendCNPJDB or salvarLog).
                if(log != null){
	                log.setKeyxml(id);
	                log.setAmbiente(tpAmb);
	                log.setEstado(LogEnvioEmail.ESTADO_EMAIL.ENVIADO);
                }
    			
                log("Mail was sent successfully.");
        	}
		catch (Exception e) {
			// For SendFailedException the nested exceptions are walked one per address; the loop
			// stops at the end of the chain or at the first link that is not a MessagingException.
			if(e instanceof SendFailedException) {
				MessagingException sfe = (MessagingException)e;
	        if (sfe instanceof SMTPSendFailedException) {
	            SMTPSendFailedException ssfe =(SMTPSendFailedException)sfe;
	            log("Smtp_Send_Failed:");
	        }
	        	Exception ne;
				while ((ne = sfe.getNextException()) != null &&
				    ne instanceof MessagingException) {
				    sfe = (MessagingException)ne;
				    if (sfe instanceof SMTPAddressFailedException) {
				        SMTPAddressFailedException ssfe =(SMTPAddressFailedException)sfe;
				        log("Address failed:");
				        log(ssfe.toString());
				        log("  Address: " + ssfe.getAddress());
				        log("  Command: " + ssfe.getCommand());
				        log("  Return Code: " + ssfe.getReturnCode());
				        log("  Response: " + ssfe.getMessage());
				    } else if (sfe instanceof SMTPAddressSucceededException) {
				        log("Address succeeded:");
				        SMTPAddressSucceededException e1 = (SMTPAddressSucceededException)sfe;
				    }
				}
	        } else {
	        	log("Got Exception : " + e);
	        }
			
			
			
			 // Repeated because the failure may come before the normalization above ran; if it
			 // already ran, the startsWith test makes this a no-op.
			 if (id != null && !id.startsWith("NFe")) // null: test mail of main, no note
             	id = "NFe"+ id; 
             EstadoNFe nota = id == null ? null : CacheNotas.obterInstancia().obterEstadoNota(id, tpAmb);
             
             if(nota != null){
               
             System.out.println("setting:"+e.getLocalizedMessage());
             // getLocalizedMessage may be null, giving "EMAIL ERRO:null".
             nota.setMotivoErro("EMAIL ERRO:"+e.getLocalizedMessage());
             CacheNotas.obterInstancia().salvarNota(nota);
             GerenciadorProxy.gerenciador.atualizarNota(nota);
             }
             
             if(log != null){
	             log.setKeyxml(id);
	             log.setAmbiente(tpAmb);
	             log.setEstado(LogEnvioEmail.ESTADO_EMAIL.NAO_ENVIADO);
	             log.setMessage1(e.getLocalizedMessage());
             }
			
	        e.printStackTrace();
	        // Rethrown so the callers' fallback and retry paths run.
	        throw e;
        
		}
	}
	
	/**
	 * Uses a fixed sender, host and credentials with SSL and authentication always on; it touches
	 * no note or log, and otherwise builds and sends the message the same way myMail does.
	 */
	public void myMailRaw(String[] to, String subj, String mesagem, String[] filenames) throws Exception {
	        String from = "sender@mail.example";
	        String subject = subj;
	        String message = mesagem;
	 
	        // smtp relay host
	        String mailhost="smtp.gmail.com";
	        final String user = "sender";
	        final String password = "CHANGE_ME";
	 
	        boolean auth=true;       // use smtp authentication? 
	        boolean ssl = true;
	        
	    // set up java mail api Properties
	     
	        Properties props = System.getProperties();
	        if(mailhost != null) 
	        props.put("mail.smtp.host", mailhost);
	            
	        if (auth)
	                props.put("mail.smtp.auth", "true");
	        
	        props.put("mail.smpt.port", "25");
	       
	        // No authenticator: the credentials reach the server only through the explicit connect
	        // call below.
	        Session session = Session.getInstance(props, null);
	 
	        Message msg = new MimeMessage(session);
	        
	        try {
	            		InternetAddress[] addressTo = new InternetAddress[to.length]; 
	            		for (int i = 0; i < to.length; i++){
	            			addressTo[i] = new InternetAddress(to[i]);
	            		}
	            		msg.setFrom(new InternetAddress(from));
	            		msg.setRecipients(Message.RecipientType.TO, addressTo);
	            		msg.setSubject(subject);
	            		msg.setSentDate(new Date());
	            		msg.setText(message);
	            	    // create and fill the first message part
	            	    Multipart mp = new MimeMultipart();

	            	    MimeBodyPart textPart = new MimeBodyPart();
	            	    textPart.setText(message);
	            	    mp.addBodyPart(textPart);
	            	    
	            	    for (String filename : filenames){
		            	    
	            	    	if(filename != null){
		        	        // attach the file to the message
		        	        MimeBodyPart filePart = new MimeBodyPart();
		        	        FileDataSource fds = new FileDataSource(filename);
		        	        filePart.setDataHandler(new DataHandler(fds));
		        	        filePart.setFileName(fds.getName());
		        	        mp.addBodyPart(filePart);
	            	    	}
	
		            	    // add the Multipart to the message
		            	    msg.setContent(mp);
	            	    }
	            	    
	            	    
	            		// connect to the transpot
                   
	            		SMTPTransport transport = (SMTPTransport)session.getTransport(ssl ? "smtps" : "smtp");
	    				try {
	    					if (auth)
	    						transport.connect(mailhost, user, password);
	    					else 
	    						transport.connect();
	    					
	                // send the thing off
							transport.sendMessage(msg, msg.getAllRecipients());
	    					} finally {
	    						transport.close(); 
	    					}
	              
	    				log("Mail was sent successfully.");
	    				
				} catch (Exception e) {
					if(e instanceof SendFailedException) {
						MessagingException sfe = (MessagingException)e;
			  	        if (sfe instanceof SMTPSendFailedException) {
			  	            SMTPSendFailedException ssfe =(SMTPSendFailedException)sfe;
			  	            log("Smtp_Send_Failed:");
			  	        }
			  	        	Exception ne;
			  				while ((ne = sfe.getNextException()) != null &&
			  				    ne instanceof MessagingException) {
			  				    sfe = (MessagingException)ne;
			  				    if (sfe instanceof SMTPAddressFailedException) {
			  				        SMTPAddressFailedException ssfe =(SMTPAddressFailedException)sfe;
			  				        log("Address failed:");
			  				        log(ssfe.toString());
			  				        log("  Address: " + ssfe.getAddress());
			  				        log("  Command: " + ssfe.getCommand());
			  				        log("  Return Code: " + ssfe.getReturnCode());
			  				        log("  Response: " + ssfe.getMessage());
			  				    } else if (sfe instanceof SMTPAddressSucceededException) {
			  				        log("Address succeeded:");
			  				        SMTPAddressSucceededException e1 = (SMTPAddressSucceededException)sfe;
			  				    }
			  				}
			  	        } else {
			  	        	log("Got Exception : " + e);
			  	        }
						
	
					e.printStackTrace();
			        throw e;    
				}
	        }
	
	/**
	 * Every diagnostic in this class goes to standard output through here.
	 */
	public void log(String message) {
		System.out.println(message);
	}
	
	/**
	 * Recipients come only from the CNPJ registry entry and the method returns silently when there
	 * is none. Subject and body come from "default", and a missing "default" entry throws
	 * NullPointerException outside the try. Send errors are printed, not rethrown, and no log is
	 * kept.
	 */
	public void sendCNPJDB2(String id, String tpAmb, String cnpj, String[] filenames){
	
			if(cnpj == null) cnpj = "";
			CadastroEmail cad = EmailConsomer.getInstance().findEmails(cnpj);
			CadastroEmail defaultCadastro = EmailConsomer.getInstance().findEmails("default");
			
			// Always empty here, so allto is the entry's address list exactly as stored.
			String copias = "";
			if(cad == null){
				return;
			}
			String allto = cad.getEmails()+copias;
			
    		String[] tos= cleanEmails(allto);
    		String subj = defaultCadastro.getSubject();
    		String msg = defaultCadastro.getMessage();
    		
    		System.out.println("Sending to:"+allto);
    		// filenames must have at least one element, or this line throws
    		// ArrayIndexOutOfBoundsException before any send.
    		System.out.println("Files:"+filenames[0]);
    		
    		try {
    			myMail(id, tpAmb, tos, subj, msg, filenames, null);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
			
	}
	
	/**
	 * Recipients come from the CNPJ entry. Without one, the "default" entry is used and marked
	 * NAO_CADASTRADO. With copiar, the "copias" entry and the issuer's own entry are appended.
	 * Subject and body always come from "default". The log row is saved whatever the send outcome;
	 * a failed send is rethrown so the caller can retry.
	 */
	public void sendCNPJDB(String id, String tpAmb, String cnpjEmitente, String cnpj, String[] filenames, LogEnvioEmail logemail, boolean copiar) throws Exception{

		
		// Always empty, so appending it leaves allto unchanged.
		String exporta = "";
		
		if(cnpj == null || cnpj.isEmpty()) cnpj= "";
		
		CadastroEmail cad = EmailConsomer.getInstance().findEmails(cnpj);
		CadastroEmail defaultCadastro = EmailConsomer.getInstance().findEmails("default");
		CadastroEmail copia = EmailConsomer.getInstance().findEmails("copias");
		
		CadastroEmail emitente = EmailConsomer.getInstance().findEmails(cnpjEmitente);
		
		String copias = "";
			// With copia "c@x" and emitente "e@y" this gives ",c@x,e@y"; an entry whose address
			// list is null adds nothing.
			if(copiar && copia != null && copia.getEmails() != null)
				copias = ","+copia.getEmails();
			if(copiar && emitente != null && emitente.getEmails() != null)
				copias += ","+emitente.getEmails();
		if(cad == null){
			// If "default" is also absent, cad.getEmails() on the next line throws
			// NullPointerException.
			cad = defaultCadastro;
			logemail.setEstado(LogEnvioEmail.ESTADO_EMAIL.NAO_CADASTRADO);
		}
		String allto = cad.getEmails()+copias+exporta;
		if(cad == null){
			return;
		}
		
		// Stored before the cleanup below, so the log keeps the raw string, including any "null"
		// pieces.
		logemail.setDestinatario(allto);
		
		// Removes pieces left by null address lists: "a@x,null,b@y" becomes "a@x,b@y" and
		// "null,a@x" becomes "a@x"; the "@" rules then remove empty "@" entries.
		allto = allto.replace("null,", "");
		allto = allto.replace(",null,", "");
		allto = allto.replace(",null", "");
		allto = allto.replace(",@", "");
		allto = allto.replace(",@,", "");
		allto = allto.replace("@,", "");
		
		
		// cleanEmails then trims, drops blanks and duplicates.
		String[] tos= cleanEmails(allto);
		String subj = defaultCadastro.getSubject();
		String msg = defaultCadastro.getMessage();
		
		System.out.println("Sending to:"+allto);
		System.out.println("Files:"+filenames[0]);
		
		
		
		
		try {
			// The log is passed in so myMail marks it ENVIADO or NAO_ENVIADO before the finally
			// saves it.
			myMail(id, tpAmb, tos, subj, msg, filenames, logemail);
		} finally {
			try{
				// this.logemail is the DAO field, which the parameter of the same name shadows.
				this.logemail.salvar(logemail);
			}catch(Exception e){
				// A save error is only printed, so it cannot replace an exception already thrown
				// by myMail.
				e.printStackTrace();
			}
		}
	}

/**
 * Subject and body come from the "cancelamento" entry, which must exist or getSubject throws
 * outside the try. The "copias" addresses are always appended. Errors are printed, not rethrown.
 */
public void sendCNPJDBCancel(String id, String tpAmb, String cnpj, String[] filenames){
		
		if(cnpj == null) cnpj = "";
		CadastroEmail cad = EmailConsomer.getInstance().findEmails(cnpj);
		CadastroEmail defaultCadastro = EmailConsomer.getInstance().findEmails("default");
		CadastroEmail copia = EmailConsomer.getInstance().findEmails("copias");
		CadastroEmail cancel = EmailConsomer.getInstance().findEmails("cancelamento"); 
		
		String copias = "";
		if(copia != null && copia.getEmails() != null)
			copias = ","+copia.getEmails();
		if(cad == null){
			cad = defaultCadastro;
		}
		String allto = cad.getEmails()+copias;
		if(cad == null){
			return;
		}
		
		
		// A plain split with no cleanEmails, so blank entries and duplicates go to myMail as they
		// are.
		String[] tos= allto.split("\\,");
		String subj = cancel.getSubject();
		String msg = cancel.getMessage();
		
		System.out.println("Sending to:"+allto);
		System.out.println("Files:"+filenames[0]);
		
		try {
			myMail(id, tpAmb, tos, subj, msg, filenames, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Each value is looked up by CNPJ first (cnpj, cnpj_mensagem, cnpj_assunto) and falls back to
	 * the default_ key when missing or empty. The email_copias addresses are always appended.
	 */
	public void sendCNPJ(String id, String tpAmb, String cnpj, String[] filenames){
		
		bundlescnpjs= ResourceBundle
				.getBundle("emails_cnpj");
		
		if(cnpj == null) cnpj = "";
		
		String to = null;
		String subj = null;
		String msg = null;
		String copias = null;
		
		// The catch retries the same key, so a missing email_copias throws out of the method
		// before any send.
		try{
			copias = bundlescnpjs.getString("email_copias");
		}catch(Exception e){
			copias = bundlescnpjs.getString("email_copias");
		}
		
		try{
			// getString throws MissingResourceException for an unknown key, which is what selects
			// default_email here.
			to = bundlescnpjs.getString(cnpj);
		}catch(Exception e){
			to = bundlescnpjs.getString("default_email");
		}
		
		if(to.isEmpty()){
			to = bundlescnpjs.getString("default_email");
		}
		
		try{
			msg = bundlescnpjs.getString(cnpj+"_mensagem");
		}catch(Exception e){
			msg = bundlescnpjs.getString("default_mensagem");
		}
		
		if(msg.isEmpty()){
			msg = bundlescnpjs.getString("default_mensagem");

		}
		
		try{
			subj = bundlescnpjs.getString(cnpj+"_assunto");
		}catch(Exception e){
			subj = bundlescnpjs.getString("default_assunto");
		}
		
		if(subj.isEmpty()){
			subj = bundlescnpjs.getString("default_assunto");
		}
		
		if(to == null){
			System.out.println("Nao se encontrou emails para o CNPJ:"+cnpj);
			return;
		}
		
		
		if(copias !=null){	
			to = to + "," + copias.trim();
		}
		// split drops trailing empty strings, so "a,b," gives [a, b], but a blank entry in the
		// middle is kept.
		String[] tos= to.split("\\,");
		
		System.out.println("Sending to:"+to);
		System.out.println("Files:"+filenames[0]);
		
		
		// On failure the same message goes once to default_email_erro; myMail has already written
		// the first error into the note, and the retry overwrites the note's reason with its own
		// outcome.
		try {
			myMail(id, tpAmb, tos, subj, msg, filenames,null);
		} catch (Exception e) {
			e.printStackTrace();
			
			tos = new String[1];
			tos[0] =  bundlescnpjs.getString("default_email_erro");
			
			try {
				myMail(id, tpAmb, tos, subj, msg, filenames,null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	
			
	}
	
	/**
	 * emails must be non-null. An empty value falls back to default_email. Subject and body are
	 * always the defaults. email_copias is appended only with copiar; log, if given, is saved.
	 */
	public void sendToEmail(String id, String tpAmb, String emails, String[] filenames, boolean copiar, LogEnvioEmail log){
		
		bundlescnpjs= ResourceBundle
				.getBundle("emails_cnpj");
		
		
		String to = null;
		String subj = null;
		String msg = null;
		String copias = null;
		
		to = emails;
		// A null emails argument throws NullPointerException here.
		if(to.isEmpty()){
			to = bundlescnpjs.getString("default_email");
		}
		
		
		// Read even when copiar is false, so the key must exist.
		copias = bundlescnpjs.getString("email_copias");
		msg = bundlescnpjs.getString("default_mensagem");
		subj = bundlescnpjs.getString("default_assunto");
		
		if(copiar && copias !=null){	
			to = to + "," + copias.trim();
		}
		String[] tos= cleanEmails(to);
		
		System.out.println("Sending to:"+to);
		System.out.println("Files:"+filenames[0]);
		
		
		try {
			// Only the first attempt gets the log; the fallback passes null, so the saved log
			// records that first attempt.
			myMail(id, tpAmb, tos, subj, msg, filenames, log);
		} catch (Exception e) {
			e.printStackTrace();
			
			tos = new String[1];
			tos[0] =  bundlescnpjs.getString("default_email_erro");
			
			try {
				myMail(id, tpAmb, tos, subj, msg, filenames,null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Runs after the fallback; the log is saved only if myMail reached it and set keyxml.
		salvarLog(log);
	
			
	}
	
/**
 * Sends to the given addresses with the "default" subject and body; a failure reaches the caller.
 */
public void sendCNPJDBEmail(String id, String tpAmb, String emails, String[] filenames) throws Exception{
	// A missing "default" entry throws NullPointerException before any send.
	CadastroEmail defaultCadastro = EmailConsomer.getInstance().findEmails("default");
	myMail(id, tpAmb, cleanEmails(emails), defaultCadastro.getSubject(), defaultCadastro.getMessage(), filenames, null);
}

/** Saves a log that myMail has filled in; a log it never reached (no keyxml) is not saved. */
private void salvarLog(LogEnvioEmail log){
	if(log == null || log.getKeyxml() == null) return;
	try{
		logemail.salvar(log);
	}catch(Exception e){
		e.printStackTrace();
	}
}
	
/**
 * Recipients are the given column of every row the ifs_email query returns for the CNPJ. With no
 * rows, default_email is used. Errors are printed and not rethrown; log, if given, is saved.
 */
public void sendIFS(String id, String tpAmb, String cnpj, String[] filenames, LogEnvioEmail log){
		
	bundlescnpjs= ResourceBundle
			.getBundle("ifs_email");
		
		// Every key is read outside the try, so a missing bundle or key throws out of the method
		// and the log is not saved.
		String msg = bundlescnpjs.getString("mensagem");
		String subj = bundlescnpjs.getString("assunto");
		String url = bundlescnpjs.getString("url");
		String sql = bundlescnpjs.getString("sql");
		String usuario = bundlescnpjs.getString("usuario");
		String senha = bundlescnpjs.getString("senha");
		String driver = bundlescnpjs.getString("driver");
		String column = bundlescnpjs.getString("column");
		String defaultemail = bundlescnpjs.getString("default_email");
		
			try {
				// A load failure is only printed; getConnection below then fails when no driver
				// for the URL is registered.
				Class.forName(driver);
			} catch (ClassNotFoundException e2) {
				e2.printStackTrace();
			}

			try {
			Connection cx = DriverManager.getConnection(url, usuario, senha);
		
			// the CNPJ is bound as a parameter wherever %CNPJ% appears, quoted or not
			String template = sql.replace("'%CNPJ%'", "%CNPJ%");
			// The limit of -1 keeps trailing empty strings, so a marker at the very end of the SQL
			// is still counted.
			int placeholders = template.split("%CNPJ%", -1).length - 1;
			sql = template.replace("%CNPJ%", "?");
			
			PreparedStatement stat = cx.prepareStatement(sql);
			for (int i = 1; i <= placeholders; i++) {
				stat.setString(i, cnpj);
			}
			
			System.out.println("Quering:"+sql);
			
			ResultSet res = stat.executeQuery();
			
			String emails="";
			while(res.next()){
				String email = res.getString(column);
				// Rows a and b give "a,b,"; the "@" appended next makes "a,b,@", and removing ",@"
				// leaves "a,b". With no rows the string is just "@", which selects default_email.
				emails+=email+",";
			}
			emails+="@";
			emails = emails.replace(",@","");
			
			if(emails.trim().equals("@")){
				emails = defaultemail;
			}
			
			res.close();
			stat.close();
	
			String[] tos= cleanEmails(emails.trim());
			
			System.out.println("Sending to:"+emails);
			
			// Failures from here are printed only; myMail has already marked the log NAO_ENVIADO,
			// and salvarLog below saves it.
			myMail(id, tpAmb, tos, subj, msg, filenames, log);

		} catch (SQLException e2) {
			e2.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		salvarLog(log);
		
		
			
	}

/**
 * Works like sendCNPJ but keys on the recipient's CNPJ and also appends the issuer's addresses
 * from emails_emitente. A missing emitente bundle or key is printed and the mail still goes out
 * without them. Blank entries are removed, but addresses are neither trimmed nor deduplicated.
 */
public void sendCNPJEmitente(String id, String tpAmb, String cnpjEmitente,String cnpjDestinatario, String[] filenames){

	bundlescnpjs= ResourceBundle
			.getBundle("emails_cnpj");
	
	try{
		bundleEmitente = ResourceBundle.getBundle("emails_emitente");
	}catch(Exception e){
		System.out.println("Exception:"+e.getLocalizedMessage());
	}
	
	
	String emitentes = null;
	
	// Null only while no call has ever loaded the bundle; otherwise the last one loaded is used.
	if(bundleEmitente != null){
		try{
			emitentes = bundleEmitente.getString(cnpjEmitente);
		}catch(Exception e){
			System.out.println("Exception:"+e.getLocalizedMessage());
		}
	}
	
	
	
	if(cnpjDestinatario == null) cnpjDestinatario = "";
	
	String to = null;
	String subj = null;
	String msg = null;
	String copias = null;
	
	try{
		copias = bundlescnpjs.getString("email_copias");
	}catch(Exception e){
		copias = bundlescnpjs.getString("email_copias");
	}
	
	try{
		to = bundlescnpjs.getString(cnpjDestinatario);
	}catch(Exception e){
		to = bundlescnpjs.getString("default_email");
	}
	
	if(to.isEmpty()){
		to = bundlescnpjs.getString("default_email");
	}
	
	try{
		msg = bundlescnpjs.getString(cnpjDestinatario+"_mensagem");
	}catch(Exception e){
		msg = bundlescnpjs.getString("default_mensagem");
	}
	
	if(msg.isEmpty()){
		msg = bundlescnpjs.getString("default_mensagem");

	}
	
	try{
		subj = bundlescnpjs.getString(cnpjDestinatario+"_assunto");
	}catch(Exception e){
		subj = bundlescnpjs.getString("default_assunto");
	}
	
	if(subj.isEmpty()){
		subj = bundlescnpjs.getString("default_assunto");
	}
	
	if(to == null){
		System.out.println("Nao se encontrou emails para o CNPJ:"+cnpjDestinatario);
		// Unreachable through getString, which throws for a missing key; if it ran, the empty
		// string would leave a leading blank that the filter below removes.
		to = "";
	}
	
	
	if(copias !=null){	
		to = to + "," + copias.trim();
	}
	
	if(emitentes != null){
		to = to + ","+emitentes;
	}
	String[] tos = to.split("\\,");
	
	// Drops blank pieces from the split: ",a@x" gives ["", "a@x"] and then just ["a@x"]; kept
	// entries are not trimmed.
	Vector<String> nonBlank = new Vector<String>();
	for(String address : tos){
		if(!address.trim().isEmpty()){
			nonBlank.add(address);
		}
	}
	
	tos = new String[nonBlank.size()];
	nonBlank.toArray(tos);
	
	System.out.println("Sending to:"+to);
	System.out.println("Files:"+filenames[0]);
	
	
	try {
		// On failure it retries once to default_email_erro, as sendCNPJ does.
		myMail(id, tpAmb, tos, subj, msg, filenames,null);
	} catch (Exception e) {
		e.printStackTrace();
		
		tos = new String[1];
		tos[0] =  bundlescnpjs.getString("default_email_erro");
		
		try {
			myMail(id, tpAmb, tos, subj, msg, filenames,null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

		
}
	
/**
 * Splits on commas, trims each piece, and skips blank pieces and the exact pieces "null" and "@".
 * It keeps the first occurrence of each address in order. For example "a@x, b@y,null,,a@x,@" gives
 * ["a@x", "b@y"].
 */
private static String[] cleanEmails(String all){
	
	System.out.println("Tratando emails:"+all);
	
	String[] parts = all.split("\\,");
	
	Vector<String> unique = new Vector<String>();
	
	for(String mail : parts){
		// The "null" and "@" checks run before trimming, so they match only pieces with no
		// surrounding spaces.
		if(mail == null || mail.trim().isEmpty() || mail.equals("null") || mail.equals("@")){
			continue;
		}
		
		mail = mail.trim();
		if(!unique.contains(mail)){
			unique.add(mail);
		}
	}
	
	String[] result = new String[unique.size()];
	unique.toArray(result);
	
	return result;
	
}

/**
 * Sets the JVM-wide key store, trust store, their passwords and a PKCS12 key store type. The SSL
 * layer reads these only when its default context is first created, so they must be set before any
 * SSL connection is made.
 */
public static void ajustarPropriedadesFwd(String fileTrust, String fileKey, String passwordTrust, String passwordKey){
	
	System.setProperty( "javax.net.ssl.keyStore", fileKey);
	System.setProperty( "javax.net.ssl.trustStore", fileTrust);
	
	
	System.setProperty("javax.net.ssl.keyStorePassword", passwordKey);
	System.setProperty("javax.net.ssl.trustStorePassword", passwordTrust);
	
	System.setProperty("javax.net.ssl.keyStoreType", "PKCS12" );
	
	
}

public static void main(String[] args){
	System.out.println("Chamando a bosta");
	// Loads the command-line options before the send reads the CNPJ list, the XML path and the
	// environment from them.
	PropriedadesMain.processarComandos(args);
	
	MailSender s = new MailSender();
	try {
		// A null id means myMail updates no note, and the XML path is the only attachment; the
		// CNPJ list must have at least one element.
		s.sendCNPJ(null, ConfiguracaoSys.getTipoAmbiente(), (String) PropriedadesMain.getCnpjs().get(0), new String[]{PropriedadesMain.getXml()});
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}
}
