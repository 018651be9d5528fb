package lanvavan;

import java.io.IOException;
import java.io.Reader;

/**
 * Source of dot layouts for a ClusterGraph. The applet uses a remote implementation built from a
 * URL.
 */
public interface LayoutProvider {
	/**
	 * Get a layout for the ClusterGraph.
	 * @param clusterGraph
	 * @param outputShowHidden include hidden elements in the rendered graph when true
	 * @return a reader of the graph layout
	 * @throws IOException
	 */
	public Reader doLayout(ClusterGraph clusterGraph, boolean outputShowHidden)
			throws IOException;

	/**
	 * Get a layout for the ClusterGraph and write it to a file.
	 * @param clusterGraph
	 * @param outputFileName local filesystem destination for the created image
	 * @param outputFormat output format for dot, e.g. "png", "dot", etc
	 * @param outputShowHidden include hidden elements in the rendered graph when true
	 * @throws IOException
	 */
	public void doLayoutToFile(ClusterGraph clusterGraph, String outputFileName, String outputFormat, boolean outputShowHidden) throws IOException;
}
