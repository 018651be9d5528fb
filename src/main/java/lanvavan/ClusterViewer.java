package lanvavan;

import att.grappa.GrappaPanel;
import att.grappa.Parser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The main LanvaVan frame: the cluster tree above the bird's-eye view on the left, the laid-out
 * graph on the right. Every change to the ClusterGraph brings a new layout.
 */
public final class ClusterViewer extends JFrame implements TreeModelListener {
	private final LayoutProvider layoutProvider;
	private ClusterGraph clusterGraph;
	private FilteredTreeModel treeModel;
	private boolean showHidden;

	final JTree tree = new JTree((TreeModel) null);
	private final JScrollPane clusterScrollPane = new JScrollPane();
	private final JPanel birdsEyePane = new JPanel(new BorderLayout());
	private GrappaPanel clusterView;

	public ClusterViewer(LayoutProvider layoutProvider) {
		super("LanvaVan");
		this.layoutProvider = layoutProvider;

		tree.setEditable(true);
		// The tree's expanded clusters are those the graph shows expanded.
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent e) {
				((SystemCluster) e.getPath().getLastPathComponent()).setExpanded(true);
			}

			public void treeCollapsed(TreeExpansionEvent e) {
				((SystemCluster) e.getPath().getLastPathComponent()).setExpanded(false);
			}
		});

		JMenu fileMenu = new JMenu("File");
		fileMenu.add(new JMenuItem("Open GXL...")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showOpenDialog(ClusterViewer.this) == JFileChooser.APPROVE_OPTION) {
					try {
						openFile(chooser.getSelectedFile());
					} catch (Exception ex) {
						showMessage("Cannot open " + chooser.getSelectedFile() + ": " + ex);
					}
				}
			}
		});
		fileMenu.add(new JMenuItem("Export...")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (clusterGraph != null && chooser.showSaveDialog(ClusterViewer.this) == JFileChooser.APPROVE_OPTION) {
					try {
						exportFile(chooser.getSelectedFile());
					} catch (UnsupportedOperationException ex) {
						showMessage("This layout provider cannot export to a file");
					} catch (IOException ex) {
						showMessage("Cannot export " + chooser.getSelectedFile() + ": " + ex.getMessage());
					}
				}
			}
		});

		JMenu viewMenu = new JMenu("View");
		final JCheckBoxMenuItem showHiddenItem = new JCheckBoxMenuItem("Show hidden");
		viewMenu.add(showHiddenItem).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHidden = showHiddenItem.isSelected();
				if (treeModel != null) {
					treeModel.setFilterActive(!showHidden);
					graphChanged();
				}
			}
		});

		JMenu elementMenu = new JMenu("Element");
		elementMenu.add(new JMenuItem("Hide / unhide")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TreePath path = tree.getSelectionPath();
				if (path != null) {
					SystemElement element = (SystemElement) path.getLastPathComponent();
					element.setHidden(!element.isHidden());
				}
			}
		});

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(viewMenu);
		menuBar.add(elementMenu);
		setJMenuBar(menuBar);

		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), birdsEyePane);
		left.setResizeWeight(0.6);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, clusterScrollPane);
		main.setDividerLocation(250);
		getContentPane().add(main);
		setSize(1000, 700);
	}

	public GrappaPanel getClusterView() {
		return clusterView;
	}

	/**
	 * Loads a GXL file; one that fails to load throws, and the frame keeps what it had.
	 */
	void openFile(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			clusterGraph = ClusterGraph.fromGxl(in);
		} finally {
			in.close();
		}
		treeModel = new FilteredTreeModel(clusterGraph, !showHidden) {
			public boolean Test(Object element) {
				return !((SystemElement) element).isHidden();
			}
		};
		clusterGraph.addTreeModelListener(this);
		tree.setModel(treeModel);
		graphChanged();
	}

	/**
	 * Has dot write the graph to the file, in the format its extension names.
	 */
	void exportFile(File file) throws IOException {
		String format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
		if (!ClusterOutputDot.isSupportedFormat(format)) {
			throw new IOException("\"" + format + "\" is no supported format");
		}
		layoutProvider.doLayoutToFile(clusterGraph, file.getPath(), format, showHidden);
	}

	public void treeNodesChanged(TreeModelEvent e) {
		graphChanged();
	}

	public void treeNodesInserted(TreeModelEvent e) {
		graphChanged();
	}

	public void treeNodesRemoved(TreeModelEvent e) {
		graphChanged();
	}

	public void treeStructureChanged(TreeModelEvent e) {
		graphChanged();
	}

	private void graphChanged() {
		expandTree(new TreePath(clusterGraph));
		layoutGraph();
	}

	/**
	 * A structure change from the filtered model collapses the tree below it, so the clusters that
	 * the graph shows expanded are expanded in the tree again.
	 */
	private void expandTree(TreePath path) {
		SystemCluster cluster = (SystemCluster) path.getLastPathComponent();
		if (!cluster.isExpanded()) {
			tree.collapsePath(path);
			return;
		}
		tree.expandPath(path);
		for (int i = 0; i < treeModel.getChildCount(cluster); i++) {
			Object child = treeModel.getChild(cluster, i);
			if (child instanceof SystemCluster) {
				expandTree(path.pathByAddingChild(child));
			}
		}
	}

	private void layoutGraph() {
		try {
			Parser parser = new Parser(layoutProvider.doLayout(clusterGraph, showHidden), new PrintWriter(System.err, true));
			parser.parse();
			clusterView = new GrappaPanel(parser.getGraph());
			clusterScrollPane.setViewportView(clusterView);

			GrappaPanel birdsEyeView = new GrappaPanel(parser.getGraph());
			birdsEyeView.setScaleToFit(true);
			birdsEyeView.addGrappaListener(new BirdsEyeGrappaListener(this));
			birdsEyePane.removeAll();
			birdsEyePane.add(birdsEyeView);
			birdsEyePane.revalidate();
			birdsEyePane.repaint();
		} catch (Exception e) {
			showMessage("Layout failed: " + e);
		}
	}

	private void showMessage(String message) {
		JOptionPane.showMessageDialog(this, message, "LanvaVan", JOptionPane.ERROR_MESSAGE);
	}

	public static void main(String[] args) {
		ClusterViewer clusterViewer = new ClusterViewer(new LocalLayoutProvider());
		clusterViewer.setDefaultCloseOperation(EXIT_ON_CLOSE);
		clusterViewer.setVisible(true);
	}
}
