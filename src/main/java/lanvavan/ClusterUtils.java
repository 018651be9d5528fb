/*
 * Static XML helpers: getNodeValue returns a named attribute's value, or null when the attribute
 * is absent; MAX_READ_BYTES is 64 KB.
 */
package lanvavan;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class ClusterUtils {
	private static final int ONE_KB = 1024;

	public static final int MAX_READ_BYTES = 64 * ONE_KB;

	private ClusterUtils() {
	}

	public static String getNodeValue(Node n, String field) {
		NamedNodeMap nnm = n.getAttributes();
		Node namedItem = nnm.getNamedItem(field);

		if (namedItem != null) {
			return namedItem.getNodeValue();
		} else {
			return null;
		}
	}
}
