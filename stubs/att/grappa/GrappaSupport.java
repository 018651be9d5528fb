/*
 * Stand-in for Grappa's att.grappa.GrappaSupport, not Grappa itself: only the call LanvaVan makes.
 */
package att.grappa;

public final class GrappaSupport {
	private GrappaSupport() {
	}

	/**
	 * The box spanned by two opposite corners, given in any order.
	 */
	public static GrappaBox boxFromCorners(double x1, double y1, double x2, double y2) {
		return new GrappaBox(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}
}
