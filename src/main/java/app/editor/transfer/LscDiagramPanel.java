/*
 * setTemplate lays the template out once. A first pass gives each instance a column and widens
 * every column to fit the longest name. A second pass places every other part in a row box.
 * paintComponent scales by the zoom and passes each box, in stored order, to the renderer for the
 * part's "kind" property. It draws nothing until both the document and the template are set.
 */
package app.editor.transfer;

import com.uppaal.model.core2.Document;
import com.uppaal.model.core2.Node;
import com.uppaal.model.core2.lsc.LscTemplate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * Draws an LSC template: its instances left to right, its other parts top to bottom in document
 * order, each part by the renderer of its type, scaled by the zoom.
 */
public class LscDiagramPanel extends JPanel {

	/**
	 * Unscaled pixels: the outer margin, the head box height, the ordinary row height, the spacing
	 * around a prechart, and the least column width.
	 */
	static final int MARGIN = 20, HEAD = 30, ROW = 40, GAP = 20, COLUMN = 100;

	private final Map<LscPartType, LscRenderer> renderers;
	private final List<String> instances = new ArrayList<>();
	/** Each part's box in the diagram, instances first, in drawing order. */
	private final Map<Node, Rectangle> boxes = new LinkedHashMap<>();
	private double zoom = 1.0;
	private Document document;
	private LscTemplate template;
	/**
	 * column is the width in use and is never below COLUMN; height covers the laid-out diagram;
	 * the zoom applies to both only when sizing or painting.
	 */
	private int column = COLUMN, height = 2 * MARGIN;

	public LscDiagramPanel(Map<LscPartType, LscRenderer> renderers) {
		this.renderers = renderers;
		setBackground(Color.WHITE);
	}

	/**
	 * Draws the template through the context's exporter, with the default renderers.
	 */
	public static void exportLscTemplate(LscTemplate template, OutputStream os,
			ExportContext context, Properties properties) throws IOException {
		Map<LscPartType, LscRenderer> renderers = new EnumMap<>(LscPartType.class);
		renderers.put(LscPartType.INSTANCE, new InstanceRenderer(12));
		// MessageRenderer draws its label through the MESSAGELABEL entry, so both entries must be
		// present.
		renderers.put(LscPartType.MESSAGE, new MessageRenderer(8, LscPartType.MESSAGELABEL));
		renderers.put(LscPartType.MESSAGELABEL, new MessageLabelRenderer(8));
		renderers.put(LscPartType.UPDATE, new UpdateRenderer(10));
		renderers.put(LscPartType.CONDITION, new ConditionRenderer(11));
		renderers.put(LscPartType.PRECHART, new PrechartRenderer(14));
		LscDiagramPanel diagram = new LscDiagramPanel(renderers);
		diagram.setDocument(template.getDocument());
		diagram.setTemplate(template);
		context.export(os, diagram, properties);
	}

	public LscRenderer getRenderer(LscPartType type) {
		return renderers.get(type);
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
		setSize(getPreferredSize());
		repaint();
	}

	/**
	 * The document whose template is drawn; nothing is drawn without one.
	 */
	public void setDocument(Document document) {
		this.document = document;
		repaint();
	}

	public void setTemplate(LscTemplate template) {
		this.template = template;
		layOut();
		setSize(getPreferredSize());
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		// The width leaves room for at least one column: at zoom 1.5 with no instances, (40 + 100)
		// * 1.5 gives 210.
		return new Dimension(
				(int) Math.ceil((2 * MARGIN + column * Math.max(1, instances.size())) * zoom),
				(int) Math.ceil(height * zoom));
	}

	private static LscPartType typeOf(Node part) {
		// A kind that names no constant throws IllegalArgumentException; a missing kind throws
		// NullPointerException.
		return LscPartType.valueOf(part.getProperty("kind").toUpperCase(Locale.ROOT));
	}

	private int lineX(String instance) {
		// This is the centre of the instance's column. With column 100, the instance at index 1
		// gives 20 + 100 + 50 = 170.
		return MARGIN + column * instances.indexOf(instance) + column / 2;
	}

	private void layOut() {
		instances.clear();
		boxes.clear();
		column = COLUMN;
		FontMetrics metrics = getFontMetrics(getFont());
		List<Node> heads = new ArrayList<>();
		// Instances are collected first because row widths and message ends depend on the final
		// column width.
		for (Node part = template.getFirst(); part != null; part = part.getNext()) {
			if (typeOf(part) == LscPartType.INSTANCE) {
				heads.add(part);
				instances.add(part.getProperty("name"));
				column = Math.max(column,
						metrics.stringWidth(String.valueOf(part.getProperty("name"))) + 30);
			}
		}
		Map<Node, Rectangle> rows = new LinkedHashMap<>();
		int bottom = layOut(template, MARGIN + HEAD + GAP, rows);
		// Instance boxes run from the top margin to the last row. They go in before the rows, so
		// life lines are painted under every row.
		for (int i = 0; i < heads.size(); i++) {
			boxes.put(heads.get(i), new Rectangle(MARGIN + column * i, MARGIN, column,
					bottom - MARGIN));
		}
		boxes.putAll(rows);
		height = bottom + MARGIN;
	}

	/**
	 * Lays the parts under parent out in rows from y down, a prechart around its own parts.
	 * Returns the y below the last.
	 */
	private int layOut(Node parent, int y, Map<Node, Rectangle> rows) {
		for (Node part = parent.getFirst(); part != null; part = part.getNext()) {
			LscPartType type = typeOf(part);
			int top = y, left = MARGIN + 10, width = column * instances.size() - 20;
			if (type == LscPartType.INSTANCE) {
				continue;
			} else if (type == LscPartType.PRECHART) {
				// A prechart's inner parts are stored before it. Its box runs from its own top to
				// half a gap below its last inner row.
				y = layOut(part, y + GAP, rows) + GAP / 2;
			} else {
				y += ROW;
			}
			if (type == LscPartType.MESSAGE) {
				left = lineX(part.getProperty("source"));
				// A target left of the source gives a negative width, and the arrow then points
				// left.
				width = lineX(part.getProperty("target")) - left;
			} else if (type == LscPartType.UPDATE) {
				// An update is centred on its source's line and sits 15 pixels inside each side of
				// the column.
				left = lineX(part.getProperty("source")) - column / 2 + 15;
				width = column - 30;
			}
			rows.put(part, new Rectangle(left, top, width, y - top));
		}
		return y;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		if (document == null || template == null) {
			return;
		}
		Graphics2D g = (Graphics2D) graphics.create();
		g.scale(zoom, zoom);
		g.setColor(Color.BLACK);
		boxes.forEach((part, box) -> renderers.get(typeOf(part)).draw(g, this, part, box));
		g.dispose();
	}
}
