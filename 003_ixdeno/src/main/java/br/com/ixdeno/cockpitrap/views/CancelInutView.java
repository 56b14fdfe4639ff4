/*
 * Builds an Eclipse view with two forms side by side: one cancels a note and the other handles
 * inutilização of a number range. Both forms are prefilled from ClientSession. The note selected
 * in the session fills the cancellation key and the serie-number label, and the session's CNPJ
 * list fills a read-only combo. Each Confirmar button hands this view to its own CancelEvent, and
 * the view exposes its widgets through public getters. restart() writes into widgets built by
 * createPartControl, so it only works after that method has run.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.lanledor.nfe.util.GerenciadorChavesNota;
import br.com.ixdeno.cockpitrap.events.CancelEvent;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;
import br.com.ixdeno.cockpitrap.util.SystemProperties;

import java.nio.charset.Charset;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class CancelInutView extends ViewPart{

	private Text keyXml;
	
	private Text uf;
	
	private Text serie;
	
	private Text nInicial;
	
	private Text nFinal;
	
	private Combo ambient2;
	
	private Text just;
	
	private Text ano;
	
	private Text justinut;
	
	/**
	 * Shows the serie and number of the session's selected note, and stays empty when no note is
	 * selected.
	 */
	private Label label2;
	
	/**
	 * Read-only, so only CNPJs taken from the session can be chosen.
	 */
	private Combo cnpjcombo;
	
	
	@Override
	protected void setTitleImage(Image titleImage) {
		titleImage = LoadImages.loadImage("delete_obj.gif");
		super.setTitleImage(titleImage);
	}

	@Override
	public void createPartControl(Composite parent) {
		
		// The parent holds only the grid composite, so this fill layout gives that grid the whole
		// view area.
		FillLayout fl = new FillLayout(SWT.VERTICAL|SWT.WRAP);
		parent.setLayout(fl);
		
	    Composite grid = new Composite(parent,SWT.NONE);
	    
	    GridLayout gl = new GridLayout(2,false);
		grid.setLayout(gl);
		
		GridData gridCancel = new GridData();
		// Spanning both columns puts the title on its own row, leaving the two groups side by side
		// on the row below.
		gridCancel.horizontalSpan = 2;
		
		Label l = new Label(grid,SWT.CENTER);
		l.setText("Cancelamento e Inutilização");
		l.setLayoutData(gridCancel);
	    
	    Group groupDados = new Group(grid,SWT.NONE);
	    groupDados.setText("Cancelamento");
	    
	    GridLayout ggl = new GridLayout(2,false);
		groupDados.setLayout(ggl);
		
		GridData gridLabelSerie = new GridData();
		// Top alignment keeps the cancellation group at the top of its cell when the taller
		// inutilização group stretches the row.
		gridLabelSerie.verticalAlignment = SWT.TOP;
		groupDados.setLayoutData(gridLabelSerie);
		
		Label l1 = new Label(groupDados,SWT.NONE);
		l1.setText("Serie - Numero: ");
		
		label2 = new Label(groupDados,SWT.NONE);
		
		// The selected note may be null when nothing is selected; in that case label2 and keyXml
		// are left empty.
		EstadoNFe xmldata = ClientSession.getInstance().getXmlSel();
				
		if(xmldata!=null){
			// The serie and number are parsed out of the note id rather than typed by the user.
			GerenciadorChavesNota chave = new GerenciadorChavesNota(xmldata.getId());
			label2.setText(chave.getSerie() + " - " + chave.getNumeroNota());
			label2.setFont(SystemProperties.FONT_BOLD);
		}
		
		
		Label labelKey = new Label(groupDados,SWT.NONE);
		labelKey.setText("Chave Nota");
		
		keyXml = new Text(groupDados,SWT.BORDER);
		GridData gdkey = new GridData();
		gdkey.widthHint = 300;
		keyXml.setLayoutData(gdkey);
		
		// Every "NFe" occurrence is removed, so an id made of NFe followed by the key digits
		// leaves only the digits.
		if(xmldata!=null)
			keyXml.setText(xmldata.getId().replace("NFe", ""));
		
		Label labelJust = new Label(groupDados,SWT.NONE);
		labelJust.setText("Justificativa");
		
		just = new Text(groupDados, SWT.BORDER | SWT.MULTI);
		just.setLayoutData(new GridData(300, 60));
		// getBytes uses the JVM default charset, so the converted text depends on that setting,
		// while plain ASCII text comes back unchanged; the conversion runs again each time focus
		// leaves the field.
		just.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				String st = just.getText();
				// Re-decode the platform-encoded bytes as ISO-8859-1
				just.setText(new String(st.getBytes(),Charset.forName("ISO-8859-1")));
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				
			}
		});
				
		Button button = new Button(groupDados, SWT.NONE);
		button.setText("Confirmar");
		// The true flag tells CancelEvent that this button is on the cancellation form.
		button.addSelectionListener(new CancelEvent(this, true));
		
		Button bClear = new Button(groupDados,SWT.NONE);
		bClear.setText("Limpar");
		bClear.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Only the typed fields are cleared; label2 keeps the serie-number of the selected
				// note.
				keyXml.setText("");
				just.setText("");
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
								
			}
		});
		
		// These two blank labels fill the row after the buttons in the two-column grid; the
		// variable is reused, so only the second label gets the tiny bold font.
		Label lb = new Label(groupDados,SWT.NONE);
		lb  = new Label(groupDados,SWT.NONE);
		lb.setFont(SystemProperties.TINY_FONT_BOLD);
				
		Group groupInutilizacao = new Group(grid,SWT.NONE);
	    groupInutilizacao.setText("Inutilizacao");
	    
	    GridLayout inutLayout = new GridLayout(2,false);
	    groupInutilizacao.setLayout(inutLayout);
	    
	    new Label(groupInutilizacao,SWT.NONE).setText("UF");
	    uf = new Text(groupInutilizacao,SWT.BORDER);
	    // Capped at two characters for the UF abbreviation.
	    uf.setTextLimit(2);
	    
	    Label label1 = new Label(groupInutilizacao, SWT.NONE);
	    label1.setText("CNPJ");
	    cnpjcombo = new Combo(groupInutilizacao,SWT.READ_ONLY);
	    Vector<String> cnpjUser = ClientSession.getInstance().getCnpjs();
	    for(String cnpj : cnpjUser){
	    	cnpjcombo.add(cnpj);
	    }
	    // If the session returns no CNPJs, SWT ignores the out-of-range index and the combo has no
	    // selection.
	    cnpjcombo.select(0);
	    
	    
	    new Label(groupInutilizacao,SWT.NONE).setText("Ano e Mes");
	    ano = new Text(groupInutilizacao,SWT.BORDER);
	    // Accepts at most four characters.
	    ano.setTextLimit(4);
	    
	    new Label(groupInutilizacao,SWT.NONE).setText("Serie");
	    serie = new Text(groupInutilizacao,SWT.BORDER);
	    serie.setTextLimit(3);
	   
	    new Label(groupInutilizacao,SWT.NONE).setText("Numero Inicial");
	    nInicial = new Text(groupInutilizacao,SWT.BORDER);
	    new Label(groupInutilizacao,SWT.NONE).setText("Numero Final");
	    nFinal = new Text(groupInutilizacao,SWT.BORDER);
	    
	       	    
	    new Label(groupInutilizacao,SWT.NONE).setText("Justificativa");
	    justinut = new Text(groupInutilizacao, SWT.BORDER | SWT.MULTI);
	    justinut.setLayoutData(new GridData(300, 60));
	    
	    Button button2 = new Button(groupInutilizacao, SWT.NONE);
		button2.setText("Confirmar");
		// The false flag marks this button as the inutilização path of CancelEvent.
		button2.addSelectionListener(new CancelEvent(this, false));
		
		Button bClear2 = new Button(groupInutilizacao,SWT.NONE);
		bClear2.setText("Limpar");
		bClear2.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				getUf().setText("");
			    getAno().setText("");
			    getSerie().setText("");
			    getnInicial().setText("");
			    getnFinal().setText("");
			    getJustinut().setText("");
			    // Resets the combo to the first session CNPJ rather than clearing it, because the
			    // read-only combo has no free text.
			    getCnpjcombo().select(0);
			    
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
								
			}
		});
		
		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("CANCELAR_INUTILIZACAO.gif")));
	}

	/**
	 * Repeats the prefill from createPartControl for the current session selection; when nothing
	 * is selected, the fields keep their previous text.
	 */
	public void restart() {
		EstadoNFe xmldata = ClientSession.getInstance().getXmlSel();
				
		if(xmldata!=null){
			GerenciadorChavesNota chave = new GerenciadorChavesNota(xmldata.getId());
			label2.setText(chave.getSerie() + " - " + chave.getNumeroNota());
			label2.setFont(SystemProperties.FONT_BOLD);
		}
		
		if(xmldata!=null)
			keyXml.setText(xmldata.getId().replace("NFe", ""));
	}
	
	@Override
	public void setFocus() {

	}

	

	public Text getKeyXml() {
		return keyXml;
	}

	public Text getUf() {
		return uf;
	}

	public Text getSerie() {
		return serie;
	}

	public Text getnInicial() {
		return nInicial;
	}

	public Text getnFinal() {
		return nFinal;
	}

	public Combo getAmbient2() {
		return ambient2;
	}

	public Text getJust() {
		return just;
	}

	public Text getAno() {
		return ano;
	}

	public Combo getCnpjcombo() {
		return cnpjcombo;
	}

	public void setCnpjcombo(Combo cnpjcombo) {
		this.cnpjcombo = cnpjcombo;
	}

	public Text getJustinut() {
		return justinut;
	}

	public void setJustinut(Text justinut) {
		this.justinut = justinut;
	}

	
}
