package com.uppaal.model.core2;

/**
 * Replacement of the model library: the base of process and LSC templates, chained in a
 * document.
 */
public abstract class AbstractTemplate extends Node {

	protected AbstractTemplate(Element prototype) {
		super(prototype);
	}

	@Override
	public void accept(AbstractVisitor visitor) throws Exception {
		visitor.visitTemplate(this);
	}
}
