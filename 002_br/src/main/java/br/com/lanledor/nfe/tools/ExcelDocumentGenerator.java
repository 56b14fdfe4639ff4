/*
 * Builds an .xls report in the user's home directory from a list of objects, writing one row per
 * EstadoNFe. Each row holds series and number, issuer CNPJ, recipient CNPJ and company name,
 * authorization date, state and key. create must run before generateExcelFile returns anything but
 * null, since create is what sets the output file. fillXMLInfoRow fills one row, taking issuer
 * data from the key parser and the recipient's name from the Empresa DAO. The static main is a
 * separate routine that copies an existing workbook while marking its rows.
 */
package br.com.lanledor.nfe.tools;

import br.com.lanledor.nfe.persistence.DAOGenerico;
import br.com.lanledor.nfe.persistence.Empresa;
import br.com.lanledor.nfe.persistence.EntidadeCnpj;
import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelDocumentGenerator {

	/**
	 * Items of any type; only EstadoNFe entries produce filled rows.
	 */
	protected Vector<Object> infos;
	protected Hashtable<String, String> headerdata;
	protected File fileout;
	private DAOGenerico<EstadoNFe> daoinfo;
	private DAOGenerico<Empresa> daoemp;
	private SimpleDateFormat sdf;
	private boolean islogs;

	public ExcelDocumentGenerator(Hashtable<String, String> headerdata, Vector<Object> infos) {
		this.infos = infos;
		this.headerdata = headerdata;
		this.daoinfo = new DAOGenerico<EstadoNFe>(EstadoNFe.class);
		this.daoemp = new DAOGenerico<Empresa>(Empresa.class);
		this.sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	}

	/**
	 * Fills columns 0 to 6 of the given row; cell 3 is left absent when no company is found, and
	 * cell 4 when the note has no authorization date.
	 */
	public void fillXMLInfoRow(int rownum, Row row, EstadoNFe info) {
		GerenciadorChavesNota key = new GerenciadorChavesNota(info.getId());
		Cell cellserienum = row.createCell(0);
		cellserienum.setCellValue(key.getSerie() + " - " + key.getNumeroNota());

		Cell celldest = row.createCell(1);
		celldest.setCellValue(key.getCnpj());

		String cnpjdest = info.getCnpjDestino();

		// Keeps the text before the first colon, so a value like "123 : name" becomes "123";
		// values without a colon pass through unchanged.
		if (cnpjdest != null && cnpjdest.contains(":")) {
			cnpjdest = cnpjdest.split(":")[0];
			cnpjdest = cnpjdest.trim();
		}

		Cell cellemit = row.createCell(2);
		cellemit.setCellValue(cnpjdest);

		// The company lookup key combines the recipient CNPJ with the note's environment.
		if (info.getCnpjDestino() != null) {
			EntidadeCnpj eCnpj = new EntidadeCnpj(cnpjdest, info.getAmbiente());
			Empresa emp = this.daoemp.buscarPorIdObject(eCnpj);
			if (emp != null) {
				Cell cellrazao = row.createCell(3);
				cellrazao.setCellValue(emp.getNome());
			}
		}
		if (info.getDataAutorizada() != null) {
			try {
				Cell celldata = row.createCell(4);
				celldata.setCellValue(this.sdf.format(info.getDataAutorizada()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Cell cellstatus = row.createCell(5);
		cellstatus.setCellValue(info.getEstado() != null ? info.getEstado().toString() : "");

		Cell cellkey = row.createCell(6);
		// Writes the key with every "NFe" occurrence removed.
		cellkey.setCellValue(info.getId().replace("NFe", ""));

	}

	public void create() {
		try {
			// The file name is fixed, so each call overwrites the previous report.
			String nomearquivo = System.getProperty("user.home") + "/relatorio.xls";
			this.fileout = new File(nomearquivo);

			FileOutputStream out = new FileOutputStream(this.fileout);
			Workbook wb = new HSSFWorkbook();

			Sheet s = wb.createSheet();
			CellStyle cs = wb.createCellStyle();
			CellStyle cs2 = wb.createCellStyle();
			CellStyle cs3 = wb.createCellStyle();
			DataFormat df = wb.createDataFormat();
			Font f = wb.createFont();
			Font f2 = wb.createFont();
			f.setFontHeightInPoints((short) 12);
			f.setColor(HSSFColor.BLUE.index);
			f.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			f2.setFontHeightInPoints((short) 10);
			f2.setColor(HSSFColor.RED.index);
			f2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			f2.setStrikeout(true);

			cs.setFont(f);
			cs.setDataFormat(df.getFormat("#,##0.0"));
			cs2.setDataFormat(HSSFDataFormat.getBuiltinFormat("MM/dd/yyyy"));
			wb.setSheetName(0, "consulta");
			// Widths are in units of 1/256 of a character, so 20 * 200 = 4000 is about 15.6
			// characters wide.
			s.setColumnWidth(0, (int) (20 * 200));
			s.setColumnWidth(1, (int) (20 * 200));
			s.setColumnWidth(2, (int) (28 * 200));
			s.setColumnWidth(3, (int) (60 * 200));
			s.setColumnWidth(4, (int) (28 * 200));
			s.setColumnWidth(5, (int) (28 * 200));
			s.setColumnWidth(6, (int) (68 * 200));


			// Header row 0 is written only when the first EstadoNFe is met, so a list with none
			// yields a sheet with no header.
			boolean isheader = true;
			for (int rownum = 0; rownum < this.infos.size(); rownum++) {
				// Data rows start at index 1, below the header; entries that are not EstadoNFe
				// still get an empty row, leaving gaps.
				Row row = s.createRow((short) (rownum + 1));
				Object info = this.infos.get(rownum);

				if (info instanceof EstadoNFe) {
					if (isheader) {
						Row header = s.createRow(0);
						Cell cheader = header.createCell(0);
						cheader.setCellValue("\"serie - numero\"");
						cheader = header.createCell(1);
						cheader.setCellValue("\"cnpj emitente\"");
						cheader = header.createCell(2);
						cheader.setCellValue("\"cnpj detinatario\"");
						cheader = header.createCell(3);
						cheader.setCellValue("\"razao social detinatario\"");
						cheader = header.createCell(4);
						cheader.setCellValue("\"data autorizacao\"");
						cheader = header.createCell(5);
						cheader.setCellValue("\"status\"");
						cheader = header.createCell(6);
						cheader.setCellValue("\"chave\"");

						isheader = false;
					}
					EstadoNFe xmlinfo = (EstadoNFe) info;
					fillXMLInfoRow(rownum, row, xmlinfo);;
				}

			}

			// Any exception while building or writing is printed and swallowed, so callers get no
			// signal of failure.
			wb.write(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public File generateExcelFile() {

		return this.fileout;
	}

	/**
	 * Opens a fixed workbook and writes a heading into column 16 of its first row. It then prints
	 * every cell of the other rows, marks each of them with "VALIDADA" in column 16, and saves the
	 * result to a second fixed file.
	 */
	public static void main(String[] args) {

		try {

			System.out.println(Double.parseDouble("0"));

			HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream("C:\\teste.xls"));

			HSSFSheet sheet = workbook.getSheetAt(0);

			boolean first = true;
			for (Iterator rows = sheet.rowIterator(); rows.hasNext();) {
				HSSFRow row = (HSSFRow) rows.next();

				if (first) {
					row.createCell(16).setCellValue("Validação CT-e");
					first = false;
					continue;
				}
				for (Iterator cells = row.cellIterator(); cells.hasNext();) {
					HSSFCell cell = (HSSFCell) cells.next();
					System.out.println(cell.toString());
				}

				row.createCell(16).setCellValue("VALIDADA");
			}

			workbook.write(new FileOutputStream(new File("C:\\teste2.xls")));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
