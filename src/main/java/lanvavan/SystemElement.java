package lanvavan;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;

/**
 * The base class for elements of a cluster or component.
 * This class is abstract and cannot be created.
 */
public abstract class SystemElement implements Serializable {
	/**
	 * Also written as the stream version; readObject rejects any other value.
	 */
	static final long serialVersionUID = 1;

	//This unique id for the element.
	protected String id;

	//The label for the element.
	protected String label;

	//The SystemCluster that this element belongs to.
	SystemCluster parent;

	//True means this element is hidden. False means its not hidden.
	protected boolean hidden;

	/**
	 * Writes the object to the given ObjectOutputStream.
	 * @param objectOutputStream The ObjectOutputStream to write the object to.
	 */
	private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
		objectOutputStream.writeLong(serialVersionUID);
		objectOutputStream.writeObject(id);
		objectOutputStream.writeObject(label);
		// Writing the parent pulls the ancestors, and through them their elements, into the same
		// stream.
		objectOutputStream.writeObject(parent);
		objectOutputStream.writeBoolean(hidden);
	}

	/**
	 * Reads the object from the given ObjectInputStream.
	 * @param objectInputStream The ObjectInputStream to read the object from.
	 */
	private void readObject(ObjectInputStream objectInputStream) throws IOException {
		long ver = objectInputStream.readLong();
		if (ver == serialVersionUID) {
			try {
				id = (String)objectInputStream.readObject();
				label = (String)objectInputStream.readObject();
				// Read in exactly the order writeObject writes.
				parent = (SystemCluster)objectInputStream.readObject();
				hidden = objectInputStream.readBoolean();
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw new IOException("Error reading object");
			}
		}
		else {
			throw new IOException("Found SystemElement version " + String.valueOf(ver) + ", but expected version " + String.valueOf(serialVersionUID));
		}
	}

	/**
	 * Protected constructor.
	 * @param id The unique id for the element.
	 * @param label The label for the element.
	 */
	protected SystemElement(String id, String label) {
		// The id and label are escaped here, and setLabel escapes its value the same way.
		this.id = ClusterOutputDot.escape(id);
		this.label = ClusterOutputDot.escape(label);
	}

	/**
	 * Gets the dependencies of the element.
	 * @return The elements this element depends on; for a cluster, those of all its descendants.
	 */
	public abstract ArrayList getDependencies();

	/**
	 * Populates an ArrayList with the elements this element depends on.
	 * @param out The ArrayList loaded with the elements this element depends on. This ArrayList will be added to.
	 */
	public abstract void getdependencies(ArrayList out);

	/**
	 * Gets the id of the element.
	 * @return The id.
	 */
	public final String getID() {
		return id;
	}

	/**
	 * Gets the value of the label field.
	 * @return The value of the label field.
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Sets the value of the label field.
	 * @param value The new value of the label field.
	 */
	public final void setLabel(String value) {
		// Fires an event only when the label actually changes.
		value = ClusterOutputDot.escape(value);
		if (!label.equals(value)) {
			label = value;
			fireChanged();
		}
	}

	/**
	 * Gets the value of the parent field.
	 * @return The value of the parent field.
	 */
	public final SystemCluster getParent() {
		return parent;
	}

	/**
	 * Sets the value of the parent field.
	 * @param value The new value of the parent field.
	 */
	public final void setParent(SystemCluster value) {
		// Detaching first leaves parent null, so addElement does not try to remove the element a
		// second time. A null value only detaches.
		if (parent != null)
			parent.removeElement(this);

		if (value != null)
			value.addElement(this);
	}

	/**
	 * Gets the value of the hidden field.
	 * @return The value of the hidden field.
	 */
	public final boolean isHidden() {
		return hidden;
	}

	/**
	 * Sets the value of the hidden field.
	 * @param value The new value of the hidden field.
	 */
	public final void setHidden(boolean value) {
		// Fires even when the value is unchanged.
		hidden = value;
		fireChanged();
	}

	/**
	 * Indicates whether the element is visible given the showHidden flag and whether it is hidden.
	 * @param showHidden True means that hidden components are set to visible even though the element may be hidden.
	 * @return True means that the element should be visible, false means that is shouldn't be.
	 */
	public abstract boolean isVisible(boolean showHidden);

	/**
	 * Converts the element to a string and returns it.
	 * @return The label of the element.
	 */
	public String toString() {
		return label;
	}

	/**
	 * Gets the root of the tree hierarchy that this element belongs to.
	 * @return The root.
	 */
	public Object getRoot() {
		// The root is the first ancestor with no parent; a detached element is its own root.
		if (parent == null)
			return this;
		else
			return parent.getRoot();
	}

	/**
	 * Fires the treeNodesChanged event for the root of the tree hierarchy that this element belongs to, if it is a ClusterGraph.
	 * If the root isn't a ClusterGraph, nothing happens.
	 */
	protected void fireChanged() {
		Object root = getRoot();
		if (root instanceof ClusterGraph) {
			ClusterGraph g = (ClusterGraph)root;
			// The path runs from the root to this element, inclusive.
			g.fireTreeNodesChanged(new TreeModelEvent(this, getParentPath().toArray()));
		}
	}

	/**
	 * Gets the path of ancestors for the element (i.e. the ancestry from the root down to this element).
	 * @return The ArrayList of ancestors.
	 */
	public ArrayList getParentPath() {
		ArrayList path = new ArrayList();

		// Ancestors come first, so root → A → this gives [root, A, this].
		if (parent != null) {
			path.addAll(parent.getParentPath());
		}
		path.add(this);
		return path;
	}

	/**
	 * Counts the number of elements contained by this element.
	 * @return The count.
	 */
	public abstract int countElements();
}
