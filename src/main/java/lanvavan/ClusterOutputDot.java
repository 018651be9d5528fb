package lanvavan;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public final class ClusterOutputDot {
	/**
	 * Names that isSupportedFormat accepts, matched exactly and case-sensitively.
	 */
	private static String[] supportedFormats = { "canon", "dot", "xdot",
			"cmap", "dia", "fig", "gd", "gd2", "gif", "hpgl", "imap",
			"cmapx", "ismap", "jpg", "jpeg", "mif", "mp", "pcl", "pic",
			"plain", "plain-ext", "png", "ps", "ps2", "svg", "svgz",
			"vrml", "vtx" };

	private ClusterOutputDot() {
	}

	/**
	 * Applies a simple escaping algorithm to the specified name. It replaces
	 * all occurrences of <code>"</code> with <code>\"</code>. The
	 * replacement is intentionally very simple.
	 * 
	 * @param id
	 *            the identifier to be escaped
	 * @return the escaped id string
	 */
	public static String escape(String id) {
		// The replacement string is a regex replacement in which a backslash must itself be
		// escaped, so the input a"b becomes a\"b.
		return id.replaceAll("\"", "\\\\\"");
	}

	private static String getCollapsedSystemAttributes(
			ClusterGraph clusterGraph, SystemCluster system) {
		String colorName;
		// A hidden cluster is grey whatever its size.
		if (system.isHidden()) {
			colorName = "gray";
		} else {
			// Share of all indexed elements counted in this cluster, e.g. 30 of 200 gives 0.15,
			// which is chartreuse. Computed in double, so that 1 of 5 meets the bound 0.20.
			double score = (double) system.countElements() / clusterGraph
					.getElementCount();
			colorName = getSystemColorNameByScore(score);
		}

		return 	"shape=doubleoctagon,fontcolor=black,style=filled,color="+colorName;
	}

	private static String getComponentAttributes(SystemComponent component) {
		return "shape=ellipse,fontcolor=black,style=filled,color="+(component.isHidden() ? "gray" : "lightblue");		
	}

	private static String getEdgeAttributes(SystemEdge edge) {
		// An edge is grey and dashed when either end is hidden.
		return "font=6,color="+(edge.begin.isHidden() || edge.end.isHidden() ? "gray,style=dashed" : "blue");
	}

	private static void getEdges(ArrayList edges, SystemElement source,
			boolean showHidden) {
		// For example, if component A depends on B and C, both inside the collapsed cluster K,
		// both map to K and only one edge A -> K is added. A dependency that maps back to the
		// source itself is dropped.
		ArrayList rawdependencies = source.getDependencies();
		ArrayList dependencies = new ArrayList(rawdependencies.size());

		for (int i = 0; i < rawdependencies.size(); i++) {
			SystemElement element = getLowestVisible(
					(SystemElement) rawdependencies.get(i), showHidden);

			if (element != null && !dependencies.contains(element)
					&& element != source) 
			{
				dependencies.add(element);
			}
		}

		for (int i = 0; i < dependencies.size(); i++) {
			edges.add(new SystemEdge(source,
					(SystemElement) dependencies.get(i)));
		}		
	}

	private static String getExpandedSystemAttributes(SystemCluster system) {
		if (system.isHidden()) {
			return "color=gray;\nstyle=dashed";
		} else {
			return "color=black;\nstyle=bold";
		}
	}

	/**
	 * Climbs the parent chain until an element passes isVisible(showHidden). When hidden elements
	 * are not shown, a hidden element yields null and no edge is made.
	 */
	private static SystemElement getLowestVisible(SystemElement element,
			boolean showHidden) 
	{
		if (!showHidden && element.isHidden()) {
			return null;
		} else if (element.isVisible(showHidden)) {
			return element;
		} else {
			return getLowestVisible(element.getParent(), showHidden);
		}
	}

	/**
	 * Each bound is inclusive: 0.05 gives cyan, 0.06 gives darkturquoise, and 0.5 gives gold.
	 */
	private static String getSystemColorNameByScore(double score) {
		String colorName;

		if (score <= 0.05) {
			colorName = "cyan";
		} else if (score <= 0.07) {
			colorName = "darkturquoise";
		} else if (score <= 0.20) {
			colorName = "chartreuse";
		} else if (score <= 0.40) {
			colorName = "greenyellow";
		} else if (score <= 0.60) {
			colorName = "gold";
		} else if (score <= 0.80) {
			colorName = "orange";
		} else {
			colorName = "orangered";
		}
		return colorName;
	}

	private static boolean isEmptySystem(SystemCluster system, boolean showHidden) {
		// When hidden elements are shown, a cluster is empty only if it has no children; otherwise
		// it is empty when it has no children or all of them are hidden.
		if (showHidden) {
			return system.elementCount() == 0;
		} else {
			for (Iterator iterator = system.elementsIterator(); iterator
					.hasNext();) 
			{
				SystemElement element = (SystemElement) iterator.next();
	
				if (!element.isHidden()) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isSupportedFormat(String extension) {
		for (int i = 0; i < supportedFormats.length; i++) {
			if (extension.equals(supportedFormats[i])) { return true; }
		}
		return false;
	}

	private static void output(Writer out, ClusterGraph clusterGraph, SystemCluster system,
			ArrayList edges, boolean showHidden) throws IOException 
	{
		// When hidden elements are not shown, a hidden cluster is skipped together with its whole
		// subtree.
		if (!showHidden && system.isHidden()) {
			return;
		}

		if (system.isExpanded()) {
			// An expanded cluster with nothing to draw writes nothing, so no empty subgraph block
			// is produced.
			if (isEmptySystem(system, showHidden)) {
				return;
			}
			
			// The subgraph name is the ID without quotes, while node statements quote their IDs.
			out.write("subgraph "+system.getID()+" {\n");
			out.write("label = \""+system.getLabel()+"\";\n");
			out.write(getExpandedSystemAttributes(system)+";\n\n");
		
			for (Iterator iterator = system.elementsIterator(); iterator.hasNext();) {
				SystemElement element = (SystemElement) iterator.next();
				
				if (element instanceof SystemCluster) {
					output(out, clusterGraph, (SystemCluster) element, edges, showHidden);
				} else {
					SystemComponent component = (SystemComponent) element;
					if (showHidden || !component.isHidden()) {
						out.write("\""+component.getID()+"\" [label=\""+component.getLabel()+"\","+getComponentAttributes(component)+"];\n");
						getEdges(edges, component, showHidden);						
					}
				}				
			}

			out.write("}\n");
		} else {
			// A collapsed cluster's children are not written; its edges start from the cluster
			// node itself.
			out.write("\""+system.getID()+"\" [label=\""+system.getLabel()+"\","+getCollapsedSystemAttributes(clusterGraph, system)+"];\n");
			getEdges(edges, system, showHidden);
		}		
	}

	public static void toDot(Writer out, ClusterGraph clusterGraph, boolean showHidden)
			throws IOException 
	{
		out.write("digraph G {\n");
		// Fixed drawing size in inches and a 90-degree page rotation.
		out.write("size = \"10,10\"\n");
		out.write("rotate = 90\n");
		
		ArrayList dependencies = new ArrayList();

		// The graph is passed both as the model, for the total element count, and as the cluster
		// where the walk starts.
		output(out, clusterGraph, clusterGraph, dependencies, showHidden);

		// Edges are written after the node walk so that they end up outside every subgraph block.
		for (int i = 0; i < dependencies.size(); i++) {
			SystemEdge edge = (SystemEdge) dependencies.get(i);
			out.write("\""+edge.begin.getID()+"\" -> \""+edge.end.getID()+"\" ["+getEdgeAttributes(edge)+"];\n");
		}

		out.write("\n");
		out.write("}\n");
	}
}
