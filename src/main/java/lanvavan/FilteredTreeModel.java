/*
 * Wraps another TreeModel and, while the filter is active, shows only those children for which the
 * subclass's Test returns true. It registers itself as a listener on the inner model and passes
 * events on to its own listeners. While filtering, insert, remove and change events become
 * structure-changed events for the parent path, because the inner indices no longer match the
 * filtered positions. Filtered child lists are recomputed on every query. Turning the filter on or
 * off fires a structure change from the root.
 */
package lanvavan;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class FilteredTreeModel implements TreeModel,
		TreeModelListener 
{
	private TreeModel innerModel;
	private boolean filterActive;
	
	/**
	 * Contains the registered listeners.
	 */
	protected transient EventListenerList listenerList = new EventListenerList();

	
	public FilteredTreeModel(TreeModel innerModel) {
		this(innerModel, true);
	}
	
	public FilteredTreeModel(TreeModel innerModel, boolean active) {
		this.filterActive = active;
		setInnerModel(innerModel);
	}
	
	/**
	 * Called for each inner child on every filtered count, child or index query, so it must give
	 * the same answer between calls for the indices to agree.
	 */
	public abstract boolean Test(Object element);

	public TreeModel getInnerModel() {
		return innerModel;
	}
	
	public void setInnerModel(TreeModel value) {
		if(value == null) throw new IllegalArgumentException("value");
		
		// Detaching from the old model first stops its events from reaching this model; no
		// structure change is fired here.
		if(this.innerModel != null)
			innerModel.removeTreeModelListener(this);
		
		innerModel = value;
		innerModel.addTreeModelListener(this);
	}
	
	public boolean isFilterActive() {
		return filterActive;
	}
	
	public void setFilterActive(boolean value) {
		if(filterActive != value) {
			filterActive = value;
			
			//signal to tree that we have changed
			treeStructureChanged(new TreeModelEvent(this, new Object[] { getRoot() }));
		}
	}

	public Object getRoot() {
		return innerModel.getRoot();
	}

	public int getChildCount(Object parent) {
		if(filterActive)
			return getFilteredChildren(parent).size();
		else
			return innerModel.getChildCount(parent);
	}

	public boolean isLeaf(Object node) {
		// Leaf status comes from the inner model regardless of the filter, so a node whose
		// children all fail Test is not a leaf but reports zero children.
		return innerModel.isLeaf(node);
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}
	
	public Object getChild(Object parent, int index) {
		if(filterActive)
			return getFilteredChildren(parent).get(index);
		else
			return innerModel.getChild(parent, index);
	}

	public int getIndexOfChild(Object parent, Object child) {
		if(filterActive)
			return getFilteredChildren(parent).indexOf(child);
		else
			return innerModel.getIndexOfChild(parent, child);
	}

	private ArrayList getFilteredChildren(Object node) {
		// Each call costs one getChildCount and, for each child, one getChild and one Test on the
		// inner model.
		int unfilteredChildCount = innerModel.getChildCount(node);
		ArrayList filteredChildren = new ArrayList(unfilteredChildCount);
		
		for(int i = 0; i < unfilteredChildCount; i++) {
			Object child = innerModel.getChild(node, i);
			if(Test(child)) filteredChildren.add(child);
		}
		
		return filteredChildren;
	}
	
	public void valueForPathChanged(TreePath path, Object newValue) {
		innerModel.valueForPathChanged(path, newValue);
	}

	public void treeNodesChanged(TreeModelEvent e) {
		if(filterActive)
			//force entire subtree to be recalculated
			fireTreeStructureChangedForParent(e);
		else {
			//object identity hasn't changed, send event as usual
			
			//Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			
			for (int i = 0; i < listeners.length; i++) {
				Object listener = listeners[i];
				if (listener instanceof TreeModelListener) {
					((TreeModelListener) listener).treeNodesChanged(e);
				}
			}
		}
	}

	public void treeNodesInserted(TreeModelEvent e) {
		if(filterActive)
			//force entire subtree to be recalculated
			fireTreeStructureChangedForParent(e);
		else {
			//send event as usual
			
			//Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			
			for (int i = 0; i < listeners.length; i++) {
				Object listener = listeners[i];
				if (listener instanceof TreeModelListener) {
					((TreeModelListener) listener).treeNodesInserted(e);
				}
			}
		}
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		if(filterActive)
			//force entire subtree to be recalculated
			fireTreeStructureChangedForParent(e);
		else {
			//send event as usual
			
			//Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			
			for (int i = 0; i < listeners.length; i++) {
				Object listener = listeners[i];
				if (listener instanceof TreeModelListener) {
					((TreeModelListener) listener).treeNodesRemoved(e);
				}
			}
		}
	}

	/**
	 * For example, the path [root, A, B] becomes [root, A]; a path of length one is reused as it
	 * is. The source of the original event is kept.
	 */
	private void fireTreeStructureChangedForParent(TreeModelEvent e) {
		Object[] path = e.getPath();
		Object[] parentPath;
		
		if(path.length <= 1)
			//we're at the root, so our parent is the same as us
			parentPath = path;
		else {
			parentPath = new Object[path.length-1];
			for(int i = 0; i < parentPath.length; i++)
				parentPath[i] = path[i];
		}
		
		treeStructureChanged(
		    new TreeModelEvent(e.getSource(), parentPath));
	}
	
	/**
	 * Serves as the inner model's callback, forwarding its events unchanged, and as the way this
	 * model fires its own structure changes.
	 */
	public void treeStructureChanged(TreeModelEvent e) {
		//Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		
		for (int i = 0; i < listeners.length; i++) {
			Object listener = listeners[i];
			if (listener instanceof TreeModelListener) {
				((TreeModelListener) listener).treeStructureChanged(e);
			}
		}
	}
}
