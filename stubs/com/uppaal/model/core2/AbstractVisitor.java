package com.uppaal.model.core2;

/**
 * Replacement of the model library: a visitor of model elements. Each visit method falls back
 * on the one for the more general kind.
 */
public abstract class AbstractVisitor {

	public void visitElement(Element element) throws Exception {
	}

	public void visitNode(Node node) throws Exception {
		visitElement(node);
	}

	public void visitEdge(Edge edge) throws Exception {
		visitNode(edge);
	}

	public void visitTemplate(AbstractTemplate template) throws Exception {
		visitNode(template);
	}

	public void visitDocument(Document document) throws Exception {
		visitNode(document);
	}
}
