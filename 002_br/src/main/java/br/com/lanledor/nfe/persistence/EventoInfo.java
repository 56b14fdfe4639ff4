/*
 * Keeps one NF-e event as a JPA row: the embedded event data, its processing state and status
 * code, a message, the user id, the generated XML and protocol XML, and four timestamps.
 * Persisting it assigns the id; the other fields are set through setters.
 */
package br.com.lanledor.nfe.persistence;

import br.com.lanledor.nfe.event.xml.classes.TEvento;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * NF-e event (CC-e, cancelamento) with its state. The JAXB evento is embedded (TEvento,
 * TEvento.InfEvento and DetEvento are @Embeddable), so its columns live in this table and JPQL
 * can navigate o.event.infEvento.chNFe.
 */
@Entity
public class EventoInfo implements Serializable {

	private static final long serialVersionUID = -5247803931476540164L;

	/**
	 * The persistence provider picks the generation strategy; id stays null until the entity is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	@Embedded
	private TEvento event;

	private EstadoNFe.ESTADO_NFE estado;
	private String cstat;
	/**
	 * The column is 1024 characters wide; a longer message does not fit it.
	 */
	@Column(length = 1024)
	private String mensagem;
	private String idUsuario;
	@Lob
	private String xmlString;
	@Lob
	private String protocoloXML;
	/**
	 * TIMESTAMP keeps the date and the time of day; the four dates are set separately and any of
	 * them may be null.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataGerada;
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEnviada;
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataAutorizada;
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataAtualizada;

	public Long getId() {
		return id;
	}
	public TEvento getEvent() {
		return event;
	}
	public void setEvent(TEvento event) {
		this.event = event;
	}
	public EstadoNFe.ESTADO_NFE getEstado() {
		return estado;
	}
	public void setEstado(EstadoNFe.ESTADO_NFE estado) {
		this.estado = estado;
	}
	public String getCstat() {
		return cstat;
	}
	public void setCstat(String cstat) {
		this.cstat = cstat;
	}
	public String getMensagem() {
		return mensagem;
	}
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	public String getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}
	public String getXmlString() {
		return xmlString;
	}
	public void setXmlString(String xmlString) {
		this.xmlString = xmlString;
	}
	public String getProtocoloXML() {
		return protocoloXML;
	}
	public void setProtocoloXML(String protocoloXML) {
		this.protocoloXML = protocoloXML;
	}
	public Date getDataGerada() {
		return dataGerada;
	}
	public void setDataGerada(Date dataGerada) {
		this.dataGerada = dataGerada;
	}
	public void setDataEnviada(Date dataEnviada) {
		this.dataEnviada = dataEnviada;
	}
	public void setDataAutorizada(Date dataAutorizada) {
		this.dataAutorizada = dataAutorizada;
	}
	public void setDataAtualizada(Date dataAtualizada) {
		this.dataAtualizada = dataAtualizada;
	}
}
