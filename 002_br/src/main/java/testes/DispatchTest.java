/*
 * Manual test that sends one XML message through SenderPort to the DPEC reception service. It
 * processes the command-line arguments, points GeradorDPEC at the configured folder, and builds
 * the database config from ConfiguracaoSys before storing it in PropriedadesSistema. It then reads
 * an XML file, sends it and prints the service reply. Any exception is printed.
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
public DispatchTest() {
    super();
}

    public static void main(String[] args) {
        // Makes the JAX-WS HTTP transport print each request and response to standard output; it
        // is set first so it is in place before the transport is used.
        System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump","true");
        try {
            PropriedadesMain.processarComandos(args);
            GeradorDPEC.setPASTA_ARQUIVOS(ConfiguracaoSys.getPastaWrapper());
            BaseDadosConfig bd = new BaseDadosConfig();
            bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
            bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
            bd.setSenha(ConfiguracaoSys.getPASSWORD());
            bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
            bd.setToplinkProp("update");
            PropriedadesSistema.setBdConfig(bd);

            SenderPort port = new SenderPort(ReferenciaGerenciador.obterReferenciaGerenciador("localhost"), null, null);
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
                String line = br.readLine();
        
                // Lines are concatenated without separators, so the message has no line breaks.
                while(line != null){
                    all +=line;
                    line = br.readLine();
                }
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String xml =all;
            String aa = port.enviarMensagemXML(idServico,cnpj,cabecalho,xml,h,null);
            System.out.println(aa);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
