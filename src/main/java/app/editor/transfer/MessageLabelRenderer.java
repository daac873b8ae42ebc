/*
 * Draws a message's label centred across its box, with the baseline 4 pixels above the middle line
 * where the arrow runs.
 */
package app.editor.transfer;

import com.uppaal.model.core2.Node;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Draws a message's label above its arrow.
 */
public class MessageLabelRenderer extends LscRenderer {

	public MessageLabelRenderer(int fontSize) {
		super(fontSize);
	}

	@Override
	public void draw(Graphics2D g, LscDiagramPanel diagram, Node part, Rectangle box) {
		text(g, part.getProperty("label"), (int) box.getCenterX(),
				(int) box.getCenterY() - 4);
	}
}
