/*
 * A TreeLeaf that also keeps an ordered child list that allows duplicates.
 */
package br.com.ixdeno.ttirec.datamodel.integrator;

import java.util.ArrayList;
import java.util.List;

public class TreeNode extends TreeLeaf {

	private List<TreeLeaf> childs = new ArrayList<TreeLeaf>();
	
	public TreeNode(String id, String label, String nameclasse) {
		super(id,label, nameclasse);
	}

	public List<TreeLeaf> getChilds() {
		return childs;
	}

	public void setChilds(List<TreeLeaf> childs) {
		this.childs = childs;
	}
	
	public void addChild(TreeLeaf leaf){
		// Setting the parent here is what lets a leaf find its class for the selection lookup.
		// removeChild and setChilds do not touch parents.
		leaf.setParent(this);
		childs.add(leaf);
	}
	
	public void removeChild(TreeLeaf leaf){
		childs.remove(leaf);
	}

}
