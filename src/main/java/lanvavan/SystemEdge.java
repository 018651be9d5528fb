/*
 * Immutable directed link from a begin element to an end element.
 */
package lanvavan;

public final class SystemEdge {
	public SystemEdge(SystemElement from, SystemElement to) {
		begin = from;
		end = to;
	}

	public final SystemElement begin;
	public final SystemElement end;
}
