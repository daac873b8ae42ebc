package com.uppaal.model.core2;

/**
 * Replacement of the model library: the document that new documents take as their prototype.
 */
public class PrototypeDocument extends Document {

	public PrototypeDocument() {
		super(null);
	}
}
