/*
 * Turns a process template into a picture. TemplateView measures the locations' bounds when it is
 * built and sizes itself to them plus a margin. It then paints locations and edges shifted by that
 * margin, passing all text through the translator. createImage prints the view into an ARGB image,
 * and exportTemplate hands the view to an exporter. The LSC message renderer also uses drawArrow.
 */
package app.editor.transfer;

import com.uppaal.model.core2.AbstractLocation;
import com.uppaal.model.core2.Edge;
import com.uppaal.model.core2.Element;
import com.uppaal.model.core2.Node;
import com.uppaal.model.core2.Template;
import com.uppaal.model.system.EmptyTranslator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * Draws a process template: its locations as named circles at their coordinates and its edges
 * as arrows with their labels.
 */
public final class TemplateExporter {

	private static final int RADIUS = 8, MARGIN = 50;

	private TemplateExporter() {
	}

	public static Image createImage(Template template, EmptyTranslator translator) {
		TemplateView view = new TemplateView(template, translator);
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		view.print(g);
		g.dispose();
		return image;
	}

	public static void exportTemplate(Template template, OutputStream os,
			ExportContext context, Properties properties, EmptyTranslator translator)
			throws IOException {
		context.export(os, new TemplateView(template, translator), properties);
	}

	/**
	 * Draws a line from (x1, y1) to (x2, y2) with an arrow head at (x2, y2).
	 */
	static void drawArrow(Graphics2D g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
		// Each head stroke runs 8 pixels back from the tip, at 0.4 radians on either side of the
		// line's direction. For a line pointing right, the strokes end at (x2-7, y2+3) and (x2-7,
		// y2-3).
		double angle = Math.atan2(y2 - y1, x2 - x1);
		for (double side : new double[] { -0.4, 0.4 }) {
			g.drawLine(x2, y2, x2 - (int) Math.round(8 * Math.cos(angle + side)),
					y2 - (int) Math.round(8 * Math.sin(angle + side)));
		}
	}

	private static int coordinate(Element e, String name) {
		String value = e.getProperty(name);
		// A missing coordinate counts as 0; a value that is not an integer throws
		// NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	/**
	 * The template's picture, sized to what it holds.
	 */
	private static final class TemplateView extends JPanel {

		private final Template template;
		private final EmptyTranslator translator;
		private final Rectangle bounds = new Rectangle();

		TemplateView(Template template, EmptyTranslator translator) {
			this.template = template;
			this.translator = translator;
			setBackground(Color.WHITE);
			boolean first = true;
			for (Node n = template.getFirst(); n != null; n = n.getNext()) {
				if (n instanceof AbstractLocation) {
					Point p = new Point(coordinate(n, "x"), coordinate(n, "y"));
					// bounds starts at the first location, so the origin is not included by
					// default, and add grows it to cover each further point. Locations at (0,0),
					// (120,60) and (0,90) give bounds of 120 by 90 and a view of 220 by 190.
					if (first) {
						bounds.setLocation(p);
						first = false;
					}
					bounds.add(p);
				}
			}
			setSize(new Dimension(bounds.width + 2 * MARGIN, bounds.height + 2 * MARGIN));
		}

		@Override
		public Dimension getPreferredSize() {
			return getSize();
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			super.paintComponent(graphics);
			Graphics2D g = (Graphics2D) graphics.create();
			g.translate(MARGIN - bounds.x, MARGIN - bounds.y);
			g.setColor(Color.BLACK);
			int line = g.getFontMetrics().getHeight();
			for (Node n = template.getFirst(); n != null; n = n.getNext()) {
				if (n instanceof AbstractLocation) {
					int x = coordinate(n, "x"), y = coordinate(n, "y");
					g.drawOval(x - RADIUS, y - RADIUS, 2 * RADIUS, 2 * RADIUS);
					text(g, n.getProperty("name"), x + RADIUS, y - RADIUS);
				} else if (n instanceof Edge) {
					Edge edge = (Edge) n;
					int x1 = coordinate(edge.getSource(), "x"), y1 = coordinate(edge.getSource(), "y");
					int x2 = coordinate(edge.getTarget(), "x"), y2 = coordinate(edge.getTarget(), "y");
					double length = Math.max(1, Math.hypot(x2 - x1, y2 - y1));
					// Each end moves RADIUS along the edge, so the arrow runs from circle edge to
					// circle edge. From (0,0) to (120,60) the length is 134.2, which gives dx 7
					// and dy 4. The max of 1 avoids dividing by zero when both ends coincide.
					int dx = (int) Math.round(RADIUS * (x2 - x1) / length);
					int dy = (int) Math.round(RADIUS * (y2 - y1) / length);
					drawArrow(g, x1 + dx, y1 + dy, x2 - dx, y2 - dy);
					int labelY = (y1 + y2) / 2;
					// Each property value becomes one text line, stacked one font height apart,
					// starting at the edge's midpoint.
					for (String label : edge.getProperties().values()) {
						text(g, label, (x1 + x2) / 2 + 4, labelY);
						labelY += line;
					}
				}
			}
			g.dispose();
		}

		private void text(Graphics2D g, String text, int x, int y) {
			if (text != null) {
				g.drawString(translator.translate(text), x, y);
			}
		}
	}
}
