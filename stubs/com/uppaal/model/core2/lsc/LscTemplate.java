package com.uppaal.model.core2.lsc;

import com.uppaal.model.core2.AbstractTemplate;
import com.uppaal.model.core2.Element;

/**
 * Replacement of the model library: an LSC scenario template. Its children are its parts, each
 * a Node whose value "kind" is instance, message, condition, update or prechart; a prechart
 * holds parts of its own.
 */
public class LscTemplate extends AbstractTemplate {

	public LscTemplate(Element prototype) {
		super(prototype);
	}
}
