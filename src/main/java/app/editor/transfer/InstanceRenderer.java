/*
 * Draws an instance as a head box of height HEAD, inset 10 pixels from each side of its column,
 * holding its name, over a life line down the column's centre.
 */
package app.editor.transfer;

import com.uppaal.model.core2.Node;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Draws an instance as a named head box over its life line.
 */
public class InstanceRenderer extends LscRenderer {

	public InstanceRenderer(int fontSize) {
		super(fontSize);
	}

	@Override
	public void draw(Graphics2D g, LscDiagramPanel diagram, Node part, Rectangle box) {
		int head = LscDiagramPanel.HEAD;
		g.drawRect(box.x + 10, box.y, box.width - 20, head);
		// The baseline is two thirds of HEAD down, which is 20 pixels below the box top.
		text(g, part.getProperty("name"), (int) box.getCenterX(), box.y + head * 2 / 3);
		g.drawLine((int) box.getCenterX(), box.y + head, (int) box.getCenterX(),
				box.y + box.height);
	}
}
