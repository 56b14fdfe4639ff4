/*
 * Lets the user build a search from fields of the NF-e structure and run it against the manager.
 * The tree on the left is filled once from the TNFe class, and the picked leaf is kept in the
 * client session. adicionarCriterio turns that leaf plus the typed value into a query sentence,
 * stores it in tablequery and shows it in the criterios list. buscar sends every stored sentence
 * in one findXMLDocument call and swaps in a content provider holding the result, while restart
 * empties the sentences, fields and table.
 */
package br.com.ixdeno.cockpitrap.views;

import br.com.lanledor.nfe.persistence.EstadoNFe;
import br.com.ixdeno.cockpitrap.session.ClientSession;
import br.com.ixdeno.cockpitrap.table.TableContentProviderAdvanced;
import br.com.ixdeno.cockpitrap.util.LoadImages;
import br.com.ixdeno.nfev200.TNFe;
import br.com.ixdeno.ttirec.datamodel.integrator.IntegratorSelectionManager;
import br.com.ixdeno.ttirec.datamodel.integrator.IntegratorStructureCreator;
import br.com.ixdeno.ttirec.datamodel.integrator.IntegratorTreeLabelProvider;
import br.com.ixdeno.ttirec.datamodel.integrator.TreeLeaf;
import br.com.ixdeno.ttirec.datamodel.integrator.TreeNode;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Busca avancada de NF-e: o usuario escolhe campos da NF-e na arvore (IntegratorSelectionManager
 * preenche classe, campo e coluna), informa valores e o gerenciador procura os XMLs no banco XML.
 */
public class AdvancedSearchView extends ViewPart {

	/**
	 * Workbench view id, equal to the fully qualified class name.
	 */
	public static final String ID = AdvancedSearchView.class.getCanonicalName();

