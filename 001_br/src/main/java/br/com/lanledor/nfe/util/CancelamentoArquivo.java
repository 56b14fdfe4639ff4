/*
 * Batch cancellation tool that applies the arguments, gets a GerenciadorInterface for localhost,
 * and reads one note id per line from the file named by PropriedadesMain.getOutros(). Each id is
 * cancelled under the CNPJ that GerenciadorChavesNota takes from it, with a fixed reason text. A
 * failure on one id is printed and the loop goes on to the next.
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
			// If this lookup throws, ger stays null, so each cancelarNota call below throws as
			// well and its per-id catch prints it.
			ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Vector<String> notas = lerArquivo(PropriedadesMain.getOutros());
		for(String id: notas){
			GerenciadorChavesNota c = new GerenciadorChavesNota(id);
			try {
				ger.cancelarNota(c.getCnpj(), id, "PROBLEMAS OPERACIONAIS NA EMISSAO DA NOTA");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns every line of the file in order, without line terminators. Text is decoded as UTF-8
	 * when PropriedadesMain.isUtf() is true and as ISO-8859-1 otherwise. A read error stops the
	 * loop but keeps the lines read so far.
	 */
	public static Vector<String> lerArquivo(String file){
		Vector<String> linhas = new Vector<String>();
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		String linha = "";
		String coding = "UTF-8";
		if (PropriedadesMain.isUtf())
			coding = "UTF-8";
		else
			coding = "ISO-8859-1";
		BufferedReader r = new BufferedReader(new InputStreamReader(fis,
				Charset.forName(coding)));
		try {
			while ((linha = r.readLine()) != null) {
				linhas.add(linha);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fis.close();
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return linhas;
	}
	
}
