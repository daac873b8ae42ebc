package com.uppaal.model.core2;

/**
 * Replacement of the model library: a process template, holding locations and edges.
 */
public class Template extends AbstractTemplate {

	public Template(Element prototype) {
		super(prototype);
	}
}