	private TreeViewer tree;
	private Text classname;
	private Text methodname;
	private Text databasecolumn;
	private Text valor;
	/**
	 * Shows each criterion description as it is added, one line per criterion.
	 */
	private List criterios;
	// criterio exibido -> sentenca no formato de CreateXPathQuery ("$InfNFe$Ide$getNNF[. '%igual%''10']")
	private Hashtable<String, String> tablequery = new Hashtable<String, String>();
	private TableViewer tableviewer;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		tree = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE);
		GridData gdTree = new GridData(SWT.FILL, SWT.FILL, false, true);
		gdTree.widthHint = 300;
		gdTree.heightHint = 250;
		tree.getTree().setLayoutData(gdTree);
		tree.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				// The input is the hidden root node, so the top level shown is its children rather
				// than the root itself.
				return getChildren(input);
			}

			public Object[] getChildren(Object parent) {
				// Only TreeNode elements expand; any other element reports no children.
				return parent instanceof TreeNode ? ((TreeNode) parent).getChilds().toArray() : new Object[0];
			}

			public Object getParent(Object element) {
				return ((TreeLeaf) element).getParent();
			}

			public boolean hasChildren(Object element) {
				// A node with an empty child list shows no expand arrow.
				return element instanceof TreeNode && !((TreeNode) element).getChilds().isEmpty();
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		tree.setLabelProvider(new IntegratorTreeLabelProvider());
		TreeNode root = new TreeNode("root", "NF-e", TNFe.class.getName());
		// The structure is built under root before setInput, so the first render already has the
		// whole tree.
		new IntegratorStructureCreator().visit(TNFe.class, root);
		tree.setInput(root);
		// Publishing the tree as the site selection provider lets other workbench parts react to
		// what is picked here.
		getSite().setSelectionProvider(tree);
		IntegratorSelectionManager.registerListener(this);

		Group group = new Group(parent, SWT.NONE);
		group.setText("Critérios");
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(group, SWT.NONE).setText("Grupo");
		classname = campo(group, SWT.READ_ONLY);
		new Label(group, SWT.NONE).setText("Campo");
		methodname = campo(group, SWT.READ_ONLY);
		new Label(group, SWT.NONE).setText("Coluna");
		databasecolumn = campo(group, SWT.READ_ONLY);
		new Label(group, SWT.NONE).setText("Valor");
		valor = campo(group, SWT.NONE);

		Composite botoes = new Composite(group, SWT.NONE);
		botoes.setLayout(new GridLayout(3, false));
		botoes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		botao(botoes, "Adicionar").addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				adicionarCriterio();
			}
		});
		botao(botoes, "Limpar").addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				restart();
			}
		});
		botao(botoes, "Buscar").addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscar();
			}
		});
		criterios = new List(group, SWT.BORDER | SWT.V_SCROLL);
		criterios.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		tableviewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tableviewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		QueryView.createColumns(tableviewer);
		// Starts with an empty result vector so the table opens blank; setInput gives the viewer
		// an input, so later provider swaps refresh it.
		tableviewer.setContentProvider(new TableContentProviderAdvanced(new Vector<EstadoNFe>()));
		tableviewer.setInput(this);

		super.setTitleImage(LoadImages.resizeImage(LoadImages.loadImage("advsearch.png")));
	}

	private Text campo(Composite parent, int style) {
		Text t = new Text(parent, SWT.BORDER | style);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return t;
	}

	private Button botao(Composite parent, String texto) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(texto);
		return b;
	}

	/**
	 * Monta a sentenca do campo escolhido na arvore: os grupos ate a raiz separados por "$" e o
	 * valor com o operador de igualdade.
	 */
	private void adicionarCriterio() {
		// The chosen leaf is read from the client session, not from the tree viewer directly;
		// without one, or with a blank value, nothing is added.
		TreeLeaf leaf = ClientSession.getInstance().getIntegratorselected();
		if (leaf == null || valor.getText().trim().isEmpty()) {
			MessageDialog.openInformation(getSite().getShell(), "Busca Avançada", "Escolha um campo na árvore e informe o valor");
			return;
		}
		String path = "$" + leaf.getNameclasse();
		// Walks up from the leaf's parent, prepending each node's short name, and stops before the
		// node with no parent, so the root never appears. The short name is the text after the
		// last '$' or '.', or the whole name when neither occurs (the max is -1, plus 1 gives 0).
		// Example: leaf getNNF under nodes named a.T$InfNFe$Ide and a.T$InfNFe, whose parent is
		// the root, gives $getNNF, then $Ide$getNNF, then $InfNFe$Ide$getNNF.
		for (TreeNode node = leaf.getParent(); node != null && node.getParent() != null; node = node.getParent()) {
			String name = node.getNameclasse();
			path = "$" + name.substring(Math.max(name.lastIndexOf('$'), name.lastIndexOf('.')) + 1) + path;
		}
		// Single quotes are stripped because the value is wrapped in single quotes in the
		// sentence; a value d'agua becomes dagua.
		String v = valor.getText().trim().replace("'", "");
		String descricao = classname.getText() + "." + methodname.getText() + " = " + v;
		// The description is the key, so adding the same group, field and value again replaces its
		// sentence rather than storing a second one.
		tablequery.put(descricao, path + "[. '%igual%''" + v + "']");
		criterios.add(descricao);
		valor.setText("");
	}

	private void buscar() {
		// With no stored sentence the search is refused before any call to the manager.
		if (tablequery.isEmpty()) {
			MessageDialog.openInformation(getSite().getShell(), "Busca Avançada", "Adicione ao menos um critério");
			return;
		}
		try {
			Vector<EstadoNFe> result = ClientSession.getInstance().getManagerproxy()
					.findXMLDocument((String) null, new Hashtable<String, Object>(), tablequery);
			// A null result is replaced by an empty vector, so the table is cleared rather than
			// left with old rows.
			TableContentProviderAdvanced provider = new TableContentProviderAdvanced(result == null ? new Vector<EstadoNFe>() : result);
			// fillData runs before the provider is installed, so the refresh triggered by
			// setContentProvider sees the filled data.
			provider.fillData(null, null, null, null, null, null, null, null, null, false);
			tableviewer.setContentProvider(provider);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the previous results stay on screen and the message carries the
			// exception's localized text.
			MessageDialog.openError(getSite().getShell(), "Busca Avançada", "Problemas na busca: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Limpa criterios, campos e resultados.
	 */
	public void restart() {
		// Emptying tablequery makes buscar refuse again until a new criterion is added.
		tablequery.clear();
		criterios.removeAll();
		classname.setText("");
		methodname.setText("");
		databasecolumn.setText("");
		valor.setText("");
		// Replacing the provider with one over an empty vector is how the results table is
		// cleared.
		tableviewer.setContentProvider(new TableContentProviderAdvanced(new Vector<EstadoNFe>()));
	}

	@Override
	public void setFocus() {
		tree.getControl().setFocus();
	}

	public Text getClassname() {
		return classname;
	}

	public Text getMethodname() {
		return methodname;
	}

	public Text getDatabasecolumn() {
		return databasecolumn;
	}
}
