package br.com.lanledor.nfe.persistence;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * E-mail settings of one CNPJ (or of the "default" / "copias" entries): recipients, subject and
 * message. Looked up by cnpj through JPQL, so the key is generated.
 */
@Entity
public class CadastroEmail implements Serializable {

	private static final long serialVersionUID = -4553316874924411853L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private String cnpj;
	@Lob
	private String emails;
	private String subject;
	@Lob
	private String message;

	public String getCnpj() {
		return cnpj;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public String getEmails() {
		return emails;
	}
	public void setEmails(String emails) {
		this.emails = emails;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
