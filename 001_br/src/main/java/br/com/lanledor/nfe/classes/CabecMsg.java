package br.com.lanledor.nfe.classes;

import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * versaoDados: informar a versão do serviço da SEFAZ
 * 
 * 
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="versao" use="required" type="{http://www.portalfiscal.inf.br/nfe}TVerNFeZip36" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "versaoDados" })
@XmlRootElement(name = "cabecMsg")
public class CabecMsg {
	// versaoDados is a required element. Its whitespace is collapsed on binding.
	@XmlElement(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	protected String versaoDados;

	// versao is a required attribute. The schema types it TVerNFeZip36, but here it is an
	// unchecked String.
	@XmlAttribute(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	protected String versao;

	/**
	 * Gets the value of the versaoDados property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersaoDados() {
		return versaoDados;
	}

	/**
	 * Sets the value of the versaoDados property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersaoDados(String value) {
		this.versaoDados = value;
	}

	/**
	 * Gets the value of the versao property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersao() {
		return versao;
	}

	/**
	 * Sets the value of the versao property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersao(String value) {
		this.versao = value;
	}

	// Prints a sample header marshalled through XMLGenerator. Any failure is only printed.
	public static void main(String[] args) {
		XMLGenerator xmls = new XMLGenerator("br.com.lanledor.nfe.classes");
		CabecMsg c = new CabecMsg();
		c.setVersao("1.02");
		c.setVersaoDados("12");
		try {
			System.out.println(xmls.toXMLString(c));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
