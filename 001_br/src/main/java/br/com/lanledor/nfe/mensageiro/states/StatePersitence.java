/*
 * Keeps an operating mode (MODO_OP) per CNPJ in a text file of key=value lines. The file is loaded
 * lazily into a Hashtable on the first getState or setState, and every setState rewrites the whole
 * file. getState returns NORMAL for an unknown key and records that default only in memory, so it
 * reaches the file with the next setState. The table is created before the file is opened, so
 * after a failed load it stays empty but non-null. The failing getState call creates the file and
 * returns null, and later calls skip loading.
 */
package br.com.lanledor.nfe.mensageiro.states;

import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class StatePersitence {

    private String statefile;
    private Hashtable<String, MODO_OP> modes;

    public StatePersitence(String file) {
        statefile = file;
    }

    private void loadStates() throws Exception {
        modes = new Hashtable<String, MODO_OP>();
        FileInputStream f = new FileInputStream(statefile);
        DataInputStream dis = new DataInputStream(f);
        for (String line = dis.readLine(); line != null; line = dis.readLine()) {
            // For a line such as "12343 = NORMAL" the trimmed parts give key "12343" and mode
            // NORMAL. A line with no '=', blank lines included, makes parts[1] throw, which ends
            // the load and keeps only the entries read before it.
            String[] parts = line.split("=");
            String cnpj = parts[0].trim();
            String estado = parts[1].trim();
            MODO_OP modo = null;
            // valueOf throws for a name that is not a MODO_OP constant, so such lines are skipped
            // silently.
            try {
                modo = MODO_OP.valueOf(estado);
            } catch (Exception e) {
            }
            if (modo != null) {
                modes.put(cnpj, modo);
            }
        }
    }

    private void loadFile() {
        ResourceBundle bundle = ResourceBundle.getBundle(statefile);
        Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String state = bundle.getString(key);
            MODO_OP mod = MODO_OP.valueOf(state);
            modes.put(key, mod);
        }
    }

    /**
     * The whole table is written back on each call, in Hashtable iteration order and not insertion
     * order, and this replaces the previous contents.
     */
    private void writeFile() throws Exception {
        FileWriter fw = new FileWriter(statefile);
        for (String cnpj : modes.keySet()) {
            MODO_OP modo = modes.get(cnpj);
            fw.write(cnpj + "=" + modo.toString() + "\n");
        }
        fw.close();

    }

    public MODO_OP getState(String cnpj) {
        if (modes == null) {
            try {
                loadStates();
            } catch (Exception e) {
                e.printStackTrace();
                File f = new File(statefile);
                try {
                    f.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // This null is returned only for the call whose load failed, and callers must
                // handle it as well as a real mode.
                return null;
            }
        }
        MODO_OP modo = modes.get(cnpj);
        if (modo == null) {
            modo = MODO_OP.NORMAL;
            modes.put(cnpj, modo);
        }
        return modo;
    }

    public void setState(String cnpj, MODO_OP modo) {
        if (modes == null) {
            try {
                loadStates();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If loading failed, the table is still empty and non-null, so this put and the write that
        // follows create the file holding just this entry.
        modes.put(cnpj, modo);
        try {
            writeFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // Uses the first argument as the state file path, or "estados.txt" in the working
        // directory when none is given.
        StatePersitence sp = new StatePersitence(args.length > 0 ? args[0] : "estados.txt"); // the manager's file, in its folder
        System.out.println(sp.getState("123432"));
        sp.setState("12343", br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP.NORMAL);
        System.out.println(sp.getState("12343"));
    }
}
