/*
 * Builds a lot XML string from fixed values and an empty vector with XMLFactory.montarLote, writes
 * it to a file and prints its length. Write errors are printed.
 */
package testes;

import br.com.lanledor.nfe.util.xml.XMLFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class Teste4 {
    public static void main(String args[]) {
        String str = XMLFactory.montarLote("123", new Vector(),"1234567890");
        try{
        FileWriter fw = new FileWriter("/home/usuario/teste.tx");
        fw.write(str);
        fw.close();
        System.out.println("->"+str.length());
                }catch(IOException e){e.printStackTrace();}

    }
}
