/*
 * Dialog that searches for companies of one type. The table starts with the list given to the
 * constructor. Buscar sends the CNPJ/CPF and company-name fields, plus the type, to the session's
 * ManagerProxy.findEmpresa and replaces the table rows with the result. Limpar empties both fields
 * and the rows. Selecionar or a double-click copies the selected rows into a vector and closes the
 * dialog, and callers read that vector with getEmpresas afterwards.
 */
package br.com.ixdeno.cockpitrap.dialogs;

import br.com.lanledor.nfe.persistence.Empresa;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.ManagerProxy;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class BuscaEmpressas extends Dialog {
	private Text textcnpj;
	private Text textrazao;
	private Composite composite;
	private Button btnBuscar;
	private Button btnLimpar;
	/**
	 * Holds the selected companies. It stays null until Selecionar or a double-click runs, and it
	 * becomes an empty vector if that ran with no row selected.
	 */
	private Vector<Empresa> empresa;
	private List<Empresa> empresas;
	private Shell parentShell;
	private TableViewer tableviewer;
	private Button btnSair;
	private Button btnSel;
	/**
	 * Company type shown in the title and sent as the "type" search parameter; it must be
	 * non-null, because configureShell calls toString on it.
	 */
	private Empresa.TIPO_EMPRESA tipo;
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public BuscaEmpressas(Shell parentShell, List<Empresa> empresas, Empresa.TIPO_EMPRESA tipo) {
		super(parentShell);
		this.empresas = empresas;
		this.parentShell = parentShell;
		this.tipo = tipo;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	protected Point getInitialSize() {
		return new Point(600, 480);
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID,
				"Fechar", false);
	}
	@Override
	protected void setShellStyle(int newShellStyle) {
		// Every style the base class sets also gets resize, title, close and maximize, so the
		// dialog can be resized and maximized.
		super.setShellStyle(newShellStyle |SWT.RESIZE | SWT.TITLE |SWT.CLOSE|SWT.MAX);
	}
	@Override
	protected void configureShell(Shell newShell) {
		String title = tipo.toString();
		newShell.setText("Busca de Empresa: "+title);
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		
		{
			Label lblNewLabel = new Label(parent, SWT.NONE);
			lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel.setText("CNPJ/CPF");
		}

		textcnpj = new Text(parent, SWT.BORDER);
		{
			GridData gd_text = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			gd_text.widthHint = 150;
			textcnpj.setLayoutData(gd_text);
			textcnpj.setTextLimit(14);
		}
		
		Label lblNewLabel_1 = new Label(parent, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("Razão Social");
		
		textrazao = new Text(parent, SWT.BORDER);
		textrazao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// This empty label fills the left cell, so the button row lines up under the input fields.
		new Label(parent, SWT.NONE);

		{
			composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(4, false));
			btnBuscar = new Button(composite, SWT.NONE);
			btnBuscar.setText("Buscar");

			btnLimpar = new Button(composite, SWT.NONE);
			btnLimpar.setText("Limpar");

			btnSair = new Button(composite, SWT.NONE);
			btnSair.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					close();
				}
			});
			btnSair.setText("Sair");
			btnSel = new Button(composite, SWT.NONE);
			btnSel.setText("Selecionar");
			btnSel.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The viewer binds each table item's data to its Empresa, so the cast recovers the
				// company object.
				TableItem[] selected = tableviewer.getTable().getSelection();
				empresa = new Vector<Empresa>();
				for(TableItem item: selected){
					Empresa empresa1 = (Empresa) item.getData();
					empresa.add(empresa1);
				}
				// With no row selected, the dialog stays open and the vector is left empty.
				if(empresa.isEmpty()){
					MessageDialog.openInformation(getParentShell(), "Busca Empresa", "Nenhuma empresa selecionada");					
				}else{
					close();
				}
			}});
			
			
		}
		// This label takes one cell, so the table, which spans both columns, starts on the next
		// row and grows with the dialog.
		new Label(parent,SWT.NONE).setText("Resultados");
		tableviewer = new TableViewer(parent);
		tableviewer.setColumnProperties(new String[]{"Codigo","Nome","Outro"});
		Table table = tableviewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		

		EmpresaTableLabelProvider labelprovider = new EmpresaTableLabelProvider();
		// The label provider creates the three table columns, and its names replace the column
		// properties set a few lines above.
		tableviewer.setColumnProperties(labelprovider.initColumnProp(tableviewer.getTable()));
		tableviewer.setLabelProvider(labelprovider);

		EmpresaTableContentProvider tablecontent = new EmpresaTableContentProvider(empresas);
		tableviewer.setContentProvider(tablecontent);		
		// The dialog itself is the viewer input; rows come from the content provider, and its
		// setElements is how Buscar and Limpar change them.
		tableviewer.setInput(this);

		// A double-click repeats the Selecionar logic and collects every selected row, not only
		// the clicked one.
		tableviewer.addDoubleClickListener(new IDoubleClickListener(){
			@Override
			public void doubleClick(DoubleClickEvent event) {
				TableItem[] selected = tableviewer.getTable().getSelection();
				empresa = new Vector<Empresa>();
				for(TableItem item: selected){
					Empresa empresa1 = (Empresa) item.getData();
					empresa.add(empresa1);
				}
				if(empresa.isEmpty()){
					MessageDialog.openInformation(getParentShell(), "Busca Empresa", "Nenhuma empresa selecionada");					
				}else{
					close();
				}				
			}});

		
		btnBuscar.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Empresa> searchempresas = new ArrayList<Empresa>();
				String cnpj = textcnpj.getText();
				String razao = textrazao.getText();
				ManagerProxy manager = ClientSession.getInstance().getManagerproxy();
				Hashtable<String,Object> params = new Hashtable<String,Object>();
				// The company type goes in under "type"; empty CNPJ/CPF or name strings are passed
				// as they are.
				params.put("type", tipo);
				try {
					searchempresas = manager.findEmpresa(ClientSession.getInstance().getAmbiente(), cnpj, razao, params);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
				// A null or empty result shows the message and becomes an empty list, so the table
				// is cleared instead of keeping the old rows.
				if(searchempresas == null || searchempresas.isEmpty()){
					MessageDialog.openInformation(getShell(), "Busca Empresa", "Nenhuma empresa encontrada");
					searchempresas = new ArrayList<Empresa>();
				}
				EmpresaTableContentProvider content = (EmpresaTableContentProvider)tableviewer.getContentProvider();
				content.setElements(searchempresas);
				tableviewer.getTable().update();
				// refresh makes the viewer read the provider's new elements.
				tableviewer.refresh();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});

		btnLimpar.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				textcnpj.setText("");
				textrazao.setText("");
				EmpresaTableContentProvider content = (EmpresaTableContentProvider)tableviewer.getContentProvider();
				content.setElements(new ArrayList<Empresa>());
				tableviewer.refresh();
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		textcnpj.setFocus();
		return parent;
	}


	/**
	 * Returns the selected companies, or null if the dialog was closed through Fechar or Sair
	 * before any selection attempt.
	 */
	public Vector<Empresa> getEmpresas() {
		return empresa;
	}

}
