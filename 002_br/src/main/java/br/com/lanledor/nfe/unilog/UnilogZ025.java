/*
 * Holds order fields taken from a pipe-delimited line that starts with UNILOG inside an error
 * text. parseFromMotivo is the builder, and it returns null when the text is null or has no such
 * line.
 */
package br.com.lanledor.nfe.unilog;

public class UnilogZ025 {
	
	public String orderNumber;
	public String orderDate; 
	public String orderSeries; 
	public String orderType;
	public String customerCnpj; 
	public String customerName; 
	public String carrierCnpj;
	
	public static UnilogZ025 parseFromMotivo(String motivoErro) {
		if (motivoErro == null) {
			return null;
		}
		
		// Splits on any line break. The first trimmed line starting with UNILOG in any case is
		// used.
		String[] lines = motivoErro.split("\\R");
		String line = "";
		boolean found = false;
		
		for (String s: lines) {
			line = s == null ? "" : s.trim();
			if (!line.isEmpty() && line.toUpperCase().startsWith("UNILOG")) {
				found = true;
				break;
			}
		}
		if (!found) {
			return null;
		}
		
		// The limit of -1 keeps trailing empty fields, so field positions stay fixed. A lone "?"
		// becomes empty.
		String[] tok = line.split("\\|", -1); 
		for (int k = 0 ; k < tok.length; k++) {
			if (tok[k] != null) {
				tok[k] = tok[k].trim();
				if ("?".equals(tok[k])) {
					tok[k] = "";
				}
			}
		}
		
		// a linha pode trazer o prefixo UNILOG repetido
		int idx = line.toUpperCase().contains("UNILOG|UNILOG") ? 2 : 1;
		
		UnilogZ025 unilog = new UnilogZ025();
		
		// Each guard checks a fixed minimum token count. For "UNILOG|A|B", tok has 3 entries, so
		// orderNumber becomes "A" and orderDate stays null.
		unilog.orderNumber = tok.length > 2 ? tok[idx+0] : null;
		unilog.orderDate = tok.length > 3 ? tok[idx+1] : null;
		unilog.orderSeries = tok.length > 4 ? tok[idx+2] : null;
		unilog.orderType = tok.length > 5 ? tok[idx+3] : null;
		unilog.customerCnpj = tok.length > 6 ? tok[idx+4] : null;
		unilog.customerName = tok.length > 7 ? tok[idx+5] : null;
		unilog.carrierCnpj = tok.length > 8 ? tok[idx+6] : null;
		
		return unilog;
	}

}
