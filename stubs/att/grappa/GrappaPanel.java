/*
 * Stand-in for Grappa's att.grappa.GrappaPanel, not Grappa itself: paints a graph that dot has laid
 * out (cluster boxes, nodes filled with their colour, edges as straight lines), scales it to fit or
 * zooms to a box, and hands mouse presses, drags, releases and clicks to one GrappaListener.
 * Graph coordinates are dot's, with y turned to point down.
 */
package att.grappa;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;

public class GrappaPanel extends JPanel {
	/**
	 * The colours that LanvaVan's dot text names; any other is painted gray.
	 */
	private static final HashMap colors = new HashMap();
	static {
		colors.put("black", Color.black);
		colors.put("blue", Color.blue);
		colors.put("gray", new Color(190, 190, 190));
		colors.put("lightblue", new Color(173, 216, 230));
		colors.put("cyan", Color.cyan);
		colors.put("darkturquoise", new Color(0, 206, 209));
		colors.put("chartreuse", new Color(127, 255, 0));
		colors.put("greenyellow", new Color(173, 255, 47));
		colors.put("gold", new Color(255, 215, 0));
		colors.put("orange", new Color(255, 165, 0));
		colors.put("orangered", new Color(255, 69, 0));
	}

	private final Subgraph subgraph;
	private boolean scaleToFit;
	private double zoom = 1;
	private GrappaListener listener;
	private GrappaPoint pressedPoint;
	private int pressedModifiers;
	private GrappaBox outline;

	public GrappaPanel(Subgraph subgraph) {
		this.subgraph = subgraph;
		setBackground(Color.white);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (listener != null) {
					pressedPoint = toGraph(e);
					pressedModifiers = e.getModifiers();
					outline = null;
					listener.grappaPressed(GrappaPanel.this.subgraph, null, pressedPoint, pressedModifiers, GrappaPanel.this);
				}
			}

