/*
 * Reads the NFe XML documents generated within the date range held in PropriedadesMain and
 * registers each recipient and carrier as an Empresa record if one is not already stored. The
 * constructor runs init, which places the database settings in PropriedadesSistema before process
 * creates its DAOs. process unmarshals each stored XML into a TNFe. It then looks up each party by
 * its document number together with the NFe environment, so the same CNPJ under a different
 * environment becomes a separate record.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EntidadeCnpj;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.ConfiguracaoSys;
import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.lanledor.nfe.util.PropriedadesSistema;
import br.com.lanledor.nfe.util.data.BaseDadosConfig;
import br.com.ixdeno.nfev200.TNFe;
import br.com.lanledor.nfe.xmlgenerator.XMLGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Query;
import javax.xml.bind.JAXBElement;

public class ExtractEmpresas {

    public ExtractEmpresas() {
        init();
    }
    
    /**
     * Copies the connection settings from ConfiguracaoSys into a BaseDadosConfig and publishes it
     * through PropriedadesSistema; the constructor calls this, so it has run before process is
     * called.
     */
    public void init() {
        
        BaseDadosConfig bd = new BaseDadosConfig();
        bd.setNomeDriver(ConfiguracaoSys.getDRIVER());
        bd.setUsuario(ConfiguracaoSys.getUSER_NAME());
        bd.setSenha(ConfiguracaoSys.getPASSWORD());
        bd.setUrl(ConfiguracaoSys.getURL_CONECTION());
        bd.setToplinkProp("update-tables");
        
        PropriedadesSistema.setBdConfig(bd);        
        
    }
    
    public void process() throws Exception {
        
        
        // Both parsers work on the same dates: df reads the dd/MM/yyyy input with a time appended,
        // and df2 writes back only the yyyy-MM-dd part, so the appended times never reach the
        // query.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");

        Date d1 = null, d2 = null;
       
        
        try {
            d1 = df.parse(PropriedadesMain.getData_inicio()+ " 00:00:00");
            d2 = df.parse(PropriedadesMain.getData_fim()+ " 23:00:00");                 
        } catch (ParseException e) {
            e.printStackTrace();
        }
       
        
        XMLGenerator gen = new XMLGenerator("br.com.ixdeno.nfev200");
        
        DAOGenerico<EstadoNFe> dao = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
        DAOGenerico<Empresa> daoEmp = new DAOGenerico<Empresa>(Empresa.class);
        String sql = "";
       
        // Both bounds are compared as yyyy-MM-dd text against dataGerada; toUpperCase leaves this
        // digit-and-dash text unchanged.
        sql = "select id, xmlString from ESTADONFE where dataGerada >= '" + df2.format(d1).toUpperCase() + "' and dataGerada <= '" + df2.format(d2).toUpperCase() + "'";
                               
        Query q = dao.filter(sql);
        
        List list = q.getResultList();
        
        for (Object object : list) {                            
                
            // Each result row arrives as an Object[]; index 0 is the id and index 1 is the XML
            // text, in the order of the select list.
            Vector v = new Vector(java.util.Arrays.asList((Object[]) object));
            
            String id = v.get(0).toString();   
            
            // Rows with no stored XML cannot be unmarshalled and are skipped.
            if (v.get(1) == null) {
                continue;
            }
            
            String xmlstring = v.get(1).toString();
            
            
            System.out.println("Processando NFe: " + id);
            
            // The generator is built for the br.com.ixdeno.nfev200 package, and its result is a
            // JAXBElement whose value is the TNFe root.
            TNFe nfe = (TNFe) ((JAXBElement) gen.toObject(xmlstring)).getValue();            
                        
            // CNPJ or CPF of the recipient; the missing one shows up as "null" and is stripped
            String CNPJDestino = nfe.getInfNFe().getDest().getCNPJ() + nfe.getInfNFe().getDest().getCPF();
            CNPJDestino = CNPJDestino.replace("null", "");
            String destnome =  nfe.getInfNFe().getDest().getXNome();
            
            // The lookup key pairs the document number with tpAmb.
            EntidadeCnpj eCnpj =  new EntidadeCnpj(CNPJDestino, nfe.getInfNFe().getIde().getTpAmb());            
            Empresa emp = daoEmp.buscarPorIdObject(eCnpj);
            
            // An Empresa that already exists is left untouched, so its name and type come from the
            // first NFe that named it; a party first saved as DEST stays DEST even when it later
            // appears as a carrier.
            if (emp == null) {
                
                emp = new Empresa();
                
                emp.setCnpj(CNPJDestino);
                emp.setAmbiente(eCnpj.getAmbiente());
                emp.setNome(destnome);
                emp.setTipo(Empresa.TIPO_EMPRESA.DEST);
                
                daoEmp.salvar(emp);
                daoEmp.flush();
                
            }
            
            
            // Carrier data is optional in the NFe, so both the transport group and the carrier
            // inside it must be present.
            if (nfe.getInfNFe().getTransp() != null && 
                    nfe.getInfNFe().getTransp().getTransporta() != null) {                                 
                    
                 String CNPJTransp = nfe.getInfNFe().getTransp().getTransporta().getCNPJ() + nfe.getInfNFe().getTransp().getTransporta().getCPF();
                 // As with the recipient, whichever of CNPJ or CPF is absent concatenates as
                 // "null" and is removed.
                 CNPJTransp = CNPJTransp.replace("null", "");
                 String transpnome =  nfe.getInfNFe().getTransp().getTransporta().getXNome();
                
                 EntidadeCnpj eCnpj1 =  new EntidadeCnpj(CNPJTransp, nfe.getInfNFe().getIde().getTpAmb());            
                 Empresa empt = daoEmp.buscarPorIdObject(eCnpj1);
                
                    if (empt == null) {
                    
                        empt = new Empresa();
                    
                        empt.setCnpj(CNPJTransp);
                        empt.setAmbiente(eCnpj1.getAmbiente());
                        empt.setNome(transpnome);
                        empt.setTipo(Empresa.TIPO_EMPRESA.TRANSP);
                    
                        daoEmp.salvar(empt);
                        daoEmp.flush();
                        
                    }
                                
            }
            
            
        }        

    }
    

    /**
     * Arguments are processed before construction so that PropriedadesMain already holds the start
     * and end dates when process reads them; any failure is only printed.
     */
    public static void main(String[] args) {

        PropriedadesMain.processarComandos(args);
        
        ExtractEmpresas extract = new ExtractEmpresas();

        try {
            extract.process();
        } catch (Exception e) {
             e.printStackTrace();
        }

    }

}
