/*
 * Command-line tool that reads a note XML named by -xml and submits it to the manager on
 * localhost. The note goes out PropriedadesMain.getQuantidade() times, for the first CNPJ the
 * manager reports. Before each send the same JAXB object gets a new Id, "NFe" plus a 44-character
 * generated string, and is serialized again.
 */
package br.com.lanledor.nfe.util;

import br.com.lanledor.nfe.classes.recepcao.TNFe;
import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.xml.XMLFactory;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Vector;

import javax.xml.bind.JAXBElement;

/**
 * Classe para enviar notas ao gerenciador.
 */
public class EnviarNota {

	/**
	 * Line terminators are dropped when lines are joined, so "a\nb" becomes "ab".
	 */
	public static String lerArquivo(String path) throws Exception{
		FileInputStream f = new FileInputStream(path);
		DataInputStream dis = new DataInputStream(f);
		String line = dis.readLine();
		String all = new String();
		while(line!=null){
			all += line;
			line = dis.readLine();
		}
		return all;
	}
	
	/**
	 * Dispara o envio
	 */
	
	private void enviar(String tpAmb, String idUsuario){
		try{
			XMLGenerator gen = new XMLGenerator("br.com.lanledor.nfe.classes.recepcao");
			JAXBElement<TNFe> nfe = (JAXBElement<TNFe>)gen.toObjectFromFile(new File(PropriedadesMain.getXml()));
			// With no ambiente given, the note's own tpAmb is used.
			if (tpAmb == null) tpAmb = nfe.getValue().getInfNFe().getIde().getTpAmb();
			
			GerenciadorInterface ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			GerenciadorInterface ref = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
			Vector<String> cnpjs = ref.obterCNPJRegistrados();
			Vector<String> selecionados = new Vector<String>();
			// Only the first registered CNPJ is used; an empty list throws here and the catch
			// below prints it.
			selecionados.add(cnpjs.get(0));
			
			for(String cnpj: selecionados){				
				for(int i=0;i<PropriedadesMain.getQuantidade();i++){
					String novaChave = "NFe" + GerenciadorChavesNota.gerarString(44);
					nfe.getValue().getInfNFe().setId(novaChave);
					ger.enviarNota(cnpj, "123", novaChave, tpAmb, gen.toXMLString(nfe.getValue()), new Date(98,12,12),idUsuario);
					System.out.println("Nota enviada ao gerenciador com sucesso: " + novaChave);
				}
			}
		}catch (Exception e){e.printStackTrace();}
	}
	
	public static void main(String[] args){
		System.out.println("Envio");
		if (args.length == 0){
			System.out.println("-xml <arquivo xml da nota>");
			System.out.println("-cnpj <cnpj do emitente>");
			System.out.println("-n <numero de notas>");
			return;
		}
		PropriedadesMain.processarComandos(args);
		
		EnviarNota envio = new EnviarNota();
		// -xml names the note here, not the configuration: the ambiente comes from the note
		envio.enviar(null, null);
	}
}
