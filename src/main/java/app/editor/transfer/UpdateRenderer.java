package app.editor.transfer;

import com.uppaal.model.core2.Node;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Draws an update as a box with its text on its instance's line.
 */
public class UpdateRenderer extends LscRenderer {

	public UpdateRenderer(int fontSize) {
		super(fontSize);
	}

	@Override
	public void draw(Graphics2D g, LscDiagramPanel diagram, Node part, Rectangle box) {
		Rectangle r = new Rectangle(box.x, box.y + 8, box.width, box.height - 16);
		Color color = g.getColor();
		g.setColor(Color.WHITE);
		g.fill(r);
		g.setColor(color);
		g.draw(r);
		text(g, part.getProperty("label"), (int) r.getCenterX(), r.y + r.height - 7);
	}
}
