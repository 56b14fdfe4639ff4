/*
 * Processes the command-line arguments, builds the database config from ConfiguracaoSys with the
 * TopLink property "update" and stores it in PropriedadesSistema, then puts one entry into the map
 * returned by BoletoManager.getXmls().
 */
package testes;

import br.com.lanledor.nfe.util.BoletoManager;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

public class TestBoleto {
    public static void main(String[] args) {
        PropriedadesMain.processarComandos(args);
            BaseDadosConfig bd = new BaseDadosConfig();
            bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
            bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
            bd.setSenha(ConfiguracaoSys.getPASSWORD());
            bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
            bd.setToplinkProp("update");
            PropriedadesSistema.setBdConfig(bd);
            BoletoManager.getXmls().put("","");
    }
}
