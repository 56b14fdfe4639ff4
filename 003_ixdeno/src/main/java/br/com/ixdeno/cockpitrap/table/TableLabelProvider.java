/*
 * Supplies the text, icons and row colors for a JFace table whose rows are EstadoNFe objects. Each
 * method casts the element to EstadoNFe, then branches on the column index or on the row's state
 * and operation mode. Columns 9, 11, 12 and 13 show empty text and carry status icons from
 * getColumnImage instead. Column 8 text may come from a remote call made through ClientSession,
 * and column 10 parses the pipe-separated outros field. The only state kept between calls is the
 * date formatter.
 */
package br.com.ixdeno.cockpitrap.table;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.persistence.EstadoNFe.ESTADO_NFE;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.lanledor.nfe.util.PropriedadesSistema.MODO_OP;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;
import br.com.ixdeno.cockpitrap.util.XMLUtil;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class TableLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider	{

	/**
	 * Formats the sent and authorized dates of columns 3 and 4 as day/month/year with 24-hour
	 * time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		EstadoNFe estado = (EstadoNFe) element;
		// Column 9 shows the yes icon only for authorized rows whose outros text contains
		// MINIDANFE, and no icon otherwise. If an exception is caught here, control falls through
		// the later checks and ends at the final return null.
		if(columnIndex==9  && estado.getEstado().equals(ESTADO_NFE.AUTORIZADA)){
			try {
				Image image = null;
				if(estado.getOutros() != null && estado.getOutros().indexOf("MINIDANFE") > -1) {
					image = LoadImages.loadImage("signed_yes.gif");
				}
				return image;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(columnIndex==11  && estado.getEstado().equals(ESTADO_NFE.AUTORIZADA)){
			Image image = null;
			// S gives the yes icon and N gives the no icon. A null or any other value leaves the
			// cell without an icon.
			if(estado.getEmailDest() != null){
				if(estado.getEmailDest().equals("S")){
					image = LoadImages.loadImage("signed_yes.gif");
				}
				else{
					if(estado.getEmailDest().equals("N")){
						image = LoadImages.loadImage("signed_no.gif");
					}	
				}
			}	
			return image;
		}
		if(columnIndex==12  && estado.getEstado().equals(ESTADO_NFE.AUTORIZADA)){
			Image image = null;
			// Uses the same S/N rule as column 11, applied to the transport email flag.
			if(estado.getEmailTrans() != null){
				if(estado.getEmailTrans().equals("S")){
					image = LoadImages.loadImage("signed_yes.gif");
				}
				else{
					if(estado.getEmailTrans().equals("N")){
						image = LoadImages.loadImage("signed_no.gif");
					}	
				}
			}	
			return image;
		}
		// Unlike columns 9, 11 and 12, this column does not require the row itself to be
		// authorized. It shows yes when the correction-letter value equals AUTORIZADA, no for any
		// other non-null value, and nothing when the value is null.
		if(columnIndex==13 ){
				Image image = null;
				if(estado.getCartacorrecao() != null){
					if(!estado.getCartacorrecao().equals(ESTADO_NFE.AUTORIZADA)){
						image = LoadImages.loadImage("signed_no.gif");
					}
					else{
						image = LoadImages.loadImage("signed_yes.gif");
					}	
				}	
				return image;
		}
		return null;
	}

	/**
	 * Each column block sets result on its own. Any index not handled below returns null.
	 */
	public String getColumnText(Object element, int columnIndex) {
		EstadoNFe row = (EstadoNFe) element;
		String result = null;
		if (columnIndex == 0) {
			try {
				// Parses the row id as a note key to show "serie - numero". If parsing fails for
				// any reason, the raw id is shown instead.
				GerenciadorChavesNota key = new GerenciadorChavesNota(row.getId());
				result = key.getSerie()+" - "+key.getNumeroNota();
			} 
			catch (Exception e) {
				result = row.getId();
			}	
		}
		if (columnIndex == 1) {	
			result = row.getCnpj();
		}
		if (columnIndex == 2) {	
			if(row.getCnpjDestino() != null){
				result = row.getCnpjDestino();
			}
			else{
				result = "";
			}	
		}
		if (columnIndex == 3) {	
			if(row.getDataEnviada() == null){
				result = "";
			}
			else{
				result = sdf.format(row.getDataEnviada());
			}	
		}
		if (columnIndex == 4) {	
			if(row.getDataAutorizada() == null){
				result = "";
			}
			else{
				result = sdf.format(row.getDataAutorizada());
			}	
		}	
		if (columnIndex == 5) {
			if(row.getEstado() == null){
				result = "";
			}
			else{
				result = row.getEstado().toString();
			}	
		}
		// Read for every column but used only by column 7.
		String motiv = row.getOutros();
		if (columnIndex == 6) {	
			String xml 	= row.getXmlString();
			// Takes the vNF tag value from the stored XML. A missing tag yields an empty cell.
			result 		= XMLUtil.getValueByTag(xml, "vNF");
			
			if(result == null){
				result = "";
			}	
		}
		if (columnIndex == 7) {
			if(motiv != null){
				// Shows the third pipe field, so "A|B|C" displays C. Fewer than three fields gives
				// an empty cell.
				String split [] = motiv.split("\\|");
				if(split.length>=3)	{
					result = split[2];
				}	
				else{
					result = "";
				}
			}	
			else{
				result = "";
			}
		}
		if (columnIndex == 8) {
			result = "";
			// Only for cancelled, inutilized or denied rows, a remote status lookup runs each time
			// the cell is rendered. Because result starts empty, the text reads " - " followed by
			// the status. A RemoteException leaves the cell empty.
			if(row.getEstado().equals(ESTADO_NFE.CANCELADA) || 
			   row.getEstado().equals(ESTADO_NFE.INUTILIZADA) || 
			   row.getEstado().equals(ESTADO_NFE.USO_DENEGADO)){
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("statuscancel", row.getId());
				
				try {
					Hashtable<String, Object> result1 = ClientSession.getInstance().getManagerproxy().genericRemoteCall(params, ClientSession.getInstance().getAmbiente(), ClientSession.getInstance().getUser().getId());
					if(result1!=null){
						result = result + " - " +result1.get("status");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
			}			
		}
		// Columns 9 and 11 to 13 get empty text because getColumnImage supplies their content.
		if (columnIndex == 9) {
			result = "";
		}	
		if (columnIndex == 10) {
			String outros = row.getOutros();
			if (outros == null || outros.equals("")) {
				return "";
			}
			
			// The -1 limit keeps trailing empty fields. For example, "X|" splits into two fields
			// with an empty serial, so the cell shows just X.
			String[] v = row.getOutros().split("\\|", -1);
			if (v.length < 2) {
				return "";
			}
			
			String tipo = v[0];
			String serial = v[1];
			String valor = "";
			valor = tipo;
			if (serial == null || serial.trim().isEmpty()) {
				return valor;
			}
			// For example, "SITE|123" becomes "SITE - 123".
			if (tipo.toUpperCase().contains("ANYM") || 
				tipo.toUpperCase().contains("OLIST") || 
				tipo.toUpperCase().contains("SITE")) {
				valor += " - " + serial.trim();
			}
			
			// for UNILOG entries whose second field is also UNILOG, the serial is in the third field
			if (tipo.toUpperCase().contains("UNILOG") &&
				serial.toUpperCase().contains("UNILOG") && v.length > 2) {
				// "UNILOG|UNILOG|987" yields "UNILOG - 987", while "UNILOG|55" falls to the next
				// branch and yields "UNILOG - 55".
				valor += " - " + v[2].trim();
			} else if (tipo.toUpperCase().contains("UNILOG")) {
				valor += " - " + serial.trim();
			}

			return valor;
		}
		if (columnIndex == 11) {
			result = "";
		}	
		if (columnIndex == 12) {
			result = "";
		}	
		if (columnIndex == 13) {
			result = "";
		}	
		if (columnIndex == 14) {
			// The two contingency modes get short labels. Every other mode uses its enum text.
			if(row !=null && row.getModoOperacao() != null){
				if(row.getModoOperacao().equals(MODO_OP.CONTINGENCIA_DPEC)){
					result = "DPEC";
				}
				else if(row.getModoOperacao().equals(MODO_OP.CONTINGENCIA_SCAN)){
					result = "SCAN";
				}
				else{
					result = row.getModoOperacao().toString();
				}
			}
			else{
				result = "";
			}
		}	
		if (columnIndex == 15) {	
			// Column 15 repeats the raw id so the full key stays visible.
			result = row.getId();
		}	
		return result;
	}

	@Override
	public Color getBackground(Object element) {
		EstadoNFe info = (EstadoNFe)element;
		// Display.getCurrent() requires this to run on the UI thread. White stays when no branch
		// below matches, for example an authorized row in a mode not listed.
		Color color		= Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		if(info.getEstado().equals(ESTADO_NFE.ENVIADA)){
			color = new Color(Display.getCurrent(), 255, 255, 0);
		}
		else if(info.getEstado().equals(ESTADO_NFE.AUTORIZADA)){
			// Authorized rows are shaded green by mode: system green for normal, contingency and
			// SVC modes, and custom greens for SCAN, EPEC and DPEC.
			if(info.getModoOperacao().equals(MODO_OP.NORMAL) || info.getModoOperacao().equals(MODO_OP.CONTINGENCIA) || info.getModoOperacao().equals(MODO_OP.SVC_AN) || info.getModoOperacao().equals(MODO_OP.SVC_RS)){
				color = Display.getCurrent().getSystemColor(SWT.COLOR_GREEN);
			}	
			if(info.getModoOperacao().equals(MODO_OP.CONTINGENCIA_SCAN)){
				color = new Color(Display.getCurrent(), 24, 188, 73); 
			}	
			if(info.getModoOperacao().equals(MODO_OP.CONTINGENCIA_EPEC)){
				color = new Color(Display.getCurrent(), 24, 188, 73);
			}	
			if(info.getModoOperacao().equals(MODO_OP.CONTINGENCIA_DPEC)){
				color = new Color(Display.getCurrent(), 0, 176, 80); 
			}			
		}	
		else if( !(info.getEstado().equals(ESTADO_NFE.GERADA) || info.getEstado().equals(ESTADO_NFE.EPEC_AUTORIZADO))){
			if (info.getEstado().equals(ESTADO_NFE.DPEC_ENVIADO) ||
			    info.getEstado().equals(ESTADO_NFE.PROBLEMAS_DPEC_ENVIADO)) 
			{
				color = new Color(Display.getCurrent(), 0, 255, 255); 
			} 
			else if ( info.getEstado().equals(ESTADO_NFE.TENTANDO_ENVIO)) {
				color = new Color(Display.getCurrent(), 0, 51, 204);
			}
			else if(!(info.getEstado().equals(ESTADO_NFE.INUTILIZADA) || info.getEstado().equals(ESTADO_NFE.ERRO_INUTILIZACAO))){
				if(info.getEstado().equals(ESTADO_NFE.ERRO_ENVIO)){
					color = new Color(Display.getCurrent(), 51, 204, 255);
				}
				else if(info.getEstado().equals(ESTADO_NFE.ERRO_VALIDACAO)){
					color = new Color(Display.getCurrent(), 250, 98, 123); 
				}
				else if(info.getEstado().equals(ESTADO_NFE.ERRO_ESQUEMA) || info.getEstado().equals(ESTADO_NFE.ERRO_ESQUEMA_LOTE)){
					color = new Color(Display.getCurrent(), 253, 181, 193); 
				}
				else if(info.getEstado().equals(ESTADO_NFE.ERRO_CANCELAMENTO) || info.getEstado().equals(ESTADO_NFE.CANCELADA)){
					color = new Color(Display.getCurrent(), 255, 124, 128);
				}
				else{
					color = Display.getCurrent().getSystemColor(SWT.COLOR_RED);
				}					
			}
			else{
				color = new Color(Display.getCurrent(), 247, 151, 9);
			}	
		}
		else{
			// GERADA and EPEC_AUTORIZADO rows are shaded by mode: gray for normal and SVC, dark
			// green for CONTINGENCIA, and purple for DPEC and EPEC.
			if(info.getModoOperacao().equals(MODO_OP.NORMAL) || info.getModoOperacao().equals(MODO_OP.SVC_AN) || info.getModoOperacao().equals(MODO_OP.SVC_RS)){
				color = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY); 
			}
			if(info.getModoOperacao().equals(MODO_OP.CONTINGENCIA)){
				color = new Color(Display.getCurrent(), 33, 109, 62); 
			}	
			if(info.getModoOperacao().equals(MODO_OP.CONTINGENCIA_DPEC)){
				color = new Color(Display.getCurrent(), 119, 81, 119); 
			}	
			if(info.getModoOperacao().equals(MODO_OP.CONTINGENCIA_EPEC)){
				color = new Color(Display.getCurrent(), 119, 81, 119); 
			}	
		}	
		return color;
	}


	@Override
	public Color getForeground(Object element) {
		EstadoNFe info = (EstadoNFe)element;
		Color color		= Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		// White text keeps TENTANDO_ENVIO rows readable on the dark blue background set in
		// getBackground.
		if(info.getEstado().equals(ESTADO_NFE.TENTANDO_ENVIO)){
			color = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		}
		return color;
	}	
}
