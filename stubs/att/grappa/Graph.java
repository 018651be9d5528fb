/*
 * Stand-in for Grappa's att.grappa.Graph, not Grappa itself: the root of a laid-out graph, which
 * holds every node and edge; its "bb" bounds the whole layout.
 */
package att.grappa;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Graph extends Subgraph {
	final LinkedHashMap nodes = new LinkedHashMap();
	final ArrayList edges = new ArrayList();

	Graph(String name) {
		super(name);
	}
}
