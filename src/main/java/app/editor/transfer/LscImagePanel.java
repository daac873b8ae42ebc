package app.editor.transfer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Map;

/**
 * An LSC diagram drawn off screen, taking its font measures from the given graphics.
 */
public class LscImagePanel extends LscDiagramPanel {

	private final Graphics graphics;

	public LscImagePanel(Map<LscPartType, LscRenderer> renderers, Graphics graphics) {
		super(renderers);
		this.graphics = graphics;
	}

	@Override
	public FontMetrics getFontMetrics(Font font) {
		return graphics.getFontMetrics(font);
	}
}
