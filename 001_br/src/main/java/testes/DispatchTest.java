/*
 * Sends the contents of one XML file through the sender port as a DPEC reception message and
 * prints the reply. It first applies the command-line arguments and points the DPEC generator at
 * the protocol folder. It then registers a database configuration built from ConfiguracaoSys, and
 * only after that creates the port from the localhost manager reference.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.dpec.GeradorDPEC;
import br.com.lanledor.nfe.sender.SenderPort;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class DispatchTest {

	public static void main(String[] args) {
		
		// Makes the JAX-WS HTTP transport print each request and response to standard output.
		System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "true");
		try {
			PropriedadesMain.processarComandos(args);
			GeradorDPEC.setPASTA_ARQUIVOS(ConfiguracaoSys.getPastaProtocolos());
		
			BaseDadosConfig bd = new BaseDadosConfig();
			bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
			bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
			bd.setSenha(ConfiguracaoSys.getPASSWORD());
			bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
			
			bd.setToplinkProp("update");
			PropriedadesSistema.setBdConfig(bd);

			SenderPort port = new SenderPort(ReferenciaGerenciador.obterReferenciaGerenciador("localhost"),null);
			// Extra message properties passed to enviarMensagemXML alongside the service id,
			// number and header.
			Hashtable h = new Hashtable();
			h.put("UF","35");
			h.put("TIPO","dpec");

			String idServico = PropriedadesSistema.ID_SERVICO_RECEPCAO_DPEC;
			String cnpj = "61531620001709";
			String cabecalho = "<versaoDados>1.01</versaoDados>";
			
			

			String all = "";
			try {
				FileReader fr = new FileReader("/home/usuario/exemplo.xml");
				BufferedReader br = new BufferedReader(fr);
				// Lines are joined without separators, so the file's line breaks are dropped. A
				// missing or unreadable file leaves the text empty, and the send still goes ahead.
				for(String line=br.readLine(); line!=null;line=br.readLine()){
					all = all + line;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			String xml = all;

			String aa = port.enviarMensagemXML(idServico, cnpj, cabecalho, xml, h);

			System.out.println(aa);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
