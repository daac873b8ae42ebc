/*
 * Draws a condition as a six-sided outline across its box, inset 8 pixels top and bottom, with its
 * label centred near the bottom.
 */
package app.editor.transfer;

import com.uppaal.model.core2.Node;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Draws a condition as a hexagon across the instance lines, with its text.
 */
public class ConditionRenderer extends LscRenderer {

	public ConditionRenderer(int fontSize) {
		super(fontSize);
	}

	@Override
	public void draw(Graphics2D g, LscDiagramPanel diagram, Node part, Rectangle box) {
		// For a 40-pixel row at y 100, top is 108, bottom 132 and middle 120; the left and right
		// points sit on the middle line.
		int top = box.y + 8, bottom = box.y + box.height - 8, middle = (top + bottom) / 2;
		int left = box.x, right = box.x + box.width;
		g.drawPolygon(new Polygon(new int[] { left, left + 10, right - 10, right,
				right - 10, left + 10 }, new int[] { middle, top, top, middle, bottom,
				bottom }, 6));
		text(g, part.getProperty("label"), (int) box.getCenterX(), bottom - 7);
	}
}
