/*
 * Reads a space-separated text file line by line into a table that maps a cleaned identifier,
 * taken from each line's second-to-last field, to the line's last field. main separately parses a
 * fixed timestamp with SimpleDateFormat and prints it and the current time in GMT form.
 */
package testes;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class CriarXML {
    private String nomeArquivo;
    /**
     * Maps a cleaned identifier to a name; a repeated identifier overwrites the earlier entry, and
     * Hashtable rejects null keys or values.
     */
    private Hashtable<String, String> nf;

    public CriarXML(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
        this.nf = new Hashtable<String, String >();
    }

    /**
     * Strips dots, slashes and hyphens, then drops the first remaining character, so "x1.2/3-4"
     * becomes "x1234" and then "1234". If stripping leaves an empty string, substring(1) throws.
     */
    private void adicionar(String cnpjRaw, String nome) {
        cnpjRaw = cnpjRaw.replace(".","");
        cnpjRaw = cnpjRaw.replace("/","");
        cnpjRaw = cnpjRaw.replace("-","");
        cnpjRaw = cnpjRaw.substring(1);
        System.out.println(":"+cnpjRaw);
        this.nf.put(cnpjRaw,nome);
    }

    public void lerArquivo() {
        try {
            FileReader fr = new FileReader(this.nomeArquivo);
            BufferedReader br = new BufferedReader(fr);
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                String campos[] = line.split(" ");
                System.out.println("l"+campos.length);
                // Each line needs at least fifteen fields, or this index throws an exception that
                // the catches below do not handle.
                System.out.println("->"+campos[14]);

                this.adicionar(campos[campos.length-2],campos[campos.length-1]);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("->"+nf);

    }

    public static void main(String args[]) {
        String date = "2009-01-15 10:00";
        // hh is a 1–12 hour field and the pattern has no AM/PM part, so an hour such as 10 is read
        // as a morning hour.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        Date d = f.parse(date, new ParsePosition(0));
        System.out.println(d.toGMTString());

        System.out.println(Calendar.getInstance().getTime().toGMTString());
    }

}
