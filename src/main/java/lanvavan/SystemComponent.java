package lanvavan;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public final class SystemComponent extends SystemElement {
	/**
	 * The stream version written by writeObject is this value, so changing it makes readObject
	 * reject earlier streams with an IOException.
	 */
	static final long serialVersionUID = -8617653047976458335L;

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//Instance variables

	//The elements this component depends on.
	private ArrayList dependencies = new ArrayList();

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//Object Serialization

	/**
	 * Serializes an instance of SystemComponent.
	 * @param objectOutputStream The ObjectOutputStream to write the SystemComponent instance to.
	 */
	private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
		objectOutputStream.writeLong(serialVersionUID);
		objectOutputStream.writeObject(dependencies);
	}

	/**
	 * Deserializes an instance of SystemComponent.
	 * @param objectInputStream The ObjectInputStream to read the SystemComponent instance from.
	 */
	private void readObject(ObjectInputStream objectInputStream) throws IOException {
		long ver = objectInputStream.readLong();
		if (ver == serialVersionUID) {
			try {
				// Only this class's field is read here. SystemElement.readObject restores id,
				// label, parent and hidden.
				dependencies = (ArrayList)objectInputStream.readObject();
			}
			catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw new IOException("Error reading object");
			}
		}
		else
			throw new IOException("Found SystemComponent version " + String.valueOf(ver) + ", but expected version " + String.valueOf(serialVersionUID));
	}

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//Object Methods

	/**
	 * Create an instance of SystemComponent.
	 * @param id The id of the SystemComponent being created.
	 */
	public SystemComponent(String id) {
		// The id is used as the label too.
		super(id, id);
	}

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	//Methods from SystemElement

	public ArrayList getDependencies()
	{
		// Returns the live list, not a copy.
		return dependencies;
	}

	public void getdependencies(ArrayList out)
	{
		// Appends only entries not already in out (by equals), so aggregated lists hold no
		// duplicates.
		for (int i = 0; i < dependencies.size(); i++)
		{
			Object dependancy = dependencies.get(i);
			if (!out.contains(dependancy))
				out.add(dependancy);
		}
	}

	public boolean isVisible(boolean showHidden)
	{
		// Unlike a cluster, a component must have a parent; with none this throws
		// NullPointerException.
		return parent.isExpanded() && parent.isVisible(showHidden) && (showHidden || !this.hidden);
	}

	public int countElements() {
		// A component is a leaf and counts only itself.
		return 1;
	}
}
