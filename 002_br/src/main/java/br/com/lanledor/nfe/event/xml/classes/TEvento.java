/*
 * Serves two mappings at once: JAXB writes the evento element from it, and JPA stores it flattened
 * into the owning entity's row. Callers fill it through the setters (organ, environment, CNPJ,
 * key, time, type, sequence, version, detail and Id) and then marshal it. Because all three nested
 * levels share one table, a field name repeated between levels needs an explicit column name, as
 * Id and versao have.
 */
package br.com.lanledor.nfe.event.xml.classes;

import java.io.Serializable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * evento (layout 1.00). Also embedded in the EventoInfo entity, whose JPQL walks
 * event.infEvento.chNFe/tpAmb/tpEvento/nSeqEvento, so the three levels are JPA embeddables whose
 * columns go to the EventoInfo table. The signature is added to the marshalled text, not here.
 */
@Embeddable
@Access(AccessType.FIELD)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEvento", propOrder = { "infEvento" })
public class TEvento implements Serializable {

	private static final long serialVersionUID = 1L;

	// Mapped as a nested embeddable, so its fields become columns of the same entity table and are
	// not stored in a separate one.
	@XmlElement(required = true)
	protected TEvento.InfEvento infEvento;
	// Takes the VERSAO column by field name, which is why DetEvento's versao is renamed.
	@XmlAttribute(name = "versao", required = true)
	protected String versao;

	public TEvento.InfEvento getInfEvento() {
		return infEvento;
	}

	public void setInfEvento(TEvento.InfEvento value) {
		this.infEvento = value;
	}

	public void setVersao(String value) {
		this.versao = value;
	}

	@Embeddable
	@Access(AccessType.FIELD)
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "cOrgao", "tpAmb", "CNPJ", "chNFe", "dhEvento", "tpEvento",
			"nSeqEvento", "verEvento", "detEvento" })
	public static class InfEvento implements Serializable {

		private static final long serialVersionUID = 1L;

		// Each field becomes both an XML element and a column of the same name. tpAmb and
		// verEvento have only setters in this class.
		protected String cOrgao, tpAmb, CNPJ, chNFe, dhEvento, tpEvento, nSeqEvento, verEvento;
		// The detail is itself an embeddable, so its columns also join the entity table.
		@XmlElement(required = true)
		protected TEvento.InfEvento.DetEvento detEvento;
		// the entity has its own ID column
		@XmlAttribute(name = "Id", required = true)
		@Column(name = "IDINFEVENTO")
		protected String id;

		public String getCOrgao() {
			return cOrgao;
		}

		public void setCOrgao(String value) {
			this.cOrgao = value;
		}

		public void setTpAmb(String value) {
			this.tpAmb = value;
		}

		public String getCNPJ() {
			return CNPJ;
		}

		public void setCNPJ(String value) {
			this.CNPJ = value;
		}

		public String getChNFe() {
			return chNFe;
		}

		public void setChNFe(String value) {
			this.chNFe = value;
		}

		public String getDhEvento() {
			return dhEvento;
		}

		public void setDhEvento(String value) {
			this.dhEvento = value;
		}

		public String getTpEvento() {
			return tpEvento;
		}

		public void setTpEvento(String value) {
			this.tpEvento = value;
		}

		public String getNSeqEvento() {
			return nSeqEvento;
		}

		public void setNSeqEvento(String value) {
			this.nSeqEvento = value;
		}

		public void setVerEvento(String value) {
			this.verEvento = value;
		}

		public TEvento.InfEvento.DetEvento getDetEvento() {
			return detEvento;
		}

		public void setDetEvento(TEvento.InfEvento.DetEvento value) {
			this.detEvento = value;
		}

		public void setId(String value) {
			this.id = value;
		}

		/**
		 * detEvento: descEvento, then nProt and xJust (cancellation, 110111) or xCorrecao and
		 * xCondUso (correction letter, 110110); unset elements are left out.
		 */
		@Embeddable
		@Access(AccessType.FIELD)
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "descEvento", "nProt", "xJust", "xCorrecao", "xCondUso" })
		public static class DetEvento implements Serializable {

			private static final long serialVersionUID = 1L;

			protected String descEvento, nProt;
			// Free-text fields get 1000-character columns because the JPA default string length of
			// 255 is shorter than these texts can be.
			@Column(length = 1000)
			protected String xJust;
			@Column(length = 1000)
			protected String xCorrecao;
			@Column(length = 1000)
			protected String xCondUso;
			// TEvento already maps a VERSAO column
			@XmlAttribute(name = "versao", required = true)
			@Column(name = "VERSAODETEVENTO")
			protected String versao;

			public void setDescEvento(String value) {
				this.descEvento = value;
			}

			// Setter names here use a lowercase n and x, unlike setXCorrecao and setXCondUso, so
			// callers must use each name exactly as written.
			public void setnProt(String value) {
				this.nProt = value;
			}

			public void setxJust(String value) {
				this.xJust = value;
			}

			// xCorrecao is the only detail field with a getter in this class. The other fields are
			// written out but not read back through this type.
			public String getXCorrecao() {
				return xCorrecao;
			}

			public void setXCorrecao(String value) {
				this.xCorrecao = value;
			}

			public void setXCondUso(String value) {
				this.xCondUso = value;
			}

			public void setVersao(String value) {
				this.versao = value;
			}
		}
	}
}
