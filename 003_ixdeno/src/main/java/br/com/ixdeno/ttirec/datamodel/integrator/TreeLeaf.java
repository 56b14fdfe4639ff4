/*
 * Represents one integrator tree entry: an id, a display label, a name used in lookup keys, an
 * optional database column, and a parent reference. The parent is set by TreeNode.addChild, not by
 * the constructor.
 */
package br.com.ixdeno.ttirec.datamodel.integrator;

public class TreeLeaf {
	private String id;
	private String label;
	private String nameclasse;
	private String columnname;
	private TreeNode parent;
	
	public TreeLeaf(String id, String label,String nameclasse) {
		super();
		this.id = id;
		this.label = label;
		this.nameclasse = nameclasse;
	}
		
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public String getNameclasse() {
		return nameclasse;
	}

	public void setNameclasse(String nameclasse) {
		this.nameclasse = nameclasse;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public String getColumnname() {
		return columnname;
	}

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}
	
	/**
	 * Gives the parent's nameclasse followed by its own in brackets, such as "Ide[getNNF]", or
	 * only "[getNNF]" when there is no parent.
	 */
	public String toString(){
		if(parent != null){
			return parent.getNameclasse() + "[" + nameclasse + "]";
		}
		return "[" + nameclasse + "]";
	}
}
