/*
 * Stand-in for Grappa's att.grappa.GrappaPoint, not Grappa itself: a point in graph coordinates.
 */
package att.grappa;

import java.awt.geom.Point2D;

public class GrappaPoint extends Point2D.Double {
	public GrappaPoint(double x, double y) {
		super(x, y);
	}
}
