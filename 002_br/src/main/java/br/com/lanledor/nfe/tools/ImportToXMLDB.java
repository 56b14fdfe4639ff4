/*
 * Moves NFe XML from the ESTADONFE table into the XML database provider and writes the key the
 * provider returns back into the row's XMLDBKEY column. The constructor reads the JDBC settings
 * from the XMLConfigSystem built for MainParameters.getXml(), so the arguments must be processed
 * first. process then repeatedly selects rows whose key is still null until a pass returns none.
 * Each stored key removes its row from the next selection.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.util.PropriedadesMain;
import br.com.ixdeno.sefaz.remote.DBConfig;
import br.com.ixdeno.sefaz.systemconfig.XMLConfigSystem;
import br.com.ixdeno.sefaz.util.MainParameters;
import br.com.ixdeno.xmldb.XMLDBInterfaceProvider;
import br.com.ixdeno.xmldb.XMLDBProviderFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ImportToXMLDB {

    private DBConfig dbconfig;

    private XMLDBInterfaceProvider provider;

    public ImportToXMLDB() {

        XMLConfigSystem config = XMLConfigSystem.getInstance(MainParameters.getXml());
        config.make();

        dbconfig = config.getDbConfig();

    }

    public void process() {

        Connection cx = null;

        try {
            Class.forName(dbconfig.getDriver());
            // autocommit=true is added as a URL parameter: it is joined with '?' when the URL has
            // no query string, or with '&' when it already has one.
            cx = DriverManager.getConnection(dbconfig.getUrl() + (dbconfig.getUrl().contains("?") ? "&" : "?") + "autocommit=true", dbconfig.getUser(), dbconfig.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }

        provider = XMLDBProviderFactory.createProvider();

        String sqlquery = "";
        String sqlupdateorig = "";

        // The driver class chooses the SQL dialect: the MySQL query selects every row without a
        // key, while the jTDS query takes the oldest 50 per pass.
        if (dbconfig.getDriver().contains("mysql.jdbc")) {
            sqlquery = "SELECT ID,XMLSTRING, XMLDBKEY FROM ESTADONFE WHERE XMLDBKEY IS NULL ORDER BY DATAGERADA ";
            sqlupdateorig = "UPDATE ESTADONFE SET XMLDBKEY = ? WHERE ID = ?";
        }

        if (dbconfig.getDriver().contains("net.sourceforge.jtds.jdbc")) {
            sqlquery = "SELECT TOP 50 ID,XMLSTRING, XMLDBKEY FROM ESTADONFE WHERE XMLDBKEY IS NULL ORDER BY DATAGERADA ASC";
            sqlupdateorig = "UPDATE ESTADONFE SET XMLDBKEY = ? WHERE ID = ?";
        }

        // repeat until the query returns no more rows without a key
        boolean hasmore = true;

        while (hasmore == true) {

            try {

                Statement stat = cx.createStatement();
                ResultSet res = stat.executeQuery(sqlquery);

                // hasmore becomes true again only when the pass reads at least one row, so the
                // outer loop stops after the first empty selection.
                hasmore = false;

                while (res.next()) {

                    String ID = res.getString("ID");
                    String XMLSTRING = res.getString("XMLSTRING");
                    res.getString("XMLDBKEY");

                    hasmore = true;

                    System.out.println("\n[NFe:]" + ID);
                    
                    // A row without XML still receives this marker as its key, so it is not
                    // selected again.
                    String xmlkey = "NAO TEM";
                    
                    if (XMLSTRING != null) {
                    
                        xmlkey = provider.saveXMLDocument(ID, XMLSTRING, null);
                        
                    }

                    sqlupdateorig = "UPDATE ESTADONFE SET XMLDBKEY = ? WHERE ID = ?";
                    
                    try {

                        // Auto-commit is applied before each update so each row's key is committed
                        // on its own. If an update throws, the error is printed and the loop moves
                        // on; that row keeps a null key and is selected again in the next pass.
                        cx.setAutoCommit(true);
                        PreparedStatement upstat = cx.prepareStatement(sqlupdateorig);
                        upstat.setString(1, xmlkey);
                        upstat.setString(2, ID);
                        upstat.executeUpdate();                            
                        upstat.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    System.out.println("[KEY:]" + xmlkey);
                    
                }

                stat.close();
                res.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            
            try {
            
                // Requests a garbage collection after each pass.
                System.gc();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            

        }

    }

    /**
     * Both argument parsers run before the constructor, which reads MainParameters.getXml().
     */
    public static void main(String[] args) {

        PropriedadesMain.processarComandos(args);
        MainParameters.processArguments(args);
        
        ImportToXMLDB importer = new ImportToXMLDB();

        importer.process();
        // o eXist embutido deixa threads vivas; sair encerra o banco pelo shutdown hook dele
        System.exit(0);

    }

}
