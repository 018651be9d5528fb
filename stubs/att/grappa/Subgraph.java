/*
 * Stand-in for Grappa's att.grappa.Subgraph, not Grappa itself: a dot subgraph with its nested
 * subgraphs. A subgraph whose "bb" is set is a cluster box.
 */
package att.grappa;

import java.util.ArrayList;

public class Subgraph extends Element {
	final ArrayList subgraphs = new ArrayList();

	Subgraph(String name) {
		super(name);
	}
}
