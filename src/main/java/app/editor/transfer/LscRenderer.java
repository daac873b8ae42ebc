package app.editor.transfer;

import com.uppaal.model.core2.Node;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Draws one kind of LSC part, in the box that the diagram laid out for it, at its own font
 * size.
 */
public abstract class LscRenderer {

	private final int fontSize;

	protected LscRenderer(int fontSize) {
		this.fontSize = fontSize;
	}

	public abstract void draw(Graphics2D g, LscDiagramPanel diagram, Node part,
			Rectangle box);

	/**
	 * Draws text centred on x with its baseline at y, at this renderer's font size.
	 */
	protected final void text(Graphics2D g, String text, int x, int y) {
		if (text != null) {
			g.setFont(g.getFont().deriveFont((float) fontSize));
			FontMetrics metrics = g.getFontMetrics();
			g.drawString(text, x - metrics.stringWidth(text) / 2, y);
		}
	}
}
