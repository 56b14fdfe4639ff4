package br.com.lanledor.nfe.util;

import java.security.SecureRandom;

/**
 * Decompoe a chave de acesso da NF-e (44 digitos, com ou sem o prefixo "NFe"):
 * cUF(2) AAMM(4) CNPJ(14) mod(2) serie(3) nNF(9) tpEmis(1) cNF(8) cDV(1).
 */
public class GerenciadorChavesNota {

	private static final int[] TAMANHOS = {2, 4, 14, 2, 3, 9, 1, 8, 1};
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String[] partes;

	public GerenciadorChavesNota(String chave) {
		this.partes = descomporChaveNFe(chave);
	}

	/** Partes da chave na ordem cUF, AAMM, CNPJ, mod, serie, nNF, tpEmis, cNF, cDV. */
	public static String[] descomporChaveNFe(String chave) {
		String digitos = chave.replaceAll("\\D", "");
		String[] partes = new String[TAMANHOS.length];
		int pos = 0;
		for (int i = 0; i < TAMANHOS.length; i++) {
			partes[i] = digitos.substring(pos, pos + TAMANHOS[i]);
			pos += TAMANHOS[i];
		}
		return partes;
	}

	/** Digito verificador (modulo 11, pesos 2 a 9 da direita para a esquerda) dos 43 digitos. */
	public static String calcularDV(String chave43) {
		int soma = 0, peso = 2;
		for (int i = chave43.length() - 1; i >= 0; i--) {
			soma += (chave43.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return String.valueOf(resto < 2 ? 0 : 11 - resto);
	}

	/** Cadeia aleatoria de n digitos cujo ultimo digito e o verificador dos anteriores. */
	public static String gerarString(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n - 1; i++)
			sb.append(RANDOM.nextInt(10));
		return sb.append(calcularDV(sb.toString())).toString();
	}

	public String getUF() { return partes[0]; }
	/** Ano e mes de emissao (AAMM). */
	public String getDdmm() { return partes[1]; }
	public String getCnpj() { return partes[2]; }
	public String getSerie() { return partes[4]; }
	public String getNumeroNota() { return partes[5]; }
}
