/*
 * Runnable that emails one note's files using the strategy named by the configured email type:
 * emitente, bancodados, cnpj, erp or ifs, with any leading minus sign ignored. When PDF output is
 * enabled, it first waits for the PDF to appear and appends it to the attachment list. Only the
 * bancodados path retries, up to five attempts three seconds apart. That path records progress and
 * failures in the public flags, which a caller can read after run to see which recipients were
 * reached.
 */
package br.com.lanledor.nfe.danfe;

import br.com.lanledor.nfe.email.MailSender;
import br.com.lanledor.nfe.persistence.LogEnvioEmail;
import br.com.lanledor.nfe.util.EmailFinder;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

public class SendEmailThread implements Runnable {
  private MailSender sender;
  private String cnpjDestinatario;
  private String cnpjEmitente;
  private String cnpjTransp;
  private String[] files;
  private String id;
  private String tpAmb;
  private String path;
  private ImprimirDANFE imp;
  private File pdffile;
  /**
   * Public outcome flags: enviou_cnpj and enviou_cnpj_transp become true once the recipient or
   * carrier send succeeds; erro and erro_total record failed attempts across both sends.
   */
  public boolean enviou_cnpj;
  public boolean enviou_cnpj_transp;
  public boolean erro;
  public int erro_total;

  public SendEmailThread(ImprimirDANFE imp, MailSender sender, String id, String tpAmb, String cnpjEmitente, String cnpjDestinatario, String cnpjTransp, String[] files, String path) {
    this.sender = sender;
    this.imp = imp;
    this.cnpjDestinatario = cnpjDestinatario;
    this.cnpjEmitente = cnpjEmitente;
    this.cnpjTransp = cnpjTransp;
    this.files = files;
    this.id = id;
    this.tpAmb = tpAmb;
    this.path = path;
    this.enviou_cnpj = false;
    this.enviou_cnpj_transp = false;
    this.erro = false;
    this.erro_total = 0;
  }

