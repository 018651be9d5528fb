package lanvavan;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.TreeModelEvent;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clusters are the branch nodes in the tree hierarchy for the graph display.
 */
public class SystemCluster extends SystemElement {
	/**
	 * This arraylist contains both clusters and SystemComponents (these are derived from SystemElement).
	 */
	private ArrayList elements = new ArrayList();

	/**
	 * True means this cluster is expanded in the graph view. False means that it isn't expanded.
	 */
	private boolean expanded;

	/**
	 * The prefix for the IDs ofclusters.
	 */
	private static final String idPrefix = "cluster";

	/**
	 * This is used to give a unique ID to each cluster.
	 */
	private static long serialNumber = 1;

	/**
	 * Also written as the stream version; readObject rejects any other value.
	 */
	static final long serialVersionUID = 2;

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//Object Methods

	/**
	* @param label The label for the cluster.
	*/
	public SystemCluster(String label) {
		// Pre-increment: the counter starts at 1, so the first cluster gets id "cluster2".
		super(idPrefix + (++serialNumber), label);
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//Object Serialization

	/**
	 * Deserializes an instance of SystemCluster.
	 * @param objectInputStream The ObjectInputStream to read the SystemCluster instance from.
	 */
	private void readObject(ObjectInputStream objectInputStream) throws IOException {
		// SystemElement.readObject has already run at this point, so getID() returns the stored
		// id.
		long ver = objectInputStream.readLong();
		if (ver == serialVersionUID) {
			try {
				// Lifts the counter so new clusters never reuse a loaded id. For example, loading
				// "cluster7" while the counter is 3 sets it to 7, and the next new cluster is
				// "cluster8". An id that is not idPrefix followed by digits throws
				// NumberFormatException here.
				serialNumber = Math.max(serialNumber, Integer.parseInt(this.getID().substring(idPrefix.length())));
				// Fields are read in the same order writeObject writes them.
				elements = (ArrayList) objectInputStream.readObject();
				expanded = objectInputStream.readBoolean();
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw new IOException("Error reading object");
			}
		}
		else {
			throw new IOException("Found SystemCluster version " + String.valueOf(ver) + ", but expected version " + String.valueOf(serialVersionUID));
		}
	}

	/**
	 * Serializes an instance of SystemCluster.
	 * @param objectOutputStream The ObjectOutputStream to write the SystemCluster instance to.
	 */
	private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
		objectOutputStream.writeLong(serialVersionUID);
		objectOutputStream.writeObject(elements);
		objectOutputStream.writeBoolean(expanded);
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//Methods from SystemElement

	public ArrayList getDependencies() {
		ArrayList dependancies = new ArrayList();
		this.getdependencies(dependancies);
		return dependancies;
	}

	/**
	 * Collects the dependencies of every descendant into out. SystemComponent.getdependencies
	 * skips entries already present.
	 */
	public void getdependencies(ArrayList out) {
		Iterator elementsIter = elements.iterator();
		while (elementsIter.hasNext())
			((SystemElement) elementsIter.next()).getdependencies(out);
	}

	public boolean isVisible(boolean showHidden) {
		// A parentless cluster is always visible. Any other cluster needs every ancestor to be
		// expanded and visible, and it must not be hidden unless showHidden is set.
		return parent == null || (parent.isExpanded() && parent.isVisible(showHidden) && (showHidden || !this.hidden));
	}

	public int countElements() {
		int numDecendants = 0;
		Iterator elementsIterator = elements.iterator();
		while (elementsIterator.hasNext()) {
			numDecendants += ((SystemElement) elementsIterator.next()).countElements();
		}
		// Counts this cluster as well, so an empty cluster gives 1 and a cluster holding two
		// components gives 3.
		return ++numDecendants;
	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//General methods

	/**
	 * Adds an element to this cluster.
	 * @param toBeAdded The element to be added.
	 */
	public void addElement(SystemElement toBeAdded) {
		// An element has a single parent, so it is detached from its old one first; that fires a
		// removal event there.
		if (toBeAdded.parent != null)
			toBeAdded.parent.removeElement(toBeAdded);

		toBeAdded.parent = this;

		elements.add(toBeAdded);

		// The new element was appended, so its index is size - 1.
		fireInserted(new int[] {elements.size()-1}, new Object[] {toBeAdded});
	}

	/**
	 * Adds a collection of elements to this cluster.
	 * @param toBeAdded A collection of the elements to be added.
	 */
	public void addElements(Collection toBeAdded) {
		int[] insertedIndicies = new int[toBeAdded.size()];
		Iterator iterator = toBeAdded.iterator();
		for (int i = 0; i < insertedIndicies.length; i++) {
			// Indices continue from the current size. With 3 existing elements, adding 2 gives
			// indices 3 and 4.
			insertedIndicies[i] = this.elements.size() + i;

			SystemElement element = (SystemElement)iterator.next();
			if (element.parent != null)
				element.parent.removeElement(element);

			element.parent = this;
		}

		this.elements.addAll(toBeAdded);

		// A single insertion event covers the whole collection.
		this.fireInserted(insertedIndicies, toBeAdded.toArray());
	}

	/**
	 * Removes all elements from this cluster.
	 */
	public void clearElements() {
		// Removing from the end keeps the indices of the remaining elements stable. Each removal
		// fires its own event.
		while (elements.size() > 0)
			removeElement(elements.size()-1);
	}

	/**
	 * Counts the number of elements contained by this cluster.
	 * @return The count.
	 */
	public int elementCount() {
		return elements.size();
	}

	/**
	 * Gets the Iterator for working with elements of this cluster.
	 * @return The Iterator.
	 */
	Iterator elementsIterator() {
		// The iterator walks the live list.
		return elements.iterator();
	}

	/**
	 * Converts the elements of this cluster to an array.
	 * @return The array.
	 */
	public Object[] elementsToArray() {
		return elements.toArray();
	}

	/**
	 * Notifies listeners for this clusters root that elements have been inserted.
	 * If the root of this cluster is not a ClusterGraph, nothing happens.
	 * @param insertedIndicies The indicies of the inserted elements.
	 * @param insertedChildren The inserted elements.
	 */
	protected void fireInserted(int[] insertedIndicies, Object[] insertedChildren) {
		Object root = getRoot();
		if (root instanceof ClusterGraph) {
			ClusterGraph g = (ClusterGraph)root;
			// The event path runs from the root down to this cluster, the parent of the inserted
			// children.
			g.fireTreeNodesInserted(new TreeModelEvent(this, getParentPath().toArray(), insertedIndicies, insertedChildren));
		}
	}

	/**
	 * Notifies listeners for this clusters root that elements have been removed.
	 * If the root of this cluster is not a ClusterGraph, nothing happens.
	 * @param removedIndicies The indicies of the removed elements.
	 * @param removedChildren The removed elements.
	 */
	protected void fireRemoved(int[] removedIndicies, Object[] removedChildren) {
		Object root = getRoot();
		if (root instanceof ClusterGraph) {
			ClusterGraph g = (ClusterGraph)root;
			g.fireTreeNodesRemoved(new TreeModelEvent(this, getParentPath().toArray(), removedIndicies, removedChildren));
		}
	}

	/**
	 * Creates a cluster hierarchy from a GXL node.
	 * @param node The node.
	 * @param parent The parent of the SystemCluster to be created, or null to create a ClusterGraph.
	 * @return The created SystemCluster.
	 */
	protected static SystemCluster fromGxl(Node node, SystemCluster parent) throws Exception  {
		SystemCluster result;
		// A null parent makes this call the root of the hierarchy.
		if (parent == null)
			result = new ClusterGraph("Untitled ClusterGraph");
		else {
			result = new SystemCluster(ClusterUtils.getNodeValue(node, "id"));
			result.setParent(parent);
		}

		// Child clusters are built recursively before the components, so clusters come first in
		// elements.
		NodeList nl = XPathAPI.selectNodeList(node, "graph/node[attr/@name='cluster']");
		for (int i = 0; i < nl.getLength(); i++) {
			fromGxl(nl.item(i), result);
		}

		nl = XPathAPI.selectNodeList(node, "graph/node[attr/@name='nodeType']");
		for (int i = 0; i < nl.getLength(); i++) {
			// A component's id also serves as its label.
			SystemComponent element = new SystemComponent(ClusterUtils.getNodeValue(nl.item(i), "id"));
			element.setParent(result);
		}

		return result;
	}

	/**
	 * Gets the SystemElement at a given index in the array.
	 * @param i The index.
	 * @return The SystemElement.
	 */
	public SystemElement getElement(int i)
	{
		return (SystemElement)elements.get(i);
	}

	/**
	 * Returns the index of the SystemElement in the array of elements.
	 * @param child The child to search for.
	 * @return The child's index or -1 if not found.
	 */
	public int getElementIndex(SystemElement child) {
		return elements.indexOf(child);
	}

	/**
	 * Gets the value of the expanded field.
	 * @return True means this element is expanded in the graph view, false means it isn't.
	 */
	boolean isExpanded() {
		return expanded;
	}

	/**
	 * Removes an element from this cluster.
	 * @param index The index of the element to be removed.
	 */
	public void removeElement(int index) {
		// ArrayList.remove throws IndexOutOfBoundsException for -1, which is what
		// removeElement(SystemElement) passes for a non-child.
		SystemElement removed = (SystemElement)elements.remove(index);
		removed.parent = null;
		fireRemoved(new int[] {index}, new Object[] {removed});
	}

	/**
	 * Removes an element from this cluster.
	 * @param toBeRemoved The element to be removed.
	 */
	public void removeElement(SystemElement toBeRemoved) {
		removeElement(elements.indexOf(toBeRemoved));
	}

	void setExpanded(boolean value) {
		// Fires only on an actual change.
		if (expanded != value) {
			expanded = value;
			this.fireChanged();
		}
	}
}
