/*
 * Stand-in for a Grappa node, not Grappa itself: a node of the laid-out graph. Its "pos" is its
 * centre and "width" and "height" its size in inches.
 */
package att.grappa;

final class Node extends Element {
	Node(String name) {
		super(name);
	}

	/**
	 * The label to show: dot's "\N" stands for the node's name.
	 */
	String getLabel() {
		String label = getAttribute("label");
		return label == null ? getName() : label.replace("\\N", getName());
	}
}
