/*
 * Builds an SWT form for creating or updating a user. The form has login, name and password
 * fields, a set of operation checkboxes, and two CNPJ lists; CNPJs are moved by drag and drop from
 * the registered list into the permitted list. The registered list is filled once, when the part
 * is created, from a manager looked up at localhost, while searching and saving go through the
 * session's manager proxy instead. A search copies the found Usuario and its Perfil into the
 * widgets through setupToControls. Saving reads the widgets back through setupToBean, registers
 * the result and then clears the form with clearControl. The widget fields are assigned only in
 * createPartControl, so the other methods need it to have run first.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.lanledor.nfe.clientreferencia.ReferenciaGerenciador;
import br.com.lanledor.nfe.gerenciador.GerenciadorInterface;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Perfil;
import br.com.lanledor.nfe.nfecockpitdesktop.data.Usuario;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.util.LoadImages;
import br.com.ixdeno.cockpitrap.util.SystemProperties;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class UserRegisterView extends ViewPart  {
 private Text login;
 private Text name;
 private Text password;
 /**
  * cnpjPer holds the CNPJs granted to the user as bare CNPJ strings, and these become the Perfil
  * CNPJ array on save. cnpjTodos holds the registered CNPJs as 'cnpj: name' and serves only as a
  * drag source.
  */
 private List cnpjPer;
 private List cnpjTodos;
 private Button bModoOp2;
 private Button bCancel;
 private Button bCont;
 private Button bCadastroUsuario;
 private Button bEmail;
 private Button bCCe;
 private Button bPrinters;
 private Button bPFX;
 private Button bSystem;
 private Button bExtrator;
 
	
    public UserRegisterView() {
        super();
    }
    
	/**
	 * Stacks three groups, one per row, in the outer single-column grid, then wires the
	 * drag-and-drop and button listeners, and sets the title image last. The listeners and helper
	 * methods all depend on the widget fields assigned here.
	 */
	@Override
	public void createPartControl(Composite parent) {
		FillLayout fillLayout=new FillLayout(SWT.VERTICAL | SWT.WRAP);
		parent.setLayout(fillLayout);
		final Composite grid=new Composite(parent,SWT.NONE);
		GridLayout gl=new GridLayout(1,false);
		grid.setLayout(gl);
		GridData gd=new GridData();
		gd.horizontalSpan=2;		
		Label label=new Label(grid,SWT.CENTER);
		label.setText("Cadastro de Usuarios");
		label.setLayoutData(gd);
		
		final Group groupDados=new Group(grid,SWT.NULL);
		groupDados.setText("Dados Usuario");
		// Two columns pair each caption label with its input, so widgets must be added in
		// label-then-field order.
		GridLayout ggl1=new GridLayout(2,false);
		groupDados.setLayout(ggl1);
		GridData gd1=new GridData();
		gd1.verticalAlignment=SWT.FILL;
		gd1.grabExcessVerticalSpace=true;
		groupDados.setLayoutData(gd1);
		new Label(groupDados, SWT.NULL).setText("Usuario");
		login=new Text(groupDados, SWT.BORDER);
		
		new Label(groupDados, SWT.NULL).setText("Nome");
		name=new Text(groupDados, SWT.NULL | SWT.BORDER);
		GridData g123=new GridData();
		g123.widthHint=350;
		name.setLayoutData(g123);
		
		
		new Label(groupDados, SWT.NULL).setText("Senha");
		password=new Text(groupDados, SWT.PASSWORD | SWT.BORDER);
		// The empty label fills the left cell, so the search button lands in the right column
		// under the input fields.
		new Label(groupDados, SWT.NULL).setText("");
		Button procurar=new Button(groupDados, SWT.NULL);
		
		final Group groupDados3=new Group(grid,SWT.NULL);
		groupDados3.setText("Acesso a operações");
		// Two columns place the checkboxes two per row, in the order they are created below.
		GridLayout ggl3=new GridLayout(2,false);
		groupDados3.setLayout(ggl3);
		GridData gd3=new GridData();
		gd3.verticalAlignment=SWT.FILL;
		gd3.grabExcessVerticalSpace=true;
		groupDados3.setLayoutData(gd3);
		
		
		bCancel=new Button(groupDados3, SWT.CHECK);
		bCancel.setText("Cancelamento/Inutilização");
    	bCont=new Button(groupDados3, SWT.CHECK);
    	bCont.setText("Contingência");
    	
    	
    	bCadastroUsuario=new Button(groupDados3, SWT.CHECK);
    	bCadastroUsuario.setText("Usuarios");
    	
    	bEmail=new Button(groupDados3, SWT.CHECK);
    	bEmail.setText("Gerenciamento Emails");
    	
    	bCCe=new Button(groupDados3, SWT.CHECK);
    	bCCe.setText("Criar CC-e");
    	bPrinters=new Button(groupDados3, SWT.CHECK);
    	bPrinters.setText("Gerenciamento Impressoras");

    	bPFX=new Button(groupDados3, SWT.CHECK);
    	bPFX.setText("Controle Certficados");
    	bSystem=new Button(groupDados3, SWT.CHECK);
    	bSystem.setText("Serviços TTINFe");
    	
    	
    	bExtrator=new Button(groupDados3, SWT.CHECK);
    	bExtrator.setText("Extrator XML");
    	
		
		final Group groupDados2=new Group(grid,SWT.NULL);
		groupDados2.setText("Permissões CNPJ para o usuário");
		// Four columns put the caption and list for permitted CNPJs, then those for registered
		// CNPJs, side by side in one row.
		GridLayout ggl2=new GridLayout(4,false);
		groupDados2.setLayout(ggl2);
		GridData gd2=new GridData();
		gd2.verticalAlignment=SWT.FILL;
		gd2.grabExcessVerticalSpace=true;
		groupDados2.setLayoutData(gd2);
		
		new Label(groupDados2, SWT.NULL).setText("CNPJ Permitidos");
		cnpjPer=new List(groupDados2, SWT.MULTI |  SWT.BORDER | SWT.V_SCROLL);	
		GridData gdcnpjper=new GridData(100,100);
		gdcnpjper.verticalAlignment=SWT.FILL;
		gdcnpjper.grabExcessVerticalSpace=true;
		cnpjPer.setLayoutData(gdcnpjper);
		
		
		new Label(groupDados2, SWT.NULL).setText("CNPJ Registrados");
		cnpjTodos=new List(groupDados2, SWT.MULTI |  SWT.BORDER | SWT.V_SCROLL);
		GridData gdcnpjtodos=new GridData(280,100);
		gdcnpjtodos.verticalAlignment=SWT.FILL;
		gdcnpjtodos.grabExcessVerticalSpace=true;
		cnpjTodos.setLayoutData(gdcnpjtodos);

	try{
		// Any failure while loading only prints the stack trace and leaves the registered list
		// empty; the rest of the form is still built.
		GerenciadorInterface manager=ReferenciaGerenciador.obterReferenciaGerenciador("localhost");

		Vector<String> cnpjresgs=manager.obterCNPJRegistrados();
		Hashtable<String, String> cnpjfants=manager.obterNomesFantasia();
		for (String cnpj1 : cnpjresgs) {
			// Each item reads 'cnpj: name'. A CNPJ with no entry in the name table shows as 'cnpj:
			// null', since Hashtable.get returns null for a missing key. Only the part before ':'
			// is used when dragging.
			cnpjTodos.add(cnpj1+": "+cnpjfants.get(cnpj1));
		}
	}catch(Exception e1){
		e1.printStackTrace();
	}

		
		Label label1=new Label(grid, SWT.NULL);
		label1.setFont(SystemProperties.TINY_FONT_BOLD);
		label1.setText("Observação: Para selecionar os CNPJ permitidos para o usuario basta arrastrar e soltar");
		
				
		
		// Both drag sources and the drop target share this move-or-link mask, together with a
		// plain text transfer.
		int operations = DND.DROP_MOVE| DND.DROP_LINK;
		DragSource source = new DragSource(cnpjTodos, operations);
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};		
		source.setTransfer(types);
		source.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent event) {}
			public void dragSetData(DragSourceEvent event) {
				// Builds the drag payload from the selected items, keeping only the text before
				// ':' and prepending each one. Selecting '111: A' and then '222: B' yields
				// '222|111|'.
				int[] selectedindex=cnpjTodos.getSelectionIndices();
				String cnpjslist="";
				for (int index : selectedindex) {
					String cnpjonly=cnpjTodos.getItem(index).split(":")[0];
					cnpjslist=cnpjonly+"|"+cnpjslist;
				}
				event.data = cnpjslist;
			}
			public void dragFinished(DragSourceEvent event) {
				int detail = event.detail;
			}
		});
		
		
		DropTarget target=new DropTarget(cnpjPer, operations);
		final TextTransfer textTransfer=TextTransfer.getInstance();
		types=new Transfer[] {textTransfer};
		target.setTransfer(types);		
		target.addDropListener(new DropTargetListener() {
			
			@Override
			public void dropAccept(DropTargetEvent event) {}
			
			@Override
			public void drop(DropTargetEvent event) {
					// Splitting on '|' drops the trailing empty string, so '222|111|' gives '222'
					// and '111'. Each one is added, trimmed, unless an identical item is already
					// present. A duplicate opens a dialog naming it, and the remaining CNPJs are
					// still processed.
					String[] cnpjs=event.data.toString().split("\\|");
					for (String cnpj : cnpjs) {
	  					if(cnpjPer.indexOf(cnpj)==-1){
	  						cnpjPer.add(cnpj.trim());
	  						cnpjPer.redraw();
	  					}else{
	  		            	MessageDialog.openConfirm(null, "Cadastro de Usuarios", "CNPJ ja adicionado:"+cnpj);
	  		            }
					}
			}
			
			@Override
			public void dragOver(DropTargetEvent event) {}
			
			@Override
			public void dragOperationChanged(DropTargetEvent event) {}
			
			@Override
			public void dragLeave(DropTargetEvent event) {}
			
			@Override
			public void dragEnter(DropTargetEvent event) {}
		});
				
		
		// Dragging out of the permitted list revokes CNPJs: the selected items are removed when
		// the drag data is requested and again when the drag ends.
		DragSource source1=new DragSource(cnpjPer, operations);
		source1.setTransfer(types);
		source1.addDragListener(new DragSourceListener() {			
			@Override
			public void dragStart(DragSourceEvent event) {}			
			@Override
			public void dragSetData(DragSourceEvent event) {
				int[] selectedindex=cnpjPer.getSelectionIndices();
				// Removing from the highest index down keeps the remaining indices valid. Going
				// upwards would shift later items and remove the wrong ones.
				for(int i=selectedindex.length-1;i>=0;i--){
					cnpjPer.remove(selectedindex[i]);
				}
			}			
			@Override
			public void dragFinished(DragSourceEvent event) {
				int[] selectedindex=cnpjPer.getSelectionIndices();
				for(int i=selectedindex.length-1;i>=0;i--){
					cnpjPer.remove(selectedindex[i]);
				}
				
			}
		});

		
		
		
		Button confirmar=new Button(grid, SWT.NULL);
		confirmar.setText("Salvar Cadastro");
		confirmar.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{

					GerenciadorInterface manager=ClientSession.getInstance().getManagerproxy();
					Usuario user=new Usuario();
					Perfil perfil=new Perfil();
					user.setPerfil(perfil);
					// Looks up the login first. For an existing user whose stored password differs
					// from the typed one, the password change is sent before the registration
					// below.
					Usuario useru=manager.obterUsuario(login.getText(), "nulo");
					if(useru!=null && useru.getSenha()!=null){
						//se as senhas divergirem, trocar a senha
						if(!password.getText().equals(useru.getSenha())){
							manager.trocarSenha(useru.getId(), password.getText());						
						}
					}
					
					// A fresh Usuario and Perfil are filled from the form and registered whether
					// or not the login already existed.
					setupToBean(user,perfil);
					manager.registrarUsuario(user,perfil);
					MessageDialog.openInformation(null, "Cadastro de Usuarios", "Usuario cadastrado com sucesso");
					// The form is cleared only after success. On any exception the fields stay as
					// typed, and the error dialog shows the exception's localized message.
					clearControl();
				}catch(Exception ex){
					ex.printStackTrace();
		            MessageDialog.openError(null, "Cadastro de Usuarios", "Erro na execução da operacao: "+ex.getLocalizedMessage());
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		procurar.setText("Procurar Usuario");
		procurar.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
					String logins=login.getText();
					// An empty login is rejected before the manager is contacted.
					if(logins==null || logins.isEmpty()){
						 MessageDialog.openError(null, "Cadastro de Usuarios", "Digite um login valido");
						 return;
					}
					GerenciadorInterface manager=ClientSession.getInstance().getManagerproxy();
					Usuario user=manager.obterUsuario(logins, "nulo");
					if(user==null){
			            MessageDialog.openInformation(null, "Cadastro de Usuarios", "Usuario não encontrado:"+logins);						
					}else{
						// The found user's data replaces the current fields, while the login field
						// keeps what was typed.
						setupToControls(user);
					}
					
				}catch(Exception ex){
					ex.printStackTrace();
		            MessageDialog.openError(null, "Cadastro de Usuarios", "Erro na execução da operacao: "+ex.getLocalizedMessage());
				}
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		GridData gdb=new GridData();
		gdb.horizontalSpan=2;
		gdb.horizontalAlignment=SWT.CENTER;
		
		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("USUARIOS.gif")));
		
	}

	/**
	 * Resets each text field and each checkbox listed here, and empties the permitted list. The
	 * registered list is left as loaded.
	 */
	public void clearControl(){
		login.setText("");
		name.setText("");
		password.setText("");
		bCancel.setSelection(false);
		bCadastroUsuario.setSelection(false);
		bCont.setSelection(false);
		bEmail.setSelection(false);
		cnpjPer.removeAll();
		bCCe.setSelection(false);
		bPrinters.setSelection(false);
		bPFX.setSelection(false);
		bSystem.setSelection(false);
		bExtrator.setSelection(false);

	}
	
	
	/**
	 * Copies a found user into the widgets. A null name leaves the name field unchanged, and the
	 * permitted list is rebuilt from the profile's CNPJ array. The checkboxes set here read the
	 * same Perfil flags that setupToBean writes: bCancel maps to senhas, bCont to ajustarEstado,
	 * bPFX to notas, and so on. A search followed by a save therefore keeps these flags.
	 */
	public void setupToControls(Usuario user){
		if(user.getNome()!=null)
			name.setText(user.getNome());
		
		password.setText(user.getSenha());
		
		Perfil perfil=user.getPerfil();
		bCancel.setSelection(perfil.isSenhas());
		bCadastroUsuario.setSelection(perfil.isCadastrar());
		bCont.setSelection(perfil.isAjustarEstado());
		bEmail.setSelection(perfil.isConfigurarServ());
		bCCe.setSelection(perfil.isConfigurarMsn());
		bPrinters.setSelection(perfil.isLotes());
		bPFX.setSelection(perfil.isNotas());
		bSystem.setSelection(perfil.isConsultaNotas());
		
		cnpjPer.removeAll();
		String[] cnpjs = perfil.getCnpjs();
		for (String cnpj : cnpjs) {
			cnpjPer.add(cnpj);
		}
		
	}
	
	
	/**
	 * Fills the given beans from the form. The login text becomes the user id, and the permitted
	 * list items, exactly as displayed, become the profile's CNPJ array. The checkbox-to-flag
	 * mapping mirrors setupToControls.
	 */
	public void setupToBean(Usuario user,Perfil perfil){
		user.setId(login.getText());		
		user.setNome(name.getText());
		user.setSenha(password.getText());
		
		perfil.setSenhas(bCancel.getSelection());
		perfil.setCadastrar(bCadastroUsuario.getSelection());
		perfil.setAjustarEstado(bCont.getSelection());
		perfil.setConfigurarServ(bEmail.getSelection());
		perfil.setConfigurarMsn(bCCe.getSelection());
		perfil.setLotes(bPrinters.getSelection());
		perfil.setNotas(bPFX.getSelection());
		perfil.setConsultaNotas(bSystem.getSelection());
		String[] cnpjperm = cnpjPer.getItems();
		perfil.setCnpjs(cnpjperm);
	}
	
	@Override
	public void setFocus() {
		
	}
}
