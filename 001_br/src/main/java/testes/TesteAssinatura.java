/*
 * Once the command-line arguments are processed, reads a lot XML file, obtains the localhost
 * manager and submits the XML through enviarNota with fixed identifiers and the current time.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Date;

public class TesteAssinatura {
	
	/**
	 * Removes the text from the first <Signature through the first </Signature>, so
	 * "<a/><Signature x>s</Signature>" returns "<a/>". With no signature, indexOf gives -1 and
	 * substring throws.
	 */
	private String tirarAssinatura(String nota){
		int i1= nota.indexOf("<Signature");
		int i2= nota.indexOf("</Signature>");

		String assinatura = nota.substring(i1,i2+"</Signature>".length());
		
		return nota.replace(assinatura,"");
		
	}

	private static String lerArquivo(String path) throws Exception{
	        FileInputStream f = new FileInputStream(path);
	        DataInputStream dis = new DataInputStream(f);
	        // Lines are concatenated without terminators, so the result holds no line breaks.
	        String line = dis.readLine();
	        String all = new String();

	        while(line != null){
	            all = all + line;
	            line = dis.readLine();
	        }
	        
	        return all;
	    }
	
	private void teste(){
		
		
		try{
		String xml = lerArquivo("C:/NFeExemplo/notas/cliente/lote.xml");
		GerenciadorInterface ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
		System.out.println(xml);
		// Any failure in reading, lookup or sending is caught below and only printed.
		ger.enviarNota("1234567890", "123124", "NFe31080617256512000113550060001000095512179610", xml, new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	public static void main(String[] args) {

		PropriedadesMain.processarComandos(args);
		TesteAssinatura a = new TesteAssinatura();
		a.teste();
	}

}
