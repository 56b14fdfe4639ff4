/*
 * In-memory JasperReports data source that holds rows as positional value lists and reads them
 * through a cursor that next advances.
 */
package br.com.lanledor.nfe.danfe;

import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JRDataSourceGeneric implements JRDataSource {
	/**
	 * The cursor starts before the first row, so next must be called before getFieldValue.
	 */
	private int m_nIdx = -1;
	private Vector<Vector> v = new Vector<Vector>();
	private Vector<String> fields = new Vector<String>();

	public void add(Object... valores) {
		Vector rec = new Vector();
		for (Object item : valores) {
			rec.add(item);
		}
		v.add(rec);
	}

	public Object getFieldValue(JRField field) throws JRException {
		Object value = null;
		// An unknown field name claims the next free column, so the argument order passed to add
		// must match the order in which the report first reads its fields. If the report reads A
		// then B, add(a, b) maps a to A and b to B.
		int columnIndex = fields.indexOf(field.getName());
		if (columnIndex < 0) {
			columnIndex = fields.size();
			fields.add(field.getName());
		}
		Vector currRec = v.elementAt(m_nIdx);
		if (currRec != null && columnIndex < currRec.size())
			value = currRec.elementAt(columnIndex);
		return value;
	}

	public boolean next() throws JRException {
		m_nIdx++;
		if (m_nIdx < v.size())
			return true;
		else
			return false;
	}
}
