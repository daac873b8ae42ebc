package com.uppaal.model.core2;

/**
 * Replacement of the model library: moves a template of the document to right after anchor
 * (first when null). Node.insert takes it from its old place.
 */
public class MoveTemplateCommand extends InsertTemplateCommand {

	public MoveTemplateCommand(Document document, Node anchor,
			AbstractTemplate template) {
		super(document, anchor, template);
	}
}
