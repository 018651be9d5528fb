/*
 * Stand-in for a Grappa edge, not Grappa itself: a directed edge of the laid-out graph.
 */
package att.grappa;

final class Edge extends Element {
	final Node tail;
	final Node head;

	Edge(Node tail, Node head) {
		super(tail.getName() + "->" + head.getName());
		this.tail = tail;
		this.head = head;
	}
}