  private boolean findPDF() {
    // The PDF folder comes from the XML folder by replacing every XML in the path with PDF, and
    // the result is stored back in path.
    this.path = this.path.replace("XML", "PDF");

    this.pdffile = new File(this.path + "/" + this.id + ".pdf");
    // files[0] is taken to be the note's XML, so files must not be empty.
    File xmlfile = new File(this.files[0]);

    boolean finded = false;


    // Polls up to the configured timeout count, sleeping five seconds each round, so a timeout of
    // 12 waits about a minute.
    for (int i = 0; i < PropriedadesMain.getTimeout_email(); i++) {
      System.out.println("Procurando PDF!" + this.pdffile.getAbsolutePath());
      System.out.println("Procurando XML!" + xmlfile.getAbsolutePath());
      System.out.println("PDF exits: " + this.pdffile.exists());
      System.out.println("XML exits: " + xmlfile.exists());
      try {
        Thread.sleep(5000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if ((this.pdffile.exists()) && (xmlfile.exists())) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long last = this.pdffile.lastModified();
        // The PDF counts as ready only once it has gone unmodified for over two seconds, so a file
        // still being written is not attached.
        if (currentTime - last > 2000L) {
          finded = true;
          break;
        }

      }

    }


    if (finded) {
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      Vector<String> filess = new Vector<String>();
      for (String file : this.files) {
        filess.add(file);
      }
      

      filess.add(this.pdffile.getAbsolutePath());

      // Rebuilds files as the original paths followed by the PDF path; for example, [a.xml]
      // becomes [a.xml, dir/id.pdf].
      this.files = new String[filess.size()];
      int count = 0;
      for (String id : filess) {
        this.files[(count)] = id;
        System.out.println("adding: " + this.files[count]);

        count++;
      }
      return false;
    }
    return false;
  }



  public void run() {
    int tentativas = 5;
    int delayEntreTentativasMs = 3000;

    if (PropriedadesMain.isPdf()) {
      findPDF();
    }
    
    // The email type must be non-empty after trimming, because charAt(0) is read.
    String type = PropriedadesMain.getEmailtype().trim();
    if (type.charAt(0) == '-') {
      type = type.substring(1);
    }


    if (type.equals("emitente")) {
      this.sender.sendCNPJEmitente(this.id, this.tpAmb, this.cnpjEmitente, this.cnpjDestinatario, this.files);
    }

    System.out.println("-------> 1 <-------");
    
    System.out.println("-------> " + type + " <-------");


    if (type.equals("bancodados")) {
        System.out.println("-------> 2 <-------");

      LogEnvioEmail log = new LogEnvioEmail();
      log.setTipo(LogEnvioEmail.TIPO_EMAIL.DESTINATARIO);
      // The flag guards the send, so running the same object again does not resend to a recipient
      // already reached.
      if (!this.enviou_cnpj) {
          System.out.println("-------> 3 <-------");

        for (int tentativa = 1; tentativa <= tentativas; tentativa++) {
          try {
              System.out.println("-------> 4 <-------");

            // A thrown exception counts as a failed attempt; a normal return counts as success and
            // ends the loop.
            this.sender.sendCNPJDB(this.id, this.tpAmb, this.cnpjEmitente, this.cnpjDestinatario, this.files, log, true);
            this.enviou_cnpj = true;

            break;
          } catch (Exception e) {
            this.erro = true;
            this.erro_total += 1;
            e.printStackTrace();
            // There is no pause after the last attempt. An interrupt during the pause restores the
            // interrupt flag and stops retrying.
            if (tentativa < tentativas) {
              try {
                Thread.sleep(delayEntreTentativasMs);
              } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
              }
            }

          }
        
        }
      }
        System.out.println("-------> 5 <-------");


      // The carrier send runs only when a carrier CNPJ was given. It uses its own log typed
      // TRANSPORTADORA and passes false as the last argument.
      if ((this.cnpjTransp != null) && (!this.enviou_cnpj_transp)) {
          System.out.println("-------> 6 <-------");

        LogEnvioEmail log1 = new LogEnvioEmail();
        log1.setTipo(LogEnvioEmail.TIPO_EMAIL.TRANSPORTADORA);
        
        for (int tentativa = 1; tentativa <= tentativas; tentativa++) {
            try {
              this.sender.sendCNPJDB(this.id, this.tpAmb, this.cnpjEmitente, this.cnpjTransp, this.files, log1, false);
              this.enviou_cnpj_transp = true;
              break;
            } catch (Exception e) {
                this.erro = true;
                this.erro_total += 1;
                e.printStackTrace();
                if (tentativa < tentativas) {
                  try {
                    Thread.sleep(delayEntreTentativasMs);
                  } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                  }
                }

              }
        }
      }
    }
    
    System.out.println("-------> 7 <-------");

    if (type.equals("cnpj")) {
      this.sender.sendCNPJ(this.id, this.tpAmb, this.cnpjDestinatario, this.files);
      if (this.cnpjTransp != null) {
        this.sender.sendCNPJ(this.id, this.tpAmb, this.cnpjTransp, this.files);
      }

    }

    if (type.equals("erp")) {
      LogEnvioEmail log = new LogEnvioEmail();
      log.setTipo(LogEnvioEmail.TIPO_EMAIL.DESTINATARIO);
      System.out.println(EmailFinder.getEmailsdest().toString());
      // The recipient address is looked up by note id in the finder's shared map.
      String emaildest = (String)EmailFinder.getEmailsdest().get(this.id);

      try
      {
        this.sender.sendToEmail(this.id, this.tpAmb, emaildest, this.files, true, log);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (type.equals("ifs")) {
      LogEnvioEmail log = new LogEnvioEmail();
      log.setTipo(LogEnvioEmail.TIPO_EMAIL.DESTINATARIO);
      this.sender.sendIFS(this.id, this.tpAmb, this.cnpjDestinatario, this.files, log);
      if (this.cnpjTransp != null) {
        LogEnvioEmail log1 = new LogEnvioEmail();
        log1.setTipo(LogEnvioEmail.TIPO_EMAIL.TRANSPORTADORA);
        this.sender.sendIFS(this.id, this.tpAmb, this.cnpjTransp, this.files, log1);
      }

    }
  }

}
