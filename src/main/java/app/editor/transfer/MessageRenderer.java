package app.editor.transfer;

import com.uppaal.model.core2.Node;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Draws a message as an arrow from its source instance's line to its target's; the renderer of
 * the label type draws its label.
 */
public class MessageRenderer extends LscRenderer {

	private final LscPartType labelType;

	public MessageRenderer(int fontSize, LscPartType labelType) {
		super(fontSize);
		this.labelType = labelType;
	}

	@Override
	public void draw(Graphics2D g, LscDiagramPanel diagram, Node part, Rectangle box) {
		int y = (int) box.getCenterY();
		TemplateExporter.drawArrow(g, box.x, y, box.x + box.width, y);
		diagram.getRenderer(labelType).draw(g, diagram, part, box);
	}
}
