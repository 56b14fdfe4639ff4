/*
 * JPA entity for one receipt: the issuing CNPJ, its lote id, a two-value state, a numeric state,
 * the returned XML and two timestamps. Its key fields id and ambiente match EntidadeId by name and
 * type, as @IdClass requires. estadoNFe, dataRecebido and dataProcessamento have only setters, so
 * outside JPA those three are only written.
 */
package br.com.lanledor.nfe.persistence;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * SEFAZ receipt (nRec) of a sent lote; key receipt number plus ambiente.
 */
@Entity
@IdClass(EntidadeId.class)
public class EstadoRecibo implements Serializable {

	private static final long serialVersionUID = -2408817617725463358L;

	/**
	 * Same order as EstadoLote.ESTADO_RECIBO: QuickDB reads pending receipts as "estado = 1".
	 */
	public static enum ESTADO_RECIBO {CHECADO, PENDENTE}

	@Id
	private String id;
	@Id
	@Column(name = "AMBIENTE", nullable = false, length = 1)
	private String ambiente = "2";
	private String cnpj;
	private String idLote;
	private ESTADO_RECIBO estado;
	/**
	 * A plain long with no getter; it is 0 until set.
	 */
	private long estadoNFe;
	/**
	 * Marked Lob so the full XML text is stored without an ordinary column length limit.
	 */
	@Lob
	private String xmlString;
	/**
	 * TIMESTAMP keeps the time of day as well as the date, here and for dataProcessamento.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataRecebido;
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataProcessamento;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAmbiente() {
		return ambiente;
	}
	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}
	public String getCnpj() {
		return cnpj;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public String getIdLote() {
		return idLote;
	}
	public void setIdLote(String idLote) {
		this.idLote = idLote;
	}
	public ESTADO_RECIBO getEstado() {
		return estado;
	}
	public void setEstado(ESTADO_RECIBO estado) {
		this.estado = estado;
	}
	public void setEstadoNFe(long estadoNFe) {
		this.estadoNFe = estadoNFe;
	}
	public String getXmlString() {
		return xmlString;
	}
	public void setXmlString(String xmlString) {
		this.xmlString = xmlString;
	}
	public void setDataRecebido(Date dataRecebido) {
		this.dataRecebido = dataRecebido;
	}
	public void setDataProcessamento(Date dataProcessamento) {
		this.dataProcessamento = dataProcessamento;
	}
}
