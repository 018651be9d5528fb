/*
 * A mouse listener for the bird's-eye view where only a completed drag does anything. The
 * rectangle from the press point to the release point becomes a zoom on the viewer's cluster view.
 * The click, drag and press callbacks are empty, and the tooltip callback returns null, so no tip
 * is shown.
 */
package lanvavan;

import att.grappa.Element;
import att.grappa.GrappaBox;
import att.grappa.GrappaListener;
import att.grappa.GrappaPanel;
import att.grappa.GrappaPoint;
import att.grappa.GrappaSupport;
import att.grappa.Subgraph;

/**
 * Handle the zooming behavior in the birds eye view.
 */
final class BirdsEyeGrappaListener implements GrappaListener {
	/**
	 * Viewer whose cluster view is zoomed; it is fixed at construction and used on every release.
	 */
	private final ClusterViewer clusterViewer;
	
	public BirdsEyeGrappaListener(ClusterViewer clusterViewer) {
		this.clusterViewer = clusterViewer;
	}
	
	public void grappaClicked(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, int clickCount, GrappaPanel panel) {
	}

	public void grappaDragged(Subgraph subg, GrappaPoint currentPt, int currentModifiers, Element pressedElem, GrappaPoint pressedPt, int pressedModifiers, GrappaBox outline, GrappaPanel panel) {
	}

	public void grappaPressed(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) {
	}

	/**
	 * Zooms to the box between the press point and the release point, then drops the drag outline.
	 */
	public void grappaReleased(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, Element pressedElem, GrappaPoint pressedPt, int pressedModifiers, GrappaBox outline, GrappaPanel panel) {
		clusterViewer.getClusterView().zoomToOutline(
		    GrappaSupport.boxFromCorners(pressedPt.x, pressedPt.y, pt.x, pt.y));

		// The drag outline is cleared only after the zoom; the repaint then makes both the new
		// zoom and the removed outline visible.
		clusterViewer.getClusterView().clearOutline();
		clusterViewer.getClusterView().repaint();
	}
	
	public String grappaTip(Subgraph subg, Element elem, GrappaPoint pt, int modifiers, GrappaPanel panel) {
		return null;
	}
}
