/*
 * Reads a stored XML file, cuts out the attachment after the infNFe element and takes the serial
 * number from it. It then calls imprimeDanfe on the object bound as LanledorInt in the local RMI
 * registry, passing the XML without the attachment and a table of print parameters that includes
 * the serial.
 */
package testes;

import br.com.lanledor.nfe.util.EnviarNota;
import br.com.lanledor.nfe.util.PropriedadesMain;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;

import nfeimpressao.LanledorInt;

public class ReImprimir {
    public static void main(String args[]) throws Exception {

        PropriedadesMain.processarComandos(args);
        String file = "C:\\cliente_xml.xml";
        String xml = EnviarNota.lerArquivo(file);

        Hashtable<String,String> prop  = new Hashtable<String,String>();
        prop.put("PROTOCOLO","987654321");
        prop.put("PARAMETROSCRIPT1","PDF");
        prop.put("PARAMETROSCRIPT2","PDF");
        prop.put("DATAGERADA","06/11/2010");

        int pos1,pos2;
        pos1 = xml.indexOf("</infNFe>");
        pos2 = xml.indexOf("</NFe>");

        // The attachment runs from the end of </infNFe> to the start of </NFe>; both tags must
        // exist in that order or substring throws. replace removes every occurrence of that text.
        String xmlattach = xml.substring(pos1+"</infNFe>".length(),pos2);

        String xmlnfe = xml.replace(xmlattach,"");


        pos1 = xmlattach.indexOf("<serialNumber>");
        pos2 = xmlattach.length();
        // Assumes the attachment ends with </serialNumber>; for
        // "<b>B</b><serialNumber>S1</serialNumber>" this yields "S1".
        String xmlserial = xmlattach.substring(pos1+"<serialNumber>".length(),pos2-"</serialNumber>".length());

        // For that example the boleto text becomes "<b>B</b><serialNumber></serialNumber>".
        String xmlboleto = xmlattach.replace(xmlserial,"");

        System.out.println(xmlnfe);
        System.out.println(xmlserial);
        System.out.println(xml);

        // boleto
        System.out.println("boleto:"+xmlboleto);

        prop.put("SERIAL",xmlserial);

        System.out.println("Params:"+prop.toString());

        try {
            // With no arguments, getRegistry targets the local host on the default port 1099.
            Registry reg = LocateRegistry.getRegistry();
            LanledorInt tar = (LanledorInt) reg.lookup("LanledorInt");
            tar.imprimeDanfe("12345678901234567890123456789012345678901234","Normal",xmlnfe,prop);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
