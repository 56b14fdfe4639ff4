/*
 * Writes a PostScript report of note states to a temporary file, and can pass that file to an
 * external command to make a PDF. The constructor opens the temp file and its stream. create()
 * writes the prologue from classpath resources, then one header block per page of LINES_NUMBERS
 * rows and one row per EstadoNFe, then the epilogue, and closes the stream. generatePDF() must run
 * after create(), because it only passes the finished file's path to the command. Header values
 * come from fixed keys in the headerdata table.
 */
package br.com.ixdeno.ttinfe.printer;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.ixdeno.sefaz.log.MyLogger;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.ixdeno.sefaz.util.MainParameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A partir dos dados de cabecalho e uma lista de notas com suas informacoes respectivas,
 * cria um arquivo PS que pode ser utilizado para gerar um documento PDF, com as consultas
 * do relatorio.
 */
public class PSGeneratorPrinter {

	/**
	 * Rows per page; create() uses it both to break pages and to compute the page total.
	 */
	public static int LINES_NUMBERS = 60;
	private PrintStream psstream;
	private File file;
	private int number = 1;
	private Hashtable<String,String> headerdata;
	private Vector<EstadoNFe> infos;

	public PSGeneratorPrinter(Hashtable<String, String> headerdata, Vector<EstadoNFe> infos) {
		this.headerdata = headerdata;
		this.infos = infos;
		try
        {
            // This temp file holds the PostScript output; generatePDF() later gives its path to
            // the converter command.
            file = File.createTempFile("tmp_relatorio",".ps");
            psstream = new PrintStream(file);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	public File create() {
		startDocument();

        int counter = 0;
        int i = 0;
        int headerpos = 800;
        int linepos = 550;

        int pagenumber = 1;
        // Integer division: 130 rows give 1 + 130/60 = 3 pages.
        int totalpages = 1 + infos.size() / LINES_NUMBERS;

        boolean firstpage = true;

        for (EstadoNFe info : infos) {
            // toda vez que o contador de linhas é zero (indicando uma nova pagina), cria o cabecalho
            // e zera o contador de linhas para uma nova folha
            if (counter % LINES_NUMBERS == 0) {
            	// Each page after the first must be ended with showpage before the next page's
            	// setup; on the first page there is nothing to end yet.
            	if (!firstpage) {
	                psstream.append("showpage\n\n");
	                pagenumber++;
            	}
                createInitPage(pagenumber);
                fillHeader(headerpos,
                		headerdata.get("dataconsulta"),
                		pagenumber+"",
                		totalpages+"",
                		headerdata.get("emitente"),
                		headerdata.get("destinatario"),
                		headerdata.get("datainicio"),
                		headerdata.get("datafim"));
                // Resetting i makes each page's rows start again just below the header.
                i = 0;
                counter = 0;
                firstpage = false;
            }
            // Rows step down 7 units from 550, so the first row on a page sits at 543 and the 60th
            // at 130.
            i += 7;
            // a cada loop atualiza a posicao da proxima linha
            // e escreve a linha da nota
            fillLine(linepos -  i, info);
            counter ++;
        }

        endDocument();
        return null;
    }

    /**
     * The order matters: the shared prolog comes first, then a PostScript form named consulta
     * whose PaintProc draws the consulta.eps content, then the consulta.prop definitions, and last
     * the DSC end-of-prolog marker before any page. The pop discards the form dictionary that
     * PaintProc receives.
     */
    private void startDocument() {
        toStream(psstream,readLocalResource("prologo.ps"));

        psstream.println("/consulta");
        psstream.println("<< /FormType 1");
        psstream.println("/BBox [ 0 0 842 842 ]");
        psstream.println("/Matrix [ 1 0 0 1 0 0 ]");
        psstream.println("/PaintProc");
        psstream.println("{ pop");

        toStream(psstream,readLocalResource("consulta.eps"));
        psstream.println("} bind");
        psstream.println(">> def");

        toStream(psstream,readLocalResource("consulta.prop"));
        psstream.println("%%EndProlog\n");
    }

    /**
     * Opens a DSC page comment, then calls the page orientation and blank-form procedures for that
     * page.
     */
    private void createInitPage(int number) {
        psstream.println("%%Page: " + number + " " + infos.size() / LINES_NUMBERS);
        psstream.println("orientacao_consulta_inicial");
        psstream.println("consulta_R_inicial_formulario");
    }

    /**
     * Each value becomes an escaped PostScript string, pushed before the procedure that places it
     * on the page.
     */
    private void fillHeader(float initpos,
    		String dataconsulta,
    		String paginanumero,
    		String totalpagina,
    		String emitente,
    		String destinatario,
    		String datainicio,
    		String datafim) {
        psstream.println(" (" + psString(dataconsulta) + ") consulta_data_consulta");
        psstream.println(" (" + psString(paginanumero) + ") consulta_numero_pagina");
        psstream.println(" (" + psString(totalpagina) + ") consulta_total_pagina");
        psstream.println(" (" + psString(emitente) + ") consulta_emitente");
        psstream.println(" (" + psString(destinatario) + ") consulta_destinatario");
        psstream.println(" (" + psString(datainicio) + ") consulta_data_inicio");
        psstream.println(" (" + psString(datafim) + ") consulta_data_final");
    }

    /**
     * Escapes backslash and both parentheses so any text forms a valid PostScript literal string;
     * for example a(b) becomes a\(b\). A null value prints as the text null.
     */
    private static String psString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '(' || c == ')') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * fillLine() uses dfh to format the protocol's date part and sdf2 to parse it.
     */
    private SimpleDateFormat dfh =
		new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    private SimpleDateFormat sdf2 =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Writes one row. Each field is a y-position, an escaped string and the procedure that draws
     * that column. The serie and note number come from parsing the note id with
     * GerenciadorChavesNota.
     */
    private void fillLine(float initpos, EstadoNFe info) {
    	GerenciadorChavesNota key = new GerenciadorChavesNota(info.getId());

        psstream.println(initpos + " (" + psString(key.getSerie()) + " - " + psString(key.getNumeroNota()) + ") consulta_numero_serie");

        String cnpjdestilong = info.getCnpjDestino();
        psstream.println(initpos + " (" + psString(cnpjdestilong) + ") consulta_cnpj");

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        psstream.println(initpos + " (" + psString(sdf.format(info.getDataGerada())) + ") consulta_data_envio");

        // The protocol is split at |; its second part is read as yyyy-MM-dd'T'HH:mm:ss and
        // reprinted as dd/MM/yyyy HH:mm:ss. If there is no second part, or it fails to parse,
        // result keeps the raw protocol. A null protocol leaves null, which prints as empty.
        String result = " ";
        try {
        	result = info.getProtocolo();
        	String[] partes = result.split("\\|");
        	result = dfh.format(sdf2.parse(partes[1]));
        }catch (Exception e) {
        	e.printStackTrace();
        }
        // Every occurrence of the literal text null is removed here, not only a null reference.
        if(result != null){
        	result = result.replace("null", "");
        }else{
        	result = "";
        }
        psstream.println(initpos + " (" + psString(result) + ") consulta_data_auto");

        // Uses the same split but keeps the part before the first |; a protocol with no | is used
        // whole.
        result = " ";
        try {
        	result = info.getProtocolo();
        	String[] partes = result.split("\\|");
        	result = partes[0];
        }catch (Exception e) {
        	e.printStackTrace();
        }
        if(result != null){
        	result = result.replace("null", "");
        }else{
        	result = "";
        }
        psstream.println(initpos + " (" + psString(result) + ") consulta_protocolo");

        // State names print without their _SEMXML suffix, so both variants of a state look the
        // same.
        psstream.println(initpos + " (" + psString(info.getEstado().toString().replace("_SEMXML", "")) + ") consulta_estado");

    }

    /**
     * Ends the last page, which the loop in create() never ends; with an empty list this showpage
     * is written with no page started. Closing the stream flushes the file for generatePDF().
     */
    private void endDocument() {
        psstream.append("showpage\n");
        toStream(psstream,readLocalResource("epilogo.ps"));
        psstream.close();
    }

    /**
     * Reads a text resource line by line from the resources folder beside this class on the
     * classpath, using the platform charset. On a read error it prints the error and returns the
     * lines read so far.
     */
    private ArrayList<String> readLocalResource(String arquivo) {
    	String linha = null;
        ArrayList<String> lista = new ArrayList<String>();
        InputStream is = PSGeneratorPrinter.class.getResourceAsStream("resources/"+arquivo);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        try {
            while ((linha = reader.readLine()) != null) {
                lista.add(linha);
            }
        }catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            reader.close();
        }catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            is.close();
        }catch (IOException ex) {
            ex.printStackTrace();
        }

        return lista;
    }

    /**
     * Creates the output temp file and runs the configured command with the PS path and the PDF
     * path as arguments. It returns as soon as the process starts, so the PDF may still be being
     * written; on any exception it returns null.
     */
    public File generatePDF() {
        try
        {
            File fileout = File.createTempFile("relatorio",".pdf");
            Runtime runtime = Runtime.getRuntime();

            String command =  MainParameters.getPfx()+" "+file.getAbsolutePath() + " " + fileout.getAbsolutePath();
            MyLogger.getLog().info("DOS Command ps2pdf:"+command);

            runtime.exec(command);

            return fileout;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private void toStream(PrintStream out, ArrayList<String> lista) {
        for (String linha : lista) {
            out.println(linha);
        }
    }
}
