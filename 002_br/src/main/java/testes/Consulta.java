/*
 * Command-line test that obtains the remote manager for localhost and asks it to check the
 * consistency of one fixed NF-e key in the configured environment. The class also implements
 * GerenciadorListener: atualizarNota prints the note's state, tipoListener returns null, and the
 * other callbacks do nothing.
 */
package testes;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.nfecockpitdesktop.gerenciadorlistener.GerenciadorListener;
import br.com.lanledor.nfe.persistence.EstadoLote;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.Notificacao;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.rmi.RemoteException;
import java.util.Vector;

public class Consulta implements GerenciadorListener{
    public static void main(String[] args) {
        PropriedadesMain.processarComandos(args);
        GerenciadorInterface ger = null;
        try {
          // If the lookup fails, the trace is printed and ger stays null. The call below then
          // throws NullPointerException, which the RemoteException handler does not catch.
          ger = ReferenciaGerenciador.obterReferenciaGerenciador("localhost");
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
            // The key list holds one access key prefixed with "NFe"; the third argument is passed
            // as null.
            Vector<String> cc = new Vector<String>();
            cc.add("NFe32170710783117000142550030000129221995512296");
            // The environment comes from ConfiguracaoSys, read after the command-line arguments
            // were processed.
            ger.checarConsistencia(cc, ConfiguracaoSys.getTipoAmbiente(), null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
    }

    @Override
    public void atualizarTudo() throws RemoteException {
    }

    @Override
    public void atualizarNota(EstadoNFe nota) throws RemoteException {
        System.out.println(nota.getEstado());
    }

    @Override
    public void atualizarLote(EstadoLote lote) throws RemoteException {
    }

    @Override
    public void mostrarRetardoLote(String idLote) throws RemoteException {
    }

    @Override
    public void caiuServicos() throws RemoteException {
    }

    @Override
    public void atualizarInut(String serie, String cnpj, String numero, String codigo, String something, String modo) throws RemoteException {
    
    }

    @Override
    public void changeOp(String cnpj, String tpEmis, String tpAmb) throws RemoteException {
    
    }

    @Override
    public void notificarArquivos(Notificacao not) throws RemoteException {
        
    }

    @Override
    public void notificarNotaConnector(EstadoNFe nota) throws RemoteException {
    
    }

    @Override
    public String tipoListener() throws RemoteException {
        return null;
    }

    @Override
    public void notificarEventoCCE(String chave, String response) throws RemoteException {
        
    }
}
