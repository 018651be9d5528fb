/*
 * Stand-in for Grappa's att.grappa.GrappaBox, not Grappa itself: a box in graph coordinates.
 */
package att.grappa;

import java.awt.geom.Rectangle2D;

public class GrappaBox extends Rectangle2D.Double {
	public GrappaBox(double x, double y, double width, double height) {
		super(x, y, width, height);
	}
}
