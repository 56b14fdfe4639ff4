/*
 * Command-line tool that reads NFe keys, one per line, from the file named by the outros option.
 * It asks the manager found at localhost to cancel each key with a fixed reason text. lerArquivo
 * returns the file's lines in order.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Vector;

public class CancelamentoArquivo {

	public static void main(String[] args) {
		PropriedadesMain.processarComandos(args);
		GerenciadorInterface ger = null;
		try {
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Vector<String> notas = lerArquivo(PropriedadesMain.getOutros());
		for(String id:notas) {
			// The CNPJ passed to cancelarNota is derived from the key itself. A failure on one key
			// is printed and the loop moves on to the next.
			GerenciadorChavesNota c = new GerenciadorChavesNota(id);
			try {
				// The environment code comes from the configured ambiente via
				// PropriedadesSistema.tpAmb.
				ger.cancelarNota(c.getCnpj(), id, PropriedadesSistema.tpAmb(ConfiguracaoSys.getTipoAmbiente()), "PROBLEMAS OPERACIONAIS NA EMISSAO DA NOTA", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public static Vector<String> lerArquivo(String file) {
		Vector<String> linhas = new Vector<String>();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		String linha = "";
		String coding = "UTF-8";
		// UTF-8 is the default. Only a false utf option switches decoding to ISO-8859-1.
		if (PropriedadesMain.isUtf()) {
			coding = "UTF-8";
		} else {
			coding = "ISO-8859-1";
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis, Charset.forName(coding)));
		try {
			// Blank lines are kept as empty strings, so they are also sent as ids by main.
			while ((linha = reader.readLine()) != null) {
				linhas.add(linha);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fis.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return linhas;
	}

}
