/*
 * Command-line tool that loads one NFe XML file, gives it a freshly generated key on each pass and
 * sends each copy to the manager obtained from ReferenciaGerenciador on localhost. main parses the
 * arguments into PropriedadesMain first, because enviar reads the XML path and the repeat count
 * from there. Only the first CNPJ the manager reports as registered is used.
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

public class EnviarNota {
	
	/**
	 * Concatenates the lines with no separator, so line breaks are dropped; an empty file yields
	 * an empty string.
	 */
	public static String lerArquivo(String path) throws Exception{
		FileInputStream f = new FileInputStream(path);  
		DataInputStream dis = new DataInputStream(f); 
		 
		String line  = dis.readLine();
		String all = new String();
		while(line != null){
			all += line;
			line  = dis.readLine();
		} 
		return all;
	}
	
	private void enviar(){
		try{
			
			XMLGenerator gen = XMLFactory.getXmlsRecepcao();
			JAXBElement<TNFe> nfe = (JAXBElement<TNFe>) gen.toObjectFromFile(new File(PropriedadesMain.getXml()));
			
			GerenciadorInterface ger =  ReferenciaGerenciador
							.obterReferenciaGerenciador("localhost");

			GerenciadorInterface ref = ReferenciaGerenciador
					.obterReferenciaGerenciador("localhost");
			
			Vector<String> cnpjs = ref.obterCNPJRegistrados();
			Vector<String> selecionados = new Vector<String>();
			// With no registered CNPJ this throws, and the catch below only prints the error.
			selecionados.add(cnpjs.get(0));
			
			for (String cnpj : selecionados) {
				for (int i = 0; i < PropriedadesMain.getQuantidade(); i++) {
					// The same unmarshalled object is reused, so each pass overwrites the previous
					// id before serializing.
					String novaChave = "NFe" + GerenciadorChavesNota.gerarString(44);
					nfe.getValue().getInfNFe().setId(novaChave);
					ger
							.enviarNota(cnpj, "123",
									novaChave,
									gen.toXMLString(nfe.getValue()), new Date(98, 12, 12));
					System.out.println("Nota enviada ao gerenciador com sucesso: " + novaChave);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	public static void main(String[] args) {
		System.out.println("Envio");
		// With no arguments only the usage text is printed and nothing is sent.
		if(args.length == 0){
			System.out.println("-xml <arquivo xml da nota>");
			System.out.println("-cnpj <cnpj do emitente>");
			System.out.println("-n <numero de notas>");
			return;
		}
		PropriedadesMain.processarComandos(args);
		EnviarNota envio = new EnviarNota();
		envio.enviar();
	}
}