			public void mouseDragged(MouseEvent e) {
				if (listener != null) {
					GrappaPoint point = toGraph(e);
					outline = GrappaSupport.boxFromCorners(pressedPoint.x, pressedPoint.y, point.x, point.y);
					repaint();
					listener.grappaDragged(GrappaPanel.this.subgraph, point, e.getModifiers(), null, pressedPoint, pressedModifiers, outline, GrappaPanel.this);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (listener != null) {
					listener.grappaReleased(GrappaPanel.this.subgraph, null, toGraph(e), e.getModifiers(), null, pressedPoint, pressedModifiers, outline, GrappaPanel.this);
					outline = null;
					repaint();
				}
			}

			public void mouseClicked(MouseEvent e) {
				if (listener != null) {
					listener.grappaClicked(GrappaPanel.this.subgraph, null, toGraph(e), e.getModifiers(), e.getClickCount(), GrappaPanel.this);
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void addGrappaListener(GrappaListener listener) {
		this.listener = listener;
	}

	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
		revalidate();
		repaint();
	}

	public void clearOutline() {
		outline = null;
	}

	/**
	 * Scales so that the box fills the visible part of the panel and scrolls to it; a box without
	 * width or height is only scrolled to.
	 */
	public GrappaBox zoomToOutline(GrappaBox box) {
		Dimension visible = getVisibleRect().getSize();
		if (box.width > 0 && box.height > 0 && visible.width > 0 && visible.height > 0) {
			scaleToFit = false;
			zoom = Math.min(visible.width / box.width, visible.height / box.height);
		}
		setSize(getPreferredSize());
		revalidate();
		scrollRectToVisible(transform().createTransformedShape(box).getBounds());
		repaint();
		return box;
	}

	public Dimension getPreferredSize() {
		double[] bb = subgraph.getNumbers("bb");
		if (scaleToFit || bb == null) {
			return super.getPreferredSize();
		}
		return new Dimension((int) Math.ceil((bb[2] - bb[0]) * zoom), (int) Math.ceil((bb[3] - bb[1]) * zoom));
	}

	/**
	 * Maps graph coordinates to the panel's.
	 */
	private AffineTransform transform() {
		double[] bb = subgraph.getNumbers("bb");
		if (bb == null) {
			return new AffineTransform();
		}
		double scale = zoom;
		if (scaleToFit) {
			scale = Math.min(getWidth() / Math.max(bb[2] - bb[0], 1), getHeight() / Math.max(bb[3] - bb[1], 1));
		}
		AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
		transform.translate(-bb[0], bb[3]);
		return transform;
	}

	private GrappaPoint toGraph(MouseEvent e) {
		try {
			Point2D point = transform().inverseTransform(e.getPoint(), null);
			return new GrappaPoint(point.getX(), point.getY());
		} catch (Exception noInverse) {
			return new GrappaPoint(e.getX(), e.getY());
		}
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.transform(transform());
		paintClusters(g2, subgraph);
		if (subgraph instanceof Graph) {
			Graph graph = (Graph) subgraph;
			for (Iterator i = graph.edges.iterator(); i.hasNext();) {
				Edge edge = (Edge) i.next();
				double[] from = edge.tail.getNumbers("pos");
				double[] to = edge.head.getNumbers("pos");
				if (from != null && to != null) {
					draw(g2, edge, new Line2D.Double(from[0], -from[1], to[0], -to[1]));
				}
			}
			for (Iterator i = graph.nodes.values().iterator(); i.hasNext();) {
				Node node = (Node) i.next();
				double[] pos = node.getNumbers("pos");
				if (pos != null) {
					double width = number(node, "width", 0.75) * 72;
					double height = number(node, "height", 0.5) * 72;
					Rectangle2D bounds = new Rectangle2D.Double(pos[0] - width / 2, -pos[1] - height / 2, width, height);
					Shape shape = "ellipse".equals(node.getAttribute("shape")) || node.getAttribute("shape") == null
						? (Shape) new Ellipse2D.Double(bounds.getX(), bounds.getY(), width, height) : bounds;
					if (node.getAttribute("style") != null && node.getAttribute("style").indexOf("filled") >= 0) {
						g2.setColor(color(node));
						g2.fill(shape);
					}
					draw(g2, node, shape);
					label(g2, node.getLabel(), pos[0], -pos[1]);
				}
			}
		}
		if (outline != null) {
			g2.setColor(Color.red);
			g2.setStroke(new BasicStroke(0));
			g2.draw(outline);
		}
		g2.dispose();
	}

	private void paintClusters(Graphics2D g2, Subgraph parent) {
		for (Iterator i = parent.subgraphs.iterator(); i.hasNext();) {
			Subgraph cluster = (Subgraph) i.next();
			double[] bb = cluster.getNumbers("bb");
			if (bb != null) {
				draw(g2, cluster, new Rectangle2D.Double(bb[0], -bb[3], bb[2] - bb[0], bb[3] - bb[1]));
				double[] lp = cluster.getNumbers("lp");
				if (cluster.getAttribute("label") != null && lp != null) {
					label(g2, cluster.getAttribute("label"), lp[0], -lp[1]);
				}
			}
			paintClusters(g2, cluster);
		}
	}

	/**
	 * Draws an outline in the element's colour, dashed or bold by its style.
	 */
	private void draw(Graphics2D g2, Element element, Shape shape) {
		String style = element.getAttribute("style");
		boolean dashed = style != null && style.indexOf("dashed") >= 0;
		boolean bold = style != null && style.indexOf("bold") >= 0;
		g2.setColor(element instanceof Node ? Color.black : color(element));
		g2.setStroke(new BasicStroke(bold ? 2 : 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
			dashed ? new float[] { 5, 5 } : null, 0));
		g2.draw(shape);
	}

	private void label(Graphics2D g2, String text, double x, double y) {
		g2.setColor(Color.black);
		g2.setFont(g2.getFont().deriveFont(14f));
		FontMetrics metrics = g2.getFontMetrics();
		g2.drawString(text, (float) (x - metrics.stringWidth(text) / 2.0), (float) (y + metrics.getAscent() / 2.0 - 1));
	}

	private static Color color(Element element) {
		Color color = (Color) colors.get(element.getAttribute("color"));
		return color == null ? (Color) colors.get("gray") : color;
	}

	private static double number(Element element, String key, double otherwise) {
		double[] numbers = element.getNumbers(key);
		return numbers == null ? otherwise : numbers[0];
	}
}
