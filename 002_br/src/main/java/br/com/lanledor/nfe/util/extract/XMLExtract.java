package br.com.lanledor.nfe.util.extract;

import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;

/**
 * Command-line entry point that writes the processed XML of one note, identified by the "outros"
 * argument, to the emitter's XML folder (bundle pastas_cnpj) of the day it runs.
 */
public class XMLExtract {
    public static void main(String[] args) {
	PropriedadesMain.processarComandos(args);
	BaseDadosConfig bd = new BaseDadosConfig();
	bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
	bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
	bd.setSenha(ConfiguracaoSys.getPASSWORD());
	bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
	// The database settings must be registered before XMLFormer is built, because its DAOs are
	// created in that constructor.
	bd.setToplinkProp("update");
	PropriedadesSistema.setBdConfig(bd);
	String id = PropriedadesMain.getOutros();
	
	XMLFormer former;
	try {
	    former = new XMLFormer(PropriedadesSistema.tpAmb(ConfiguracaoSys.getTipoAmbiente()));
	    // A null cnpj and date leave path resolution to PathFileFinder, and show=false skips the
	    // extra bundle copies.
	    former.createFile(id, PropriedadesSistema.tpAmb(ConfiguracaoSys.getTipoAmbiente()), null , id+"_prot.xml", new java.util.Date(), false);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
