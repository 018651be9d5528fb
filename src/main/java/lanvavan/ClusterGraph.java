/*
 * The root of a cluster hierarchy that also serves as its own Swing TreeModel, with getRoot
 * returning the graph itself. Building from GXL runs in a fixed order: parse the stream, take the
 * first /gxl element, build the cluster tree through SystemCluster.fromGxl, mark the root
 * expanded, index every element by ID, and then attach edges as dependencies. Edges resolve their
 * endpoints through that index, so it must exist before loadEdges runs. Insert and remove
 * notifications rebuild the index after the listeners have been told. Serialization writes only a
 * version number; reading checks it, then recreates the listener list and the index.
 */
package lanvavan;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ClusterGraph extends SystemCluster implements TreeModel,
	Serializable 
{
	/**
	 * Maps ID to element for the graph itself, every nested cluster and every component. Only
	 * rebuildIndex creates it, and the constructor does not call rebuildIndex.
	 */
	private HashMap elementsByName;

	/**
	 * Contains the registered listeners.
	 */
	private transient EventListenerList listenerList = new EventListenerList();
	
	/**
	 * Written by writeObject and compared by readObject; any other stored value makes
	 * deserialization fail.
	 */
	static final long serialVersionUID = 1L;

	public ClusterGraph(String label) {
		super(label);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	protected void fireTreeNodesChanged(TreeModelEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// The listener array alternates class entries and listener objects; the instanceof test
		// skips the class entries.
		for (int i = 0; i < listeners.length; i++) {
			Object listener = listeners[i];
			if (listener instanceof TreeModelListener) {
				((TreeModelListener) listener).treeNodesChanged(e);
			}
		}
	}

	protected void fireTreeNodesInserted(TreeModelEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i++) {
			Object listener = listeners[i];
			if (listener instanceof TreeModelListener) {
				((TreeModelListener) listener).treeNodesInserted(e);
			}
		}
		// The index is rebuilt after the callbacks, so a listener calling getElement during the
		// callback still sees the old index.
		rebuildIndex();
	}

	protected void fireTreeNodesRemoved(TreeModelEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i++) {
			Object listener = listeners[i];
			if (listener instanceof TreeModelListener) {
				((TreeModelListener) listener).treeNodesRemoved(e);
			}
		}
		rebuildIndex();
	}

	/**
	 * @param gxlDoc xml document in GXL format
	 * @return ClusterGraph instance
	 */
	public static ClusterGraph fromGxl(Document gxlDoc) throws Exception {
		Node rootNode = XPathAPI.selectNodeList(gxlDoc, "/gxl").item(0);
		
		// The cast throws ClassCastException unless the top-level cluster built from the GXL root
		// is a ClusterGraph.
		ClusterGraph clusterGraph = (ClusterGraph) SystemCluster.fromGxl(
			rootNode, null);

		clusterGraph.setExpanded(true);
		// Must come before loadEdges, which finds edge endpoints with getElement.
		clusterGraph.rebuildIndex();

		clusterGraph.loadEdges(gxlDoc);

		return clusterGraph;
	}

	/**
	 * @param in input stream populated with xml document in GXL format 
	 * @return ClusterGraph instance
	 */
	public static ClusterGraph fromGxl(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		// keep external entities and DTDs out of the parse
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		return fromGxl(factory.newDocumentBuilder().parse(in));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
	 */
	public Object getChild(Object parent, int index) {
		return ((SystemCluster) parent).getElement(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
	 */
	public int getChildCount(Object parent) {
		// Non-cluster elements have no children, and a cluster with no elements also reports zero,
		// so isLeaf is true for both.
		if (parent instanceof SystemCluster) {
			SystemCluster systemCluster = (SystemCluster) parent;
			return systemCluster.elementCount();
		} else {
			return 0;
		}
	}

	/**
	 * Keys are the stored, escaped IDs; an unknown name gives null.
	 */
	public SystemElement getElement(String name) {
		return (SystemElement) elementsByName.get(name);
	}

	/**
	 * Counts the graph itself and every cluster as well as the components; ClusterOutputDot uses
	 * this as the denominator of its size score.
	 */
	public int getElementCount() {
		return elementsByName.size();
	}
	
	public Iterator getElementIterator() {
		return elementsByName.values().iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object,
	 *               java.lang.Object)
	 */
	public int getIndexOfChild(Object parent, Object child) {
		return ((SystemCluster) parent).getElementIndex(
			(SystemElement) child);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeModel#getRoot()
	 */
	public Object getRoot() {
		return this;
	}

	/**
	 * A cluster indexes itself before recursing into its children; when two elements share an ID,
	 * the one visited later replaces the earlier one.
	 */
	private void indexNames(SystemCluster cluster) {
		elementsByName.put(cluster.getID(), cluster);
		Iterator iterator = cluster.elementsIterator();

		while (iterator.hasNext()) {
			SystemElement element = (SystemElement) iterator.next();

			if (element instanceof SystemCluster) {
				indexNames((SystemCluster) element);
			} else {
				elementsByName.put(element.getID(), element);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
	 */
	public boolean isLeaf(Object node) {
		return (getChildCount(node) == 0);
	}

	private void loadEdges(Document gxlDoc) throws Exception {
		// Only edges that are direct children of /gxl/graph are read.
		NodeList nl = XPathAPI.selectNodeList(gxlDoc, "/gxl/graph/edge");

		for (int i = 0; i < nl.getLength(); i++) {
			Node edgeNode = nl.item(i);
			String fromName = ClusterUtils.getNodeValue(edgeNode, "from");
			String toName = ClusterUtils.getNodeValue(edgeNode, "to");
			// IDs are stored escaped, so they are looked up escaped.
			SystemComponent fromComponent = (SystemComponent) getElement(ClusterOutputDot.escape(fromName));
			// Both endpoints are cast to SystemComponent, so an edge naming a cluster ID throws
			// ClassCastException.
			SystemComponent toComponent = (SystemComponent) getElement(ClusterOutputDot.escape(toName));

			// An edge with an unknown endpoint is logged and skipped. The source is checked first,
			// so when both ends are unknown only the source is reported.
			if (fromComponent == null) {
				System.err.println("edge " + i
					+ " is bad; unknown source node \""
					+ fromName + "\"");
			} else if (toComponent == null) {
				System.err.println("edge " + i
					+ " is bad; unknown target node \""
					+ toName + "\"");
			} else {
				// A repeated edge adds the target again; ClusterOutputDot.getEdges drops such
				// duplicates when it writes the graph.
				fromComponent.getDependencies().add(toComponent);
			}			
		}
	}

	private void readObject(ObjectInputStream stream) throws IOException {
		long version = stream.readLong();
		if (version != serialVersionUID) { throw new IOException(
			"Found ClusterGraph version " + String.valueOf(version)
				+ ", but expected version "
				+ String.valueOf(serialVersionUID)); }

		//listeners aren't serialized
		listenerList = new EventListenerList();

		// The stream holds only the version number, so the index is rebuilt from whatever element
		// state the superclass restored.
		rebuildIndex();
	}

	private void rebuildIndex() {
		elementsByName = new HashMap();
		indexNames(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeModel#removeTreeModelListener(javax.swing.event.TreeModelListener)
	 */
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath, java.lang.Object)
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		SystemElement element = (SystemElement) path.getLastPathComponent();
		// The cast requires the tree editor to supply a String.
		element.setLabel((String) newValue);
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.writeLong(serialVersionUID);
	}		
}
