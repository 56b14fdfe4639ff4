/*
 * Holds one service entry that JAXB binds from XML: seven child elements, read and written in
 * propOrder sequence, plus an id attribute. JAXB reads and writes the fields directly, so the
 * getters and setters below are plain accessors it does not use. Instances sit in NFeServico's
 * servico list, and NFeServicos groups those lists in turn.
 */
package br.com.lanledor.nfe.util.xml.sender;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configuracaoServico", propOrder = { "url", "nomePorta",
		"nameSpace", "nomeOperacao", "tagResposta", "nomeServico", "className" })
public class ConfiguracaoServico {

	// Every field bound as an element must also be named in propOrder, or creating the JAXB
	// context fails. A new element field needs both.
	protected String url;
	protected String nomePorta;
	protected String nameSpace;
	protected String nomeOperacao;
	protected String tagResposta;
	protected String nomeServico;
	protected String className;

	// Bound as an attribute of the element rather than a child, which is why it is left out of
	// propOrder.
	@XmlAttribute
	protected String id;

	public String getUrl() {
		return url;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public String getNomePorta() {
		return nomePorta;
	}

	public void setNomePorta(String value) {
		this.nomePorta = value;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String value) {
		this.nameSpace = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getNomeOperacao() {
		return nomeOperacao;
	}

	public void setNomeOperacao(String nomeOperacao) {
		this.nomeOperacao = nomeOperacao;
	}

	public String getTagResposta() {
		return tagResposta;
	}

	public void setTagResposta(String tagResposta) {
		this.tagResposta = tagResposta;
	}

	public String getNomeServico() {
		return nomeServico;
	}

	public void setNomeServico(String nomeServico) {
		this.nomeServico = nomeServico;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
