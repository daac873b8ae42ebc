package com.uppaal.model.core2;

/**
 * Replacement of the model library: inserts a template into a document right after anchor
 * (first when null).
 */
public class InsertTemplateCommand implements Runnable {

	private final Document document;
	private final Node anchor;
	private final AbstractTemplate template;

	public InsertTemplateCommand(Document document, Node anchor,
			AbstractTemplate template) {
		this.document = document;
		this.anchor = anchor;
		this.template = template;
	}

	@Override
	public void run() {
		document.insert(template, anchor);
	}
}
