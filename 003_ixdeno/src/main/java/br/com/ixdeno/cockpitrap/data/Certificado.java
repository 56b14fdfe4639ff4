/*
 * Immutable holder for a certificate's alias, site, issuer, start and end dates and validity flag.
 * The dates are kept as strings formatted by the caller, and the caller sets the validity; nothing
 * is computed here.
 */
package br.com.ixdeno.cockpitrap.data;

public class Certificado {
	
	private String alias;
	private String site;
	private String emissor;
	private String dataInicial;
	private String dataFinal;
	private boolean valido;
	
	public Certificado(String alias, String site, String emissor,
			String dataInicial, String dataFinal, boolean valido) {
		this.alias = alias;
		this.site = site;
		this.emissor = emissor;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.valido = valido;
	}

	public String getAlias() {
		return alias;
	}

	public String getSite() {
		return site;
	}

	public String getEmissor() {
		return emissor;
	}

	public String getDataInicial() {
		return dataInicial;
	}

	public String getDataFinal() {
		return dataFinal;
	}

	public boolean isValido() {
		return valido;
	}
}
