/*
 * Draws a prechart as its whole box outlined with dashes 6 pixels on and 4 off, then writes its
 * name centred near the top.
 */
package app.editor.transfer;

import com.uppaal.model.core2.Node;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Draws a prechart as a dashed frame around the parts it holds.
 */
public class PrechartRenderer extends LscRenderer {

	public PrechartRenderer(int fontSize) {
		super(fontSize);
	}

	@Override
	public void draw(Graphics2D g, LscDiagramPanel diagram, Node part, Rectangle box) {
		Stroke stroke = g.getStroke();
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
				new float[] { 6, 4 }, 0));
		g.draw(box);
		// Puts the previous stroke back so that later parts draw solid.
		g.setStroke(stroke);
		text(g, part.getProperty("name"), (int) box.getCenterX(), box.y + 14);
	}
}
