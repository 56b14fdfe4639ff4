/*
 * Supplies JFace tree labels and icons for the integrator model from the workbench's shared
 * images. TreeNode is tested before TreeLeaf because every TreeNode is also a TreeLeaf; in the
 * reverse order, folders would show as files. isLabelProperty returns false, so no property change
 * asks for a relabel.
 */
package br.com.ixdeno.ttirec.datamodel.integrator;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class IntegratorTreeLabelProvider implements ILabelProvider {


	
	@Override
	public Image getImage(Object element) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		ISharedImages sharedImages = workbench.getSharedImages();
		if(element instanceof TreeNode){			
			Image image = null;
			// Shared workbench images belong to the workbench, so this provider must not dispose
			// them.
			image = sharedImages.getImage(ISharedImages.IMG_OBJ_FOLDER);
			return image;
		}else if(element instanceof TreeLeaf){
			Image image = null;
			image = sharedImages.getImage(ISharedImages.IMG_OBJ_FILE);
			return image;
		}else{
			// Elements of any other type get the shared add icon.
			Image image = null;
			image = sharedImages.getImage(ISharedImages.IMG_OBJ_ADD);
			return image;
		}
	}

	@Override
	public String getText(Object element) {
		if(element instanceof TreeNode){			
			TreeNode node = (TreeNode)element;			
			return node.getLabel();
		}else if(element instanceof TreeLeaf){
			TreeLeaf leaf = (TreeLeaf)element;
			return leaf.getLabel();
		}else 
		return "12345678";
	}
	
	@Override
	public void addListener(ILabelProviderListener listener) {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		
	}
}
