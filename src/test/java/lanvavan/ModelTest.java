package lanvavan;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The model's public calls: GXL input, dot output, tree editing, the filter, serialisation.
 */
public class ModelTest {
	static ClusterGraph load() throws Exception {
		return ClusterGraph.fromGxl(ModelTest.class.getResourceAsStream("graph.gxl"));
	}

	static String dot(ClusterGraph graph, boolean showHidden) throws IOException {
		StringWriter out = new StringWriter();
		ClusterOutputDot.toDot(out, graph, showHidden);
		return out.toString();
	}

	/**
	 * Records each event as its kind, the last path entry and the child indices.
	 */
	static class Recorder implements TreeModelListener {
		final ArrayList events = new ArrayList();

		private void add(String kind, TreeModelEvent e) {
			events.add(kind + " " + e.getTreePath().getLastPathComponent() + " " + Arrays.toString(e.getChildIndices()));
		}

		public void treeNodesChanged(TreeModelEvent e) { add("changed", e); }
		public void treeNodesInserted(TreeModelEvent e) { add("inserted", e); }
		public void treeNodesRemoved(TreeModelEvent e) { add("removed", e); }
		public void treeStructureChanged(TreeModelEvent e) { add("structure", e); }
	}

	@Test
	public void fromGxlBuildsTreeWithClustersFirstAndReportsBadEdges() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream errText = new ByteArrayOutputStream();
		System.setErr(new PrintStream(errText, true));
		ClusterGraph graph;
		try {
			graph = load();
		} finally {
			System.setErr(err);
		}
		assertTrue(errText.toString().contains("edge 4 is bad; unknown target node \"Nowhere\""));
		assertEquals("[ui, model, Main]", Arrays.toString(graph.elementsToArray()));
		assertEquals("[Viewer, Tree]", Arrays.toString(((SystemCluster) graph.getElement(0)).elementsToArray()));
		assertTrue(graph.isExpanded());
		assertEquals(7, graph.getElementCount());
		assertEquals(Arrays.asList(graph.getElement("Tree"), graph.getElement("Graph")), graph.getElement("Viewer").getDependencies());
	}

	@Test
	public void fromGxlFindsEdgeEndsWhoseIdHoldsAQuote() throws Exception {
		ClusterGraph graph = ClusterGraph.fromGxl(new ByteArrayInputStream(("<gxl><graph><node id='a&quot;'><attr name='nodeType'/></node>"
			+ "<node id='b'><attr name='nodeType'/></node><edge from='a&quot;' to='b'/></graph></gxl>").getBytes()));
		assertEquals(Arrays.asList(graph.getElement("b")), graph.getElement("a\\\"").getDependencies());
	}

	@Test
	public void toDotWritesCollapsedClustersAsColouredNodesWithLiftedEdges() throws Exception {
		ClusterGraph graph = load();
		SystemElement ui = graph.getElement(0), model = graph.getElement(1);
		String dot = dot(graph, false);
		assertTrue(dot.contains("subgraph " + graph.getID() + " {"));
		// ui counts 3 of 7 elements: gold; model 2 of 7: greenyellow.
		assertTrue(dot.contains("\"" + ui.getID() + "\" [label=\"ui\",shape=doubleoctagon,fontcolor=black,style=filled,color=gold]"));
		assertTrue(dot.contains("color=greenyellow"));
		// Viewer -> Tree is a self-loop of ui, Tree -> Graph and Viewer -> Graph one edge ui -> model.
		assertEquals(2, dot.split("->", -1).length - 1);
		assertTrue(dot.contains("\"" + ui.getID() + "\" -> \"" + model.getID() + "\" [font=6,color=blue]"));
		assertTrue(dot.contains("\"Main\" -> \"" + ui.getID() + "\""));

		((SystemCluster) ui).setExpanded(true);
		dot = dot(graph, false);
		assertTrue(dot.contains("subgraph " + ui.getID() + " {\nlabel = \"ui\";"));
		assertTrue(dot.contains("\"Main\" -> \"Viewer\""));
		assertTrue(dot.contains("\"Viewer\" -> \"Tree\""));
	}

	@Test
	public void toDotColourBoundIsInclusive() throws Exception {
		// The empty cluster counts 1 of 5 elements, just on the bound 0.20 of chartreuse.
		ClusterGraph graph = new ClusterGraph("g");
		graph.setExpanded(true);
		graph.addElement(new SystemCluster("empty"));
		graph.addElement(new SystemComponent("a"));
		graph.addElement(new SystemComponent("b"));
		graph.addElement(new SystemComponent("c"));
		assertTrue(dot(graph, false).contains("color=chartreuse"));
	}

	@Test
	public void toDotLeavesHiddenOutUnlessShown() throws Exception {
		ClusterGraph graph = load();
		graph.getElement("Main").setHidden(true);
		assertFalse(dot(graph, false).contains("Main"));
		String shown = dot(graph, true);
		assertTrue(shown.contains("\"Main\" [label=\"Main\",shape=ellipse,fontcolor=black,style=filled,color=gray]"));
		assertTrue(shown.contains("color=gray,style=dashed"));

		graph.getElement(0).setHidden(true);
		assertFalse(dot(graph, false).contains("label=\"ui\""));
	}

	@Test
	public void supportedFormatsAndEscape() {
		assertTrue(ClusterOutputDot.isSupportedFormat("png"));
		assertFalse(ClusterOutputDot.isSupportedFormat("PNG"));
		assertFalse(ClusterOutputDot.isSupportedFormat("pn"));
		assertEquals("a\\\"b", ClusterOutputDot.escape("a\"b"));
	}

	@Test
	public void editingTheTreeTellsListeners() throws Exception {
		ClusterGraph graph = load();
		SystemCluster ui = (SystemCluster) graph.getElement(0);
		Recorder recorder = new Recorder();
		graph.addTreeModelListener(recorder);

		ui.addElement(graph.getElement("Main"));
		SystemComponent added = new SystemComponent("New");
		graph.addElement(added);
		assertSame(added, graph.getElement("New"));
		ui.addElements(Arrays.asList(new SystemComponent[] { new SystemComponent("x"), new SystemComponent("y") }));
		ui.setExpanded(true);
		ui.setExpanded(true);
		graph.valueForPathChanged(new TreePath(new Object[] { graph, added }), "Renamed");
		ui.clearElements();
		assertEquals(Arrays.asList(new String[] {
			"removed Untitled ClusterGraph [2]", "inserted ui [2]", "inserted Untitled ClusterGraph [2]",
			"inserted ui [3, 4]", "changed ui []", "changed Renamed []",
			"removed ui [4]", "removed ui [3]", "removed ui [2]", "removed ui [1]", "removed ui [0]" }), recorder.events);
		assertNull(graph.getElement("Viewer"));
		try {
			ui.removeElement(added);
			fail("removed a non-child");
		} catch (IndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void filteredTreeModelHidesRejectedChildren() throws Exception {
		ClusterGraph graph = load();
		FilteredTreeModel filtered = new FilteredTreeModel(graph) {
			public boolean Test(Object element) {
				return !((SystemElement) element).isHidden();
			}
		};
		Recorder recorder = new Recorder();
		filtered.addTreeModelListener(recorder);
		SystemElement model = graph.getElement(1);

		model.setHidden(true);
		assertEquals(2, filtered.getChildCount(graph));
		assertSame(graph.getElement(2), filtered.getChild(graph, 1));
		assertEquals(-1, filtered.getIndexOfChild(graph, model));
		assertEquals("[structure Untitled ClusterGraph []]", recorder.events.toString());

		filtered.setFilterActive(false);
		model.setHidden(false);
		assertEquals(3, filtered.getChildCount(graph));
		assertSame(model, filtered.getChild(graph, 1));
		assertEquals(1, filtered.getIndexOfChild(graph, model));
		assertEquals("changed model []", recorder.events.get(2));
		try {
			filtered.setInnerModel(null);
			fail("took a null model");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void serialisingKeepsTheGraph() throws Exception {
		ClusterGraph graph = load();
		SystemCluster ui = (SystemCluster) graph.getElement(0);
		ui.setExpanded(true);
		ui.setLabel("user interface");
		graph.getElement("Main").setHidden(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(graph);

		// As in a new program, whose cluster counter starts low.
		Field serialNumber = SystemCluster.class.getDeclaredField("serialNumber");
		serialNumber.setAccessible(true);
		serialNumber.setLong(null, 1);
		ClusterGraph read = (ClusterGraph) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		SystemCluster readUi = (SystemCluster) read.getElement(ui.getID());
		assertEquals("user interface", readUi.getLabel());
		assertTrue(readUi.isExpanded());
		assertTrue(read.getElement("Main").isHidden());
		assertSame(readUi, read.getElement("Viewer").getParent());
		assertEquals(Arrays.asList(read.getElement("Tree"), read.getElement("Graph")), read.getElement("Viewer").getDependencies());
		assertEquals(7, read.getElementCount());
		int newId = Integer.parseInt(new SystemCluster("new").getID().substring("cluster".length()));
		assertTrue(newId > Integer.parseInt(read.getElement(1).getID().substring("cluster".length())));

		// The stream ends with ClusterGraph's version stamp 1 and the end of its block data.
		byte[] tampered = bytes.toByteArray();
		tampered[tampered.length - 2] = 2;
		try {
			new ObjectInputStream(new ByteArrayInputStream(tampered)).readObject();
			fail("read another version");
		} catch (IOException expected) {
			assertEquals("Found ClusterGraph version 2, but expected version 1", expected.getMessage());
		}
	}
}
