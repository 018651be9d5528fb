package lanvavan;

import static org.junit.Assert.*;

import att.grappa.GrappaPanel;
import att.grappa.GrappaPoint;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The frame's jobs, with layouts by the local dot; needs a display (Xvfb).
 */
public class ClusterViewerTest {
	/**
	 * Keeps the last layout text that the viewer was given.
	 */
	static class RecordingProvider extends LocalLayoutProvider {
		String layout;

		public Reader doLayout(ClusterGraph clusterGraph, boolean showHidden) throws IOException {
			StringWriter text = new StringWriter();
			super.doLayout(clusterGraph, showHidden).transferTo(text);
			layout = text.toString();
			return new StringReader(layout);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A failed layout waits on its modal error message: the test then fails instead of hanging.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private final RecordingProvider provider = new RecordingProvider();
	private final ClusterViewer viewer = new ClusterViewer(provider);
	private ClusterGraph graph;

	static File gxlFile() throws Exception {
		return new File(ClusterViewerTest.class.getResource("graph.gxl").toURI());
	}

	@Before
	public void open() throws Exception {
		viewer.openFile(gxlFile());
		graph = (ClusterGraph) viewer.tree.getModel().getRoot();
	}

	@After
	public void close() {
		viewer.dispose();
	}

	private TreePath path(SystemElement element) {
		return new TreePath(element.getParentPath().toArray());
	}

	@Test
	public void openShowsTreeAndLayout() throws Exception {
		TreeModel model = viewer.tree.getModel();
		assertEquals(3, model.getChildCount(graph));
		assertEquals("ui", model.getChild(graph, 0).toString());
		assertTrue(provider.layout.contains("label=ui"));
		assertTrue(provider.layout.contains("pos="));
		assertNotNull(viewer.getClusterView());

		File text = folder.newFile("text.txt");
		Files.write(text.toPath(), "no GXL".getBytes());
		GrappaPanel view = viewer.getClusterView();
		try {
			viewer.openFile(text);
			fail("opened a file that is not GXL");
		} catch (Exception expected) {
		}
		assertSame(model, viewer.tree.getModel());
		assertSame(view, viewer.getClusterView());
	}

	@Test
	public void expandingInTheTreeExpandsTheCluster() {
		SystemCluster ui = (SystemCluster) graph.getElement(0);
		assertFalse(provider.layout.contains("Viewer"));
		viewer.tree.expandPath(path(ui));
		assertTrue(ui.isExpanded());
		assertTrue(viewer.tree.isExpanded(path(ui)));
		assertTrue(provider.layout.contains("subgraph " + ui.getID()));
		assertTrue(provider.layout.contains("Viewer"));

		viewer.tree.collapsePath(path(ui));
		assertFalse(ui.isExpanded());
		assertFalse(provider.layout.contains("Viewer"));
	}

	@Test
	public void hideAndShowHidden() {
		SystemElement main = graph.getElement("Main");
		viewer.tree.setSelectionPath(path(main));
		viewer.getJMenuBar().getMenu(2).getItem(0).doClick();
		assertTrue(main.isHidden());
		assertEquals(2, viewer.tree.getModel().getChildCount(graph));
		assertFalse(provider.layout.contains("Main"));

		viewer.getJMenuBar().getMenu(1).getItem(0).doClick();
		assertEquals(3, viewer.tree.getModel().getChildCount(graph));
		assertTrue(provider.layout.contains("Main"));
		viewer.getJMenuBar().getMenu(1).getItem(0).doClick();
		assertEquals(2, viewer.tree.getModel().getChildCount(graph));
	}

	@Test
	public void renameWithQuoteIsLaidOut() {
		viewer.tree.getModel().valueForPathChanged(path(graph.getElement("Main")), "say \"hi\"");
		assertTrue(provider.layout.contains("label=\"say \\\"hi\\\"\""));
	}

	@Test
	public void exportWritesFileInItsFormat() throws Exception {
		File png = new File(folder.getRoot(), "graph.png");
		viewer.exportFile(png);
		byte[] start = new byte[4];
		FileInputStream in = new FileInputStream(png);
		in.read(start);
		in.close();
		assertEquals("\u0089PNG", new String(start, "ISO-8859-1"));
		try {
			viewer.exportFile(new File(folder.getRoot(), "graph.xyz"));
			fail("exported to an unsupported format");
		} catch (IOException expected) {
		}
	}

	@Test
	public void birdsEyeReleaseZoomsTheClusterView() throws Exception {
		viewer.setVisible(true);
		final GrappaPanel view = viewer.getClusterView();
		int width = view.getPreferredSize().width;
		final Rectangle[] visible = new Rectangle[1];
		// On the event thread, as a mouse release is, so that the new frame's own layout can't run between.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				new BirdsEyeGrappaListener(viewer).grappaReleased(null, null, new GrappaPoint(60, -60), 0, null, new GrappaPoint(20, -20), 0, null, null);
				visible[0] = view.getVisibleRect();
			}
		});
		assertTrue(view.getPreferredSize().width > 2 * width);
		assertTrue(visible[0].x > 0);
	}

	@Test
	public void mainShowsFrameThatEndsTheProgram() {
		ClusterViewer.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		ClusterViewer shown = (ClusterViewer) frames[frames.length - 1];
		assertTrue(shown.isVisible());
		assertEquals("LanvaVan", shown.getTitle());
		assertEquals(JFrame.EXIT_ON_CLOSE, shown.getDefaultCloseOperation());
		shown.dispose();
	}
}
